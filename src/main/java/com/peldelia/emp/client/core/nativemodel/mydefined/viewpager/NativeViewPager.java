package com.peldelia.emp.client.core.nativemodel.mydefined.viewpager;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.R;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseContainerUIModel;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.mydefined.tab.NativeTab;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 滑动页面：每个子控件是一页。原生控件是FrameLayout，里面是id为viewPager的MyViewPager（NativeTab的tabPage取的就是它）。
 * value为当前页序号，翻页时触发onChange(旧序号,新序号)；在NativeTab中（tag为"inTab"）还同步切换标签。
 */
public class NativeViewPager extends BaseContainerUIModel {

	private static final long serialVersionUID = 1L;
	private MyViewPager pager;
	private List<View> pages = new ArrayList<View>();
	private int current = 0;

	public NativeViewPager(BaseActivity context) {
		super(context);
		this.setType("emp-viewPager");
	}

	@Override
	public void creatUi() {
		FrameLayout frame = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.view_pager, null);
		pager = (MyViewPager) frame.findViewById(R.id.viewPager);
		setNativeWidget(frame);
	}

	@Override
	public void render() {
		super.render();
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		setEnableScroll(getFinalProperty("enableScroll"));
		setValue(getProperty("value"));
		current = pager.getCurrentItem();
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				int old = current;
				current = position;
				EventManager.callBack(context, getModelId() + "onChange", old, position);
				// NativeTab.switchPage已先记下序号，只有手势翻页时才需要同步标签
				if ("inTab".equals(getTag())) {
					NativeTab tab = (NativeTab) getParent();
					if (!String.valueOf(position).equals(tab.getSelectTabId())) {
						tab.setSelectTabId(String.valueOf(position));
						tab.switchItem(old, position);
					}
				}
			}
		});
	}

	@Override
	public ViewGroup.LayoutParams createLayoutParams(BaseWidgetModel child) {
		return new ViewPager.LayoutParams();
	}

	/** 子控件交给适配器，不直接加入容器 */
	@Override
	protected void addChildView(BaseWidgetModel child) {
		pages.add(child.getNativeWidget());
	}

	public void setEnableScroll(String enableScroll) {
		if (!Tools.isStrEmpty(enableScroll)) {
			pager.setEnableScroll(Boolean.parseBoolean(enableScroll));
		}
	}

	@Override
	public String getValue() {
		return String.valueOf(pager.getCurrentItem());
	}

	/** 切换到指定序号的页面 */
	@Override
	public void setValue(String index) {
		if (!Tools.isStrEmpty(index)) {
			pager.setCurrentItem(Integer.parseInt(index));
		}
	}
}
