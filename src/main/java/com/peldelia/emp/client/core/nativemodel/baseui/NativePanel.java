/*
 * Builds and drives the native view tree of a panel component: a linear layout holding the
 * children, wrapped in a vertical, horizontal or two-way scroll view when the "overflow" property
 * is "y", "x" or "xy". creatUi must run before render, because render's alignment and layout steps
 * write to the linear layout that getNativeView creates. createLayoutParams places each child, and
 * the first child with position "relative" converts the panel to an absolute layout: existing
 * children move into a new inner linear layout, and that layout is nested in the absolute one. In
 * "x" mode the horizontal scroll view acts as a swipe menu that fires open and close callbacks,
 * and inside list items an activity-wide field keeps only one panel open. The JSON-taking move and
 * scroll methods cast the native widget to the type that the overflow mode chose.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseContainerUIModel;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativeui.EmpAbsoluteLayout;
import com.peldelia.emp.client.core.nativeui.EmpLinerLayout;
import com.peldelia.emp.client.core.nativeui.HVScrollView;
import com.peldelia.emp.client.core.nativeui.HorizontalScrollViewExtend;
import com.peldelia.emp.client.core.nativeui.IMoveable;
import com.peldelia.emp.client.core.nativeui.VerticalScrollView;
import com.peldelia.emp.client.uitl.Tools;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * EMP 中的Panel 组件，对应android 中的 LinerLayout
 *
 */
public class NativePanel extends BaseContainerUIModel implements Serializable {
    /**
     * After getAbsoluteLayout runs, this points at the new inner layout inside the absolute
     * layout, not the one getNativeView built.
     */
    private LinearLayout linearLayout = null; // 挂载LinerLayout布局控件
    /**
     * Stays null until the first child with position "relative" asks for it.
     */
    private AbsoluteLayout absoluteLayout = null;
    /**
     * creatUi sets at most one of these three scroll fields, matching overflow "y", "x" or "xy".
     */
    private VerticalScrollView scrollView = null; // 挂载布局的 ScrollView 控件
    private HorizontalScrollViewExtend hscrollViewExtend = null;
    private HVScrollView hvscrollView = null;
    /**
     * Only read by the menu listener, which uses it to decide whether to track this panel in the
     * activity's inListViewhasLeftDiv.
     */
    public boolean isInListViewItem = false;
    /**
     * Attached only in overflow "x" mode, so these callbacks never fire for other panels.
     */
    private HorizontalScrollViewExtend.OnMenuListener menuListener = new HorizontalScrollViewExtend.OnMenuListener() {

        @Override
        public void openMenu() {
            // Records this panel as the open one, so startScrollFunc in another list item knows
            // which panel to scroll back.
            if (isInListViewItem) {
                getContext().inListViewhasLeftDiv = NativePanel.this;
            }
            // The callback name is the model id with a suffix appended, so model id "p1" calls
            // "p1onOpenRightDiv".
            EventManager.callBack(getContext(), getModelId() + "onOpenRightDiv", "");
        }

        @Override
        public void closeMenu() {

            // Closing does not clear inListViewhasLeftDiv; the entry is only replaced when another
            // panel starts scrolling.
            EventManager.callBack(getContext(), getModelId() + "onCloseRightDiv", "");
        }

        @Override
        public void startScrollFunc() {
            // 列表项中只保留一个展开的侧滑面板，先收回之前展开的那个
            if (isInListViewItem && getContext().inListViewhasLeftDiv != null
                    && getContext().inListViewhasLeftDiv != NativePanel.this) {
                ((HorizontalScrollViewExtend) getContext().inListViewhasLeftDiv.getNativeWidget()).scrollToX(
                        Tools.dip2px(context, 0.0F), 200);
                // Runs after the previously tracked panel has been scrolled back to x 0 over 200.
                // The cast holds because only "x" panels register this listener.
                getContext().inListViewhasLeftDiv = NativePanel.this;
            }
        }
    };

    /**
     * creatUi hands this list to addEvents before render calls dealEvents, so on first creation it
     * is still empty at that call.
     */
    private ArrayList<String> eventList = new ArrayList<String>();

    /**
     * 当前UI的视图类型
     *
     * @param context
     */
    public NativePanel(BaseActivity context) {
        super(context);

        setType("emp-panel");
    }

    @Override
    @SuppressLint("NewApi")
    public void creatUi() {
        // A second call keeps the widget built the first time.
        if (getNativeWidget() == null) {
            // Read with getProperty, while most other properties in this class come from
            // getFinalProperty.
            String scorll = getProperty("overflow");
            // 只有x、y、xy有滚动条，其他值（如hidden）按无滚动条处理
            if (Tools.isStrEmpty(scorll) || !"x".equals(scorll) && !"y".equals(scorll) && !"xy".equals(scorll)) {
                // With no scrolling, the linear layout itself is the native widget, so
                // getAbsoluteLayout later treats it as the root. The cast holds because
                // getNativeView always returns an EmpLinerLayout.
                View view = getNativeView();
                setNativeWidget(view);
                ((EmpLinerLayout) view).addEvents(eventList);
                ((EmpLinerLayout) view).setModelId(modelId);
            } else {
                if ("y".equals(scorll)) { // 垂直滚动条
                    scrollView = new VerticalScrollView(context, modelId);
                    FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    View view = getNativeView();
                    // MATCH_PARENT params replace the WRAP_CONTENT ones from getNativeView, so the
                    // content fills the scroll view.
                    view.setLayoutParams(p);
                    scrollView.addView(view);

                    // 设置滚动条可滚动
                    scrollView.setFillViewport(true);
                    // Setting the scrollView field also makes setBounces and the vertical branch
                    // of setScrollBarStyle take effect.
                    setNativeWidget(scrollView);
                } else if ("x".equals(scorll)) { // 水平滚动条

                    hscrollViewExtend = new HorizontalScrollViewExtend(context, modelId);
                    FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    View view = getNativeView();
                    view.setLayoutParams(p);

                    // 设置滚动条可滚动
                    hscrollViewExtend.setFillViewport(true);
                    hscrollViewExtend.addView(view);
                    // Swipe-menu callbacks are wired only here.
                    hscrollViewExtend.setMenuListener(menuListener);
                    setNativeWidget(hscrollViewExtend);
                    // Has to follow setNativeWidget, because setOffSetX casts the native widget to
                    // HorizontalScrollViewExtend.
                    setOffSetX(getFinalProperty("offSetX"));
                } else if ("xy".equals(scorll)) {
                    // Unlike the other two branches, this one passes no model id and keeps the
                    // child's WRAP_CONTENT params.
                    hvscrollView = new HVScrollView(context);
                    View view = getNativeView();
                    hvscrollView.setFillViewport(true);
                    hvscrollView.addView(view);
                    setNativeWidget(hvscrollView);
                }
            }
        }
    }

    @Override
    public void render() {
        super.render();
        // setLayout overwrites gravity with LEFT or TOP alone. processAlign below runs afterwards
        // and replaces it with the combined horizontal and vertical value.
        setLayout(getFinalProperty("layout")); // 设置Layout布局，是横向HBox，还是纵向VBox
        setScrollBarStyle(getFinalProperty("scrollBarStyle")); // 设置滚动条样式
        String bounces = getFinalProperty("bounces");
        // instanceof is false for null, so bounces apply only in overflow "y" mode.
        if (!Tools.isStrEmpty(bounces) && scrollView instanceof VerticalScrollView) {
            setBounces(bounces);
        }
        processAlign(); // 设置对齐方式

        // Panel布局加载完成事件afterRender
        getNativeWidget().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed on its first callback, so afterRender fires once per
                // render call and reports the measured width and height.
                getNativeWidget().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                EventManager.callBack(context, getModelId() + "afterRender", getWidth(), getHeight());
            }
        });

        // Each render call appends to eventList without clearing it first.
        dealEvents();
    }

    /**
     * 设置当前面板的布局控件是 LinerLayout布局
     *
     * @return 视图
     */
    public ViewGroup getNativeView() {

        // Each call builds a fresh layout and overwrites the linearLayout field. creatUi calls it
        // once in whichever branch it takes.
        LinearLayout ll = new EmpLinerLayout(context, this);
        ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Horizontal matches the "HBox" value that setLayout stores when no layout is given.
        ll.setOrientation(LinearLayout.HORIZONTAL);// 设置此布局默认为横向
        linearLayout = ll;
        return ll;
    }

    /**
     * 设置布局 HBox是横向，VBox是纵向
     *
     * @param layout 布局
     */
    public void setLayout(String layout) {
        // A null layout only stores "HBox" and leaves the view as getNativeView made it. An
        // unknown value such as "Grid" is stored but changes neither orientation nor gravity.
        if (layout == null) {
            setProperty("layout", "HBox");
        } else {
            if ("HBox".equals(layout)) {
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.LEFT);
            }
            if ("VBox".equals(layout)) {
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setGravity(Gravity.TOP);
            }
            setProperty("layout", layout);
        }
    }

    /**
     * 设置弹性滚动
     *
     * @param bounces
     */
    public void setBounces(String bounces) {
        // "TRUE" or "true" enables bouncing; any other non-empty value disables it.
        if (!Tools.isStrEmpty(bounces) && scrollView instanceof VerticalScrollView) {
            scrollView.setEnableBounces(bounces.equalsIgnoreCase("true"));
        }
    }

    /**
     * Unknown or missing values keep the LEFT and TOP defaults. For example, hAlign "center" with
     * vAlign "bottom" gives CENTER_HORIZONTAL | BOTTOM. Only the current linear layout's gravity
     * changes.
     */
    public void processAlign() {
        int hAlign = Gravity.LEFT; //默认值
        int vAlign = Gravity.TOP; //默认值
        String gravity = getFinalProperty("hAlign");
        if (gravity != null) {
            if ("center".equals(gravity)) {
                hAlign = Gravity.CENTER_HORIZONTAL;
            }
            if ("left".equals(gravity)) {
                hAlign = Gravity.LEFT;
            }
            if ("right".equals(gravity)) {
                hAlign = Gravity.RIGHT;
            }
        }
        gravity = getFinalProperty("vAlign");
        if (gravity != null) {
            if ("middle".equals(gravity)) {
                vAlign = Gravity.CENTER_VERTICAL;
            }
            if ("bottom".equals(gravity)) {
                vAlign = Gravity.BOTTOM;
            }
            if ("top".equals(gravity)) {
                vAlign = Gravity.TOP;
            }
        }
        linearLayout.setGravity(hAlign | vAlign);
    }

    /**
     * 设置水平对齐方式
     *
     * @param gravity
     */
    public void setHAlign(String gravity) {
        if (gravity != null) {
            // Stores the value, then recomputes both axes. A null argument leaves the property and
            // the gravity unchanged.
            setProperty("hAlign", gravity);
            processAlign();
        }
    }

    /**
     * 垂直对齐
     *
     * @param gravity
     */
    public void setVAlign(String gravity) {
        if (gravity != null) {
            // Same flow as setHAlign, but for the vertical axis.
            setProperty("vAlign", gravity);
            processAlign();
        }
    }

    public VerticalScrollView getScrollView() {
        return scrollView;
    }

    /**
     * These setters only swap fields. They neither re-parent views nor change the native widget.
     */
    public void setScrollView(VerticalScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public HVScrollView getHvscrollView() {
        return hvscrollView;
    }

    public void setHVScrollView(HVScrollView scrollView) {
        this.hvscrollView = scrollView;
    }

    public void setHscrollViewExtend(HorizontalScrollViewExtend hscrollViewExtend) {
        this.hscrollViewExtend = hscrollViewExtend;
    }

    public HorizontalScrollViewExtend getHscrollViewExtend() {
        return hscrollViewExtend;
    }

    @Override
    public ViewGroup.LayoutParams createLayoutParams(BaseWidgetModel child) {
        // Called for each child. setViewGroup selects the container that receives it. A "relative"
        // child gets absolute params at 0,0, and the first such child triggers the conversion in
        // getAbsoluteLayout.
        ViewGroup.LayoutParams params = null;
        if ("relative".equals(child.getFinalProperty("position"))) {
            setViewGroup(getAbsoluteLayout());
            params = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);
        } else { // 默认是按一般的线性方式布局
            // After a conversion this is the inner layout, so later non-relative children land
            // inside the absolute layout.
            setViewGroup(getLinearLayout());
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return params;
    }

    @Override
    public String getValue() {
        return super.getValue();
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        // Also kept as the "value" property, in addition to whatever the base setter does.
        setProperty("value", value);
    }

    public LinearLayout getLinearLayout() {
        return linearLayout;
    }

    public void setLinearLayout(LinearLayout linearLayout) {
        this.linearLayout = linearLayout;
    }

    public AbsoluteLayout getAbsoluteLayout() {
        // The conversion happens once; later calls return the cached layout.
        if (absoluteLayout == null) {
            absoluteLayout = new EmpAbsoluteLayout(context, this);
            AbsoluteLayout.LayoutParams p = new AbsoluteLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);

            LinearLayout ll = new EmpLinerLayout(context, this);
            ll.setLayoutParams(p);
            ll.setOrientation(LinearLayout.HORIZONTAL);// 设置此布局默认为横向

            // 把原线性布局中的子控件移到新的线性布局中
            int child = linearLayout.getChildCount();
            int i;
            for (i = 0; i < child; i++) {
                // Always takes index 0 because each removal shifts the rest down. The count is
                // taken before the loop, so three children move over in their original order.
                View v = linearLayout.getChildAt(0);
                linearLayout.removeViewAt(0);
                ll.addView(v);
            }
            // Put the absolute layout into the old layout's slot in its parent, at the same index,
            // so sibling order stays the same. The old layout is removed first (a scroll view
            // holds only one child), after its index has been read.
            boolean isRoot = getNativeWidget() == linearLayout;
            if (linearLayout.getParent() != null) {
                ViewGroup parent = (ViewGroup) linearLayout.getParent();
                int index = parent.indexOfChild(linearLayout);
                parent.removeView(linearLayout);
                // The absolute layout reuses the old layout's params, so it keeps that slot's size
                // in the parent.
                parent.addView(absoluteLayout, index, linearLayout.getLayoutParams());
            }
            // From here on, the old layout is detached and no field refers to it.
            linearLayout = ll;

            linearLayout.setLayoutParams(p);

            absoluteLayout.addView(linearLayout);
            ((EmpAbsoluteLayout) absoluteLayout).addEvents(eventList);
            ((EmpAbsoluteLayout) absoluteLayout).setModelId(modelId);
            // 有滚动条时绝对布局留在滚动控件里，原生控件仍是滚动控件
            if (!isRoot) {
                // With scrolling, the styling below is skipped because the scroll view stays the
                // native widget.
                return absoluteLayout;
            }
            // The absolute layout replaces the linear layout as the native widget, so the
            // properties below are read again and applied to it.
            setNativeWidget(absoluteLayout);

            processWH(); // 设置高度和宽度
            processPadding(); // 设置内外边距
            processMargin();

            setVisibility(getFinalProperty("visibility"));
            setDisplay(getFinalProperty("display"));
            setOpacity(getFinalProperty("opacity"));
            setEvents(getProperty("events"));
            setMinHeight(getFinalProperty("minHeight"));
            setMinWidth(getFinalProperty("minWidth"));
            setLeft(getFinalProperty("left"));
            setTop(getFinalProperty("top"));
            setWeight(getFinalProperty("weight"));
            setBorderWidth(getFinalProperty("borderWidth"));
            setBorderColor(getFinalProperty("borderColor"));
            setCornerRadius(getFinalProperty("cornerRadius"));
            String backgroundColor = getFinalProperty("backgroundColor");
            // An empty or missing background falls back to white.
            if ("".equals(backgroundColor) || backgroundColor == null) {
                backgroundColor = "#ffffff";
            }
            setBackgroundColor(backgroundColor);
            setBackground();
            processBorder();

        }
        return absoluteLayout;

    }

    public void setAbsoluteLayout(AbsoluteLayout absoluteLayout) {
        this.absoluteLayout = absoluteLayout;
    }

    public void moveTo(String p) {
        // Expects JSON like {"x":"10","y":"20","during":300}. x and y are read as strings and
        // passed to Tools.dip2px; a missing "during" reads as 0. The native widget must implement
        // IMoveable.
        JSONObject json = JSONObject.parseObject(p);
        String x = json.getString("x");
        String y = json.getString("y");
        int during = json.getIntValue("during");
        ((IMoveable) getNativeWidget()).moveTo(Tools.dip2px(context, x), Tools.dip2px(context, y), during);
    }

    public void moveToX(String p) {
        // Same as moveTo, but only the x coordinate is used.
        JSONObject json = JSONObject.parseObject(p);
        String x = json.getString("x");
        int during = json.getIntValue("during");
        ((IMoveable) getNativeWidget()).moveToX(Tools.dip2px(context, x), during);
    }

    public void moveToY(String p) {
        // Same as moveTo, but only the y coordinate is used.
        JSONObject json = JSONObject.parseObject(p);
        String y = json.getString("y");
        int during = json.getIntValue("during");
        ((IMoveable) getNativeWidget()).moveToY(Tools.dip2px(context, y), during);
    }

    @Override
    public void scrollToY(String p) {
        // Coordinates are read as ints here. The cast requires the overflow "y" scroll view to be
        // the native widget.
        JSONObject json = JSONObject.parseObject(p);
        int y = json.getIntValue("y");
        int during = json.getIntValue("during");
        ((VerticalScrollView) getNativeWidget()).scrollToY(Tools.dip2px(context, y), during);
    }

    public void scrollToX(String p) {
        // Requires overflow "x", where the native widget is the HorizontalScrollViewExtend.
        JSONObject json = JSONObject.parseObject(p);
        int x = json.getIntValue("x");
        int during = json.getIntValue("during");
        ((HorizontalScrollViewExtend) getNativeWidget()).scrollToX(Tools.dip2px(context, x), during);
    }

    public void setOffSetX(String p) {
        // A null or empty value leaves menuWidth unchanged; otherwise the value passes through
        // Tools.dip2px and becomes the swipe menu's width.
        if (!Tools.isStrEmpty(p)) {
            ((HorizontalScrollViewExtend) getNativeWidget()).menuWidth = Tools.dip2px(context, p);
        }
    }

    public void scrollTo(String p) {
        // Requires overflow "xy", where the native widget is the HVScrollView.
        JSONObject json = JSONObject.parseObject(p);
        int x = json.getIntValue("x");
        int y = json.getIntValue("y");
        int during = json.getIntValue("during");
        ((HVScrollView) getNativeWidget()).scrollTo(Tools.dip2px(context, x), Tools.dip2px(context, y), during);
    }

    @SuppressWarnings("unchecked")
    private void dealEvents() {
        // Parses the "events" property as a JSON array; a result of null adds nothing. Names
        // starting with "onA" are skipped, so ["onClick","onAbc"] adds only "onClick".
        String events = getProperty("events");
        JSONArray json = (JSONArray) JSONArray.parse(events);
        if (json != null) {
            for (int i = 0; i < json.size(); i++) {
                String event = json.getString(i);
                if (event.startsWith("onA")) {
                    continue;
                }
                eventList.add(event);
            }
        }
    }

    /**
     * 设置滚动条样式
     *
     * @param style
     *            void
     */
    @SuppressLint("NewApi")
    public void setScrollBarStyle(String style) {
        // "always" sets a fade delay of 1000 * 60 * 10 = 600000 ms (ten minutes). Any other
        // non-empty value except "hidden" enables the bars. The vertical view is checked first,
        // and "xy" or non-scrolling panels are unaffected.
        if (!Tools.isStrEmpty(style)) {
            if (scrollView != null) {
                if ("always".equals(style)) {
                    scrollView.setScrollBarFadeDuration(1000 * 60 * 10);
                } else if ("hidden".equals(style)) {
                    scrollView.setHorizontalScrollBarEnabled(false);
                    scrollView.setVerticalScrollBarEnabled(false);
                } else {
                    scrollView.setHorizontalScrollBarEnabled(true);
                    scrollView.setVerticalScrollBarEnabled(true);
                }
            } else if (hscrollViewExtend != null) {
                if ("always".equals(style)) {
                    hscrollViewExtend.setScrollBarFadeDuration(1000 * 60 * 10);
                } else if ("hidden".equals(style)) {
                    hscrollViewExtend.setHorizontalScrollBarEnabled(false);
                } else {
                    hscrollViewExtend.setHorizontalScrollBarEnabled(true);
                }
            }
        }
    }

    //设置摇一摇标识
    public void setShakeMode(String tempshakeMode) {
        // Any value other than "true", including null, turns shake mode off.
        if ("true".equals(tempshakeMode)) {
            getContext().shakeMode = true;
        } else {
            getContext().shakeMode = false;
        }
    }

    public void setPageOrientation(String str_orientation) {
        // The activity is taken from the native view's context, not from getContext().
        // Non-BaseActivity owners are ignored.
        Context owner = this.getNativeWidget().getContext();
        if (owner instanceof BaseActivity) {
            ((BaseActivity) owner).setPageOrientation(str_orientation);
        }
    }

    public String getPageOrientation() {
        Context owner = this.getNativeWidget().getContext();
        if (owner instanceof BaseActivity) {
            return ((BaseActivity) owner).getPageOrientation();
        } else {
            // Falls back to the platform's requested orientation constant as a string, for example
            // "1".
            return "" + ((Activity) owner).getRequestedOrientation();
        }
    }

    /**
     * 设置是否禁止屏幕截屏。
     * <p>
     * 本方法通过设置或清除Activity中的FLAG_SECURE标志位来实现禁止截屏或者开启截屏。
     * </p>
     *
     * @param screenShot
     *            字符串true：禁止截屏false:启用截屏
     */
    public void setForbitScreenShot(String screenShot) {
        // Any value other than "true", including null, clears FLAG_SECURE and allows screenshots.
        if ("true".equals(screenShot)) {
            getContext().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getContext().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

}
