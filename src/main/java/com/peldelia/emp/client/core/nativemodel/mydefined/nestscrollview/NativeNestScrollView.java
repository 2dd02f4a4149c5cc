/*
 * Widget model of type "emp-nestedScroll" that builds a collapsing-header screen from JSON
 * properties. creatUi routes the container's scroll fraction to the event model id +
 * "onTrickyScroll" and installs the container as native widget. render then builds the scroll area
 * from "head", "body" and "maxScrollY" before adding the "nav" and "footer" bars, so the bars lie
 * above it. Each description passes through getUIModel and then getNativeView, and one that yields
 * no view is left out.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.nestscrollview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

public class NativeNestScrollView extends BaseWidgetModel {

    private static final long serialVersionUID = -7349626959563241132L;
    private EmpNestedScrollContainer container;
    EmpNestedScrollView nestedScrollView;

    /**
     * Kept for resetMidContentHeight; either is null when its description gives no view.
     */
    View headView;
    View bodyView;

    public NativeNestScrollView(BaseActivity context) {
        super(context);
        container = new EmpNestedScrollContainer(context);
        this.setType("emp-nestedScroll");
    }

    @Override
    public void creatUi() {
        container.setOnNestedScrollChangeListener(new EmpNestedScrollContainer.OnNestedScrollChangeListener() {
            @Override
            public void nestedScrollChanged(float percent) {
                EventManager.callBack(getContext(), getModelId() + "onTrickyScroll", percent);
            }
        });
        setNativeWidget(container);
    }

    @Override
    public void render() {
        setScrollArea(getFinalProperty("head"), getFinalProperty("body"), getFinalProperty("maxScrollY"));
        setNav(getFinalProperty("nav"), getFinalProperty("navBackgroundColor"));
        setFooter(getFinalProperty("footer"));
        super.render();
    }

    private void setScrollArea(String headDesc, String bodyDesc, String maxScrollHeight) {
        // A fresh scroll view on each call; head is added before body, so the vertical layout puts
        // head on top.
        nestedScrollView = new EmpNestedScrollView(context);
        headView = getNativeView(getUIModel(headDesc));
        bodyView = getNativeView(getUIModel(bodyDesc));
        if (headView != null) {
            nestedScrollView.addView(headView);
        }
        if (bodyView != null) {
            nestedScrollView.addView(bodyView);
        }
        nestedScrollView.setMaxScrollY(maxScrollHeight);
        container.setScrollArea(nestedScrollView);
    }

    private void setNav (String nav, String backgroundColor) {
        View navView = getNativeView(getUIModel(nav));
        if (navView != null) {
            container.setNav(navView, backgroundColor);
        }
    }

    private void setFooter (String footer) {
        View footerView= getNativeView(getUIModel(footer));
        if (footerView != null) {
            container.setFooter(footerView);
        }
    }

    /**
     * Empty input or a JSONException gives null, which callers treat as an absent part.
     */
    private BaseWidgetModel getUIModel(String json) {
        BaseWidgetModel nativeElement = null;
        if (!Tools.isStrEmpty(json)) {
            try {
                JSONObject jsonObj = JSONObject.parseObject(json);
                nativeElement = (BaseWidgetModel) context.createUIModel(jsonObj);
            } catch (JSONException e) {
                // invalid JSON yields no model
            }
        }
        return nativeElement;
    }

    private View getNativeView(BaseWidgetModel model) {
        View view = null;
        if (model != null) {
            // Full width and wrap height, in LinearLayout params because the view goes into a
            // LinearLayout: the scroll view or a bar wrapper.
            model.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            model.render();
            view = model.getNativeWidget();
        }
       return view;
    }


    /**
     * Needs render to have set bodyView and nestedScrollView. Body height = this model's height
     * string as int + maxScrollY - head height - 10, e.g. 600 + 200 - 150 - 10 = 640.
     */
    public void resetMidContentHeight(String url){
        ViewGroup.LayoutParams params = bodyView.getLayoutParams();
        String height = this.getHeight();
        int maxScrollY = nestedScrollView.getMaxScollY();
        int headHeight = headView != null ? headView.getHeight() : 0;

        params.height = Integer.parseInt(height)+maxScrollY-headHeight -10;
        bodyView.setLayoutParams(params);
    }
}
