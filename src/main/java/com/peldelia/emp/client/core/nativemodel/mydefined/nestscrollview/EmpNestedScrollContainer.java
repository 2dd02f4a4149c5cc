/*
 * Stacks an optional nav bar, an optional bottom footer and an EmpNestedScrollView in one
 * RelativeLayout, and reacts to the scroll view's pre-scroll callbacks. setScrollArea makes this
 * container the scroll view's listener. On each callback the footer slides according to scroll
 * direction. When the scroll view moved itself, the fraction scrollY / maxScrollY goes to the
 * optional listener and also sets the nav background alpha.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.nestscrollview;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peldelia.emp.client.uitl.Tools;

@TargetApi(12)
public class EmpNestedScrollContainer extends RelativeLayout implements EmpNestedScrollView.NestedScrollListener{

    private Context mContext;
    /**
     * Hold the wrapper LinearLayouts built by setNav and setFooter, not the views passed in; each
     * stays null until its setter runs, which onNestedScroll checks before animating.
     */
    private View nav;
    private View footer;
    private EmpNestedScrollView empScrollView;

    private boolean isFooterShow = true;

    public EmpNestedScrollContainer(Context context) {
        super(context);
        initView(context);
    }

    public EmpNestedScrollContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EmpNestedScrollContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
    }

    /**
     * Wraps nav in a full-width bar coloured backgroundColor (white when empty) at alpha 0, so it
     * starts transparent; being clickable, the bar keeps touches on it from reaching the content
     * beneath.
     */
    public void setNav(View nav, String backgroundColor) {
        LinearLayout navLayout = new LinearLayout(mContext);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        navLayout.setLayoutParams(layoutParams);
        navLayout.addView(nav);
        int color = Tools.parseColor(Tools.isStrEmpty(backgroundColor) ? "#ffffff" : backgroundColor);
        navLayout.setBackgroundColor(color);
        navLayout.getBackground().setAlpha(0);
        navLayout.setClickable(true);
        addView(navLayout);
        this.nav = navLayout;
    }

    public void setFooter(View footer) {
        LinearLayout footerLayout = new LinearLayout(mContext);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        footerLayout.setLayoutParams(layoutParams);
        footerLayout.addView(footer);
        footerLayout.setClickable(true);
        addView(footerLayout);
        this.footer = footerLayout;
    }

    public void setScrollArea(EmpNestedScrollView scrollArea) {
        scrollArea.setScrollListener(this);
        addView(scrollArea);
        this.empScrollView = scrollArea;

    }

    @Override
    public void onNestedScroll(int dx, int dy, int[] consumed) {
        if (footer != null) {
            processFooterAnimate(dy);
        }

        int maxScrolly = empScrollView.getMaxScollY();
        int delta =  empScrollView.getScrollY();
        // Fraction of the collapse range in use, e.g. scrollY 50 of maxScrollY 200 gives 0.25,
        // which processNavAnimate turns into alpha 63.
        float percent = delta / (float)maxScrolly;
        // EmpNestedScrollView sets consumed[1] when it moves itself, so the listener and the nav
        // fade follow the collapse steps rather than steps the inner content scrolled alone.
        if (consumed[1] != 0) {
            if (scrollChangeListener != null) {
                scrollChangeListener.nestedScrollChanged(percent);
            }
            if (nav != null) {
                processNavAnimate(percent);
            }
        }
    }

    /**
     * Positive dy slides the footer down by its own height and negative dy brings it back to 0;
     * isFooterShow makes each animation start only when the direction flips, not on every scroll
     * step.
     */
    private void processFooterAnimate(int dy) {
        if (dy > 0 && isFooterShow) {
            isFooterShow = false;
            footer.animate().translationY(footer.getHeight());
        } else if (dy < 0 && !isFooterShow) {
            isFooterShow = true;
            footer.animate().translationY(0);
        }
    }

    private void processNavAnimate(float percent) {
        nav.getBackground().setAlpha((int) (percent * 255));
    }

    private OnNestedScrollChangeListener scrollChangeListener = null;
    public interface OnNestedScrollChangeListener {
        public void nestedScrollChanged(float percent);
    }
    public void setOnNestedScrollChangeListener(OnNestedScrollChangeListener listener) {
        this.scrollChangeListener = listener;
    }
}
