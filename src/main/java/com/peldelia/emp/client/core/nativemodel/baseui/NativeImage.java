/*
 * Image model built on a Volley NetworkImageView that stretches the image to its bounds. render
 * and setValue both go through setSrc, which loads the image through the image cache and records
 * the source so that getSrc and getValue return it.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.Tools;

/**
 * 图片：src可以是http地址、本地/资源路径或base64://，经图片缓存加载；value即src
 */
public class NativeImage extends BaseWidgetModel {

	private static final long serialVersionUID = 1L;
	private NetworkImageView imageView;

	public NativeImage(BaseActivity context) {
		super(context);
		this.setType("emp-image");
	}

	@Override
	public void creatUi() {
		imageView = new NetworkImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		setNativeWidget(imageView);
	}

	@Override
	public void render() {
		super.render();
		setSrc(getProperty("src"));
	}

	public void setSrc(String src) {
		// An empty src is ignored, which keeps the current image and property.
		if (!Tools.isStrEmpty(src)) {
			ImageUtil.getIImageCache(context).loadImage(imageView, src, 0, true);
			// The source is stored so that later reads of src or value see the latest one.
			setProperty("src", src);
		}
	}

	public String getSrc() {
		return getProperty("src");
	}

	@Override
	public void setValue(String value) {
		setSrc(value);
	}

	@Override
	public String getValue() {
		return getSrc();
	}
}
