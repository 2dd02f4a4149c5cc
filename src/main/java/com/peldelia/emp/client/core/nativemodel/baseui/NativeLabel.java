/*
 * Displays text in a NativeTextView and maps string properties onto it: size, colour, boldness,
 * stroke weight, typeface, alignment, line limits, spacing, strike-through or underline, and
 * enabled state. render runs the base render and then the setters in a fixed order. setValue comes
 * after the font setters and before setFontStyle, whose coloured span replaces the plain text.
 * Several setters write their value back with setProperty, so later reads through getProperty or
 * getFinalProperty see it. When the activity carries a listviewLabelStyle, setValue colours the
 * first match of its text inside the value. NativeInputText extends this class with an EditText as
 * the widget, and the TextView casts here work on it.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ValuesManager;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.io.Serializable;

public class NativeLabel extends BaseWidgetModel implements Serializable {

  private static final long serialVersionUID = -431378169482014379L;
  public int default_hAlign = Gravity.LEFT;//默认是靠左对齐 
  public int default_vAlign = Gravity.CENTER_VERTICAL;//默认上下剧中

  public NativeLabel(BaseActivity context) {
    super(context);
    this.setType("emp-label");
  }

  @Override
  public void creatUi() {
    // Ends text that is too long with an ellipsis; setSingleLine or setMaxLines decides when text
    // counts as too long.
    NativeTextView textView = new NativeTextView(context);
    textView.setEllipsize(TextUtils.TruncateAt.END);
    setNativeWidget(textView);
  }

  public void render() {
    super.render();
    setMaxWidth(getProperty("maxWidth"));
    processAlign();
    setFontSize(getFinalProperty("fontSize"));
    setColor(getFinalProperty("color"));

    setFontBold(getFinalProperty("fontBold"));
    setFontWeight(getFinalProperty("fontWeight"));
    setDisabled(getFinalProperty("disabled"));
    setReadonly(getFinalProperty("readonly"));
    setFontFamily(getFinalProperty("fontFamily"));
    setSingleLine(getFinalProperty("singleLine"));
    setMaxLines(getFinalProperty("numberOfLines"));
    setLineSpace(getFinalProperty("lineSpace"));
    // The value comes after the font setters, so their setText(getValue()) calls only re-set
    // whatever text the widget already holds.
    setValue(getProperty("value"));
    // Runs after setValue because a fontStyle span replaces the displayed text.
    setFontStyle(getProperty("fontStyle"));
    setTextLine(getProperty("addTextLine"));
  }

  public void setMaxLines(String maxLine) {
    // Integer.valueOf throws NumberFormatException for a non-numeric value.
    if (!Tools.isStrEmpty(maxLine)) {
      ((TextView) getNativeWidget()).setMaxLines(Integer.valueOf(maxLine));
    }
  }

  public void setLineSpace(String add) {
    // The spacing is converted from dip through Tools.dip2px and added to each line, and the
    // multiplier 1.0 keeps the normal line height.
    if (!Tools.isStrEmpty(add)) {
      ((TextView) getNativeWidget()).setLineSpacing(Tools.dip2px(context, add), 1.0f);
    }
  }

  public void setText(String value) {
    ((TextView) getNativeWidget()).setText(value);
  }

  public void setSingleLine(String value) {
    if (!Tools.isStrEmpty(value)) {
      // Only "true" and "false" act; any other value leaves the line mode alone.
      if ("true".equals(value)) ((TextView) getNativeWidget()).setSingleLine();
      if ("false".equals(value)) ((TextView) getNativeWidget()).setSingleLine(false);
    }
  }

  public void setValue(String value) {
    if (value == null) {
      return;
    }

    // unchanged text outside a list view: only store the value
    if (getContext().listviewLabelStyle == null && value.equals(getValue())) {
      super.setValue(value);
      return;
    }

    // The comparison above uses the raw value, so a "$M.values" key never equals the resolved text
    // and is looked up again each time.
    if (value.startsWith("$M.values")) {
      value = ValuesManager.getLanguageValue(AppManager.getCurrentAppId(), value);
    }

    if (getContext().listviewLabelStyle != null) {
      //listview中setvalue的时候，会专门设置其中某个字符的颜色。
      String textValue = getContext().listviewLabelStyle.getString("text");
      String colorStr = getContext().listviewLabelStyle.getString("color");

      // Only the first occurrence is coloured. For example, value "total 100" with text "100"
      // gives index 6 and len 9, so characters 6 to 8 take colorStr.
      if (value.indexOf(textValue) != -1) {
        int index = value.indexOf(textValue);
        int len = index + textValue.length();
        setSpan(index, len, value, colorStr);
      } else {
        setText(value);
      }
    } else {
      setText(value);
    }
    // Stores the resolved text, not the key.
    super.setValue(value);
  }

  @Override
  public String getValue() {
    // Reads the widget, so for an editable subclass it returns what the user typed, as a plain
    // string without spans.
    return ((TextView) getNativeWidget()).getText().toString();
  }

  public void setMaxWidth(String args) {
    if (args != null) {
      if ("100%".equals(args)) {
        // "100%" is passed to Tools.dip2px as "-1"; other values are passed through as given.
        args = "-1";
      }
      TextView textView = (TextView) getNativeWidget();
      textView.setMaxWidth(Tools.dip2px(this.context, args));
    }
  }

  public void setFontSize(String args) {
    // Integer.parseInt throws NumberFormatException for values such as "14.5"; the size is scaled
    // by Tools.adapterSP and applied in sp.
    if (args != null) {
      ((TextView) getNativeWidget()).setTextSize(TypedValue.COMPLEX_UNIT_SP, Tools.adapterSP(Integer.parseInt(args)));
      setProperty("fontSize", args);
    }
  }

  public void setColor(String args) {
    // Color.parseColor throws IllegalArgumentException for an unparseable colour.
    if (args != null) {
      ((TextView) getNativeWidget()).setTextColor(Color.parseColor(args));
      setProperty("color", args);
    }
  }

  public void setFontStyle(String args) {
    if (Tools.isStrEmpty(args)) {
      return;
    }
    try {
      // For example, {"start":0,"end":3,"color":"#ff0000"} colours the first three characters of
      // the value property; a missing start or end reads as 0.
      JSONObject obj = JSON.parseObject(args);
      int start = obj.getIntValue("start");
      int end = obj.getIntValue("end");
      String value = JsonUtil.getString(obj, "text");
      if (Tools.isStrEmpty(value)) {
        value = getProperty("value");
      }
      String color = JsonUtil.getString(obj, "color");
      if (Tools.isStrEmpty(color)) {
        color = getProperty("color");
      }
      setSpan(start, end, value, color);
    } catch (JSONException e) {
    }
  }

  public void setSpan(int start, int end, String value, String colorStr) {
    SpannableStringBuilder style = new SpannableStringBuilder(value);
    // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the range uncoloured.
    style.setSpan(new ForegroundColorSpan(Tools.parseColor(colorStr)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    ((TextView) getNativeWidget()).setText(style);
    return;
  }

  public void setFontFamily(String args) {
    // Names match without regard to case; an unknown name keeps the current typeface but is still
    // stored.
    if (args != null) {
      if ("serif".equalsIgnoreCase(args)) {
        ((TextView) getNativeWidget()).setTypeface(Typeface.SERIF);
      }
      if ("sans-serif".equalsIgnoreCase(args)) {
        ((TextView) getNativeWidget()).setTypeface(Typeface.SANS_SERIF);
      }
      if ("Monospace".equalsIgnoreCase(args)) {
        ((TextView) getNativeWidget()).setTypeface(Typeface.MONOSPACE);
      }

      this.setProperty("fontFamily", args);
    }
  }

  public void setFontBold(String args) {
    if (args != null) {
      // Fake bold is drawn by the paint, and the text is then set again from getValue so the view
      // redraws with it; "false" does not re-set the text.
      if ("true".equals(args)) {
        ((TextView) getNativeWidget()).getPaint().setFakeBoldText(true);
        ((TextView) getNativeWidget()).setText(getValue());
      }
      if ("false".equals(args)) {
        ((TextView) getNativeWidget()).getPaint().setFakeBoldText(false);
      }
      setProperty("fontBold", args);
    }
  }

  public void setFontWeight(String args) {
    if (args != null) {
      // Any non-null value turns on fake bold and strokes the glyph outlines with the given width,
      // so "2" thickens letters by a stroke of 2; parseFloat throws for non-numbers.
      TextPaint tp = ((TextView) getNativeWidget()).getPaint();
      tp.setStyle(Paint.Style.FILL_AND_STROKE);
      tp.setFakeBoldText(true);
      tp.setStrokeWidth(Float.parseFloat(args));
      ((TextView) getNativeWidget()).setText(getValue());
      setProperty("fontWeight", args);
    }
  }

  public void setDisabled(String args) {
    if (args != null) {
      // Only EditText and Button are affected, and a plain TextView ignores this; any non-null
      // value other than "true" re-enables them.
      if ("true".equals(args)) {
        View nativeView = getNativeWidget();
        if (nativeView instanceof EditText) {
          nativeView.setFocusable(false);
          nativeView.setFocusableInTouchMode(false);
          nativeView.setLongClickable(false);
        } else if (nativeView instanceof Button) {
          nativeView.setClickable(false);
        }
      } else {
        View nativeView = getNativeWidget();
        if (nativeView instanceof EditText) {
          nativeView.setFocusable(true);
          nativeView.setFocusableInTouchMode(true);
          nativeView.setLongClickable(true);
        } else if (nativeView instanceof Button) {
          nativeView.setClickable(true);
        }
      }
    }
  }

  public void setReadonly(String args) {
    if (args != null) {
      // Readonly shares the disable logic, and render calls it after setDisabled, so a non-null
      // readonly wins over disabled.
      this.setDisabled(args);
      this.setProperty("readonly", args);
    }
  }

  public void processAlign() {
    // Unknown or missing hAlign and vAlign values keep default_hAlign and default_vAlign; the
    // result combines one horizontal and one vertical gravity.
    int hgravity = this.default_hAlign;
    int vgravity = this.default_vAlign;
    String align = getFinalProperty("hAlign");
    if (align != null) {
      if ("center".equals(align)) {
        hgravity = Gravity.CENTER_HORIZONTAL;
      }
      if ("left".equals(align)) {
        hgravity = Gravity.LEFT;
      }
      if ("right".equals(align)) {
        hgravity = Gravity.RIGHT;
      }
    }
    align = getFinalProperty("vAlign");
    if (align != null) {
      if ("middle".equals(align)) {
        vgravity = Gravity.CENTER_VERTICAL;
      }
      if ("bottom".equals(align)) {
        vgravity = Gravity.BOTTOM;
      }
      if ("top".equals(align)) {
        vgravity = Gravity.TOP;
      }
    }
    ((TextView) getNativeWidget()).setGravity(hgravity | vgravity);
  }

  public void setTextLine(String value) {

    if (Tools.isStrEmpty(value)) {
      return;
    }
    // setFlags sets the paint's whole flag set to the chosen flag; values other than "centerLine"
    // and "underLine" leave the paint unchanged.
    if (value.equals("centerLine")) {
      ((TextView) getNativeWidget()).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    } else if (value.equals("underLine")) {
      ((TextView) getNativeWidget()).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }
  }
}
