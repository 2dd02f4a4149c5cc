/*
 * Turns NativeLabel into an editable text field by putting a customised EditText in place of the
 * label's view and reporting its events to script callbacks. Each event goes through
 * EventManager.callBack under the model id followed by an event name such as onChange, onFocus,
 * onBlur, onKeyDown, onKeybordOpened or onKeybordClosed. render installs the length filter first
 * and then lets NativeLabel apply the shared text properties and the value. Only after that does
 * it set the field-specific options and attach the listeners, so the initial value does not raise
 * onChange.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ValuesManager;
import com.peldelia.emp.client.uitl.SoftInputMethodObserver;
import com.peldelia.emp.client.uitl.Tools;

import java.io.Serializable;

public class NativeInputText extends NativeLabel implements Serializable {

  private static final long serialVersionUID = 1L;
  /**
   * These fields hide NativeLabel's fields of the same name, and only this class's processAlign
   * reads them.
   */
  public int default_hAlign = Gravity.LEFT;//默认是靠左对齐 
  public int default_vAlign = Gravity.CENTER_VERTICAL;//默认上下剧中
  private InputMethodManager imm;
  private EditText editText;
  /**
   * Holds "true" or "false", either read from the selectAll property or set by selectAll().
   */
  private String selectAll = "false";


  private TextWatcher textChangeListener = new TextWatcher() {
    // Captured before each edit so onChange receives both texts; typing "c" after "ab" sends "ab"
    // and "abc".
    private String oldValue = "";

    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Also fires for programmatic changes made after render attached this watcher, such as later
      // setValue calls.
      EventManager.callBack(getContext(), getModelId() + "onChange", oldValue, s);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      oldValue = s + "";
    }

    public void afterTextChanged(Editable s) {

    }
  };

  private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
      SoftInputMethodObserver observer = SoftInputMethodObserver.getObserver(context);
      if (hasFocus) {
        //获得焦点
        EventManager.callBack(context, getModelId() + "onFocus", "");
        // On focus, the observer's layout check runs again only when the input method is already
        // serving this field.
        if (observer != null && imm.isActive(editText)) {
          observer.onGlobalLayout();
        }
      } else {
        //失去焦点
        EventManager.callBack(context, getModelId() + "onBlur", "");
        // On blur, the check runs only if this field was the observer's last input, so other
        // fields losing focus do not trigger it.
        if (observer != null && (observer.getPreviousInput() == editText)) {
          observer.onGlobalLayout();
        }
      }
    }
  };

  private SoftInputMethodObserver.SoftInputStateWatcher softKeyboardWatcher = new SoftInputMethodObserver.SoftInputStateWatcher() {

    @Override
    public void softInputStateChanged(boolean isOpened) {
      if (isOpened) {
        EventManager.callBack(context, getModelId() + "onKeybordOpened", "");
      } else {
        EventManager.callBack(context, getModelId() + "onKeybordClosed", "");
      }
    }
  };


  public NativeInputText(final BaseActivity context) {
    super(context);
    imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    editText = new EditText(context) {

      @Override
      public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Focus is refused unless the window itself has focus and has a window token.
        View root = context.getWindow().getDecorView();
        boolean hasFocus = root.hasWindowFocus();
        IBinder windowToken = root.getWindowToken();
        if (hasFocus & windowToken != null) {
          return super.requestFocus(direction, previouslyFocusedRect);
        }
        return false;
      }

      @Override
      public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Enter is consumed on key-up and closes the keyboard when it is open for this field;
        // other keys keep their normal handling.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
          handled = true;
          //on hide keyboard
          if (imm.isActive(this)) {
            imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
          }
        } else {
          handled = super.onKeyUp(keyCode, event);
        }
        return handled;
      }
    };
    // Replaces the widget NativeLabel would show, so every inherited setter that casts
    // getNativeWidget works on this EditText.
    setNativeWidget(editText);
    this.setType("emp-text");
  }

  @Override
  public void creatUi() {
    // Replaces NativeLabel.creatUi, which would build a NativeTextView; the field itself is
    // created in the constructor.
    editText.setMinimumWidth(100);
  }

  @Override
  public void render() {
    // Set before super.render so the value that NativeLabel applies passes through the length
    // filter.
    setLength(getFinalProperty("length"));
    super.render();
    setReturnType(getFinalProperty("returnType"));
    setEmptyText(getProperty("emptyText"));
    setInputType(getProperty("inputType"));
    setEmptyTextColor(getFinalProperty("emptyTextColor"));
    setReadonly(getProperty("readonly"));
    this.selectAll = getFinalProperty("selectAll");
    editText.setSelectAllOnFocus("true".equals(this.selectAll));
    editText.setOnFocusChangeListener(focusChangeListener);
    editText.addTextChangedListener(textChangeListener);
    // The watcher is registered for this field, keyed by this EditText.
    SoftInputMethodObserver.getObserver(context).addStateWatcher(editText, softKeyboardWatcher);
    editText.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
          EventManager.callBack(getContext(), getModelId() + "onKeyDown", "return", null);
        }
        // Returning false for every key lets the field handle it as usual, including the Enter
        // key-up that onKeyUp above consumes.
        return false;
      }
    });
    editText.setFocusableInTouchMode(true);
  }

  public void setReturnType(String args) {
    // An empty returnType clears the action; an unknown non-empty one leaves the current action
    // unchanged.
    if (Tools.isStrEmpty(args)) {
      editText.setImeOptions(EditorInfo.IME_ACTION_NONE);
    }
    if ("search".equals(args)) {
      editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    } else if ("done".equals(args)) {
      editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
    } else if ("next".equals(args)) {
      editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    } else if ("go".equals(args)) {
      editText.setImeOptions(EditorInfo.IME_ACTION_GO);
    } else if ("send".equals(args)) {
      editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
    }
  }

  public void setInputType(String args) {
    if (!Tools.isStrEmpty(args)) {
      if ("password".equals(args)) {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
      } else if ("number".equals(args)) {
        // "number" uses the phone input class, so phone-number characters are accepted as well as
        // digits; "all" keeps the current type.
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
      } else if ("all".equals(args)) {
      }
      // Any non-empty value clears focus and is stored, including values that matched no branch.
      editText.clearFocus();
      setProperty("inputType", args);
    }
  }

  public void selectAll(String all) {
    if ("true".equals(all)) selectAll();
  }

  public void selectAll() {
    this.selectAll = "true";
    editText.selectAll();
  }

  public void setEmptyText(String args) {
    if (args == null) {
      args = "";
    }
    // Keys starting with "$M.values" are replaced by the current app's language text before use.
    if (args.startsWith("$M.values")) {
      args = ValuesManager.getLanguageValue(AppManager.getCurrentAppId(), args);
    }
    editText.setHint(args);
    // Reapplies the hint colour from the stored emptyTextColor property.
    setEmptyTextColor(getFinalProperty("emptyTextColor"));
    setProperty("emptyText", args);
  }

  public void setEmptyTextColor(String args) {
    if (args != null) {
      // Color.parseColor throws IllegalArgumentException for an unparseable colour; null leaves
      // the hint colour alone.
      editText.setHintTextColor(Color.parseColor(args));
      setProperty("emptyTextColor", args);
    }
  }

  public void setWidgetType(String args) {
    // "textarea" makes the field multi-line, top-aligned and at most 100 lines; any other value,
    // including null, makes it single-line and vertically centred.
    if ("textarea".equals(args)) {
      editText.setGravity(Gravity.TOP);
      editText.setSingleLine(false);
      editText.setMaxLines(100);
    } else {
      editText.setGravity(Gravity.CENTER_VERTICAL);
      editText.setSingleLine(true);
    }
  }

  public void setLength(String args) {
    if (!Tools.isStrEmpty(args)) {
      // For example, "10" rejects the eleventh character; a non-numeric value makes parseInt throw
      // NumberFormatException.
      editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(args))});
    }
  }

  public void processAlign() {
    // Unknown or missing hAlign and vAlign values keep the defaults; for example, hAlign "right"
    // with no vAlign gives RIGHT combined with CENTER_VERTICAL.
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

  public void setValue(String value) {
    if (value == null || value.length() < 0) {
      return;
    }

    // Resolved here so the text passed to NativeLabel.setValue is already the language text.
    if (value.startsWith("$M.values")) {
      value = ValuesManager.getLanguageValue(AppManager.getCurrentAppId(), value);
    }
    super.setValue(value);
    // Places the cursor at the end of the text the field holds (a length filter may have cut it).
    editText.setSelection(editText.getText().length());
  }

  public void setRequestFocus() {
    // View.requestFocus() ends in the overridden requestFocus above, so this does nothing while
    // the window lacks focus.
    editText.requestFocus();
  }
}
