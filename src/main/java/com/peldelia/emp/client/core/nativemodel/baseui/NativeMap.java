package com.peldelia.emp.client.core.nativemodel.baseui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

import java.util.Locale;

/**
 * 地图：没有地图服务，只按经纬度在网格上画出中心点和标注（markers: [{latitude,longitude,title}]），
 * 点击标注触发onMarkerClick(序号,标注)；getLocation()用系统LocationManager取最近的位置
 */
public class NativeMap extends BaseWidgetModel {

	private static final long serialVersionUID = 1L;
	private double latitude, longitude;
	private int zoom = 12;
	private JSONArray markers = new JSONArray();
	private MapView mapView;

	public NativeMap(BaseActivity context) {
		super(context);
		this.setType("emp-map");
	}

	@Override
	public void creatUi() {
		if (mapView == null) {
			mapView = new MapView(context);
			setNativeWidget(mapView);
		}
	}

	@Override
	public void render() {
		super.render();
		JSONObject center = new JSONObject();
		center.put("latitude", getProperty("latitude"));
		center.put("longitude", getProperty("longitude"));
		setCenter(center.toJSONString());
		setZoom(getFinalProperty("zoom"));
		setMarkers(getProperty("markers"));
	}

	/** {latitude,longitude} */
	public void setCenter(String json) {
		JSONObject center = JSONObject.parseObject(json);
		latitude = center.getDoubleValue("latitude");
		longitude = center.getDoubleValue("longitude");
		mapView.invalidate();
	}

	public void setZoom(String zoom) {
		if (!Tools.isStrEmpty(zoom)) {
			this.zoom = Integer.parseInt(zoom);
			mapView.invalidate();
		}
	}

	public void setMarkers(String json) {
		if (!Tools.isStrEmpty(json)) {
			markers = JSONArray.parseArray(json);
			mapView.invalidate();
		}
	}

	/** 最近一次的定位 {latitude,longitude}，没有定位或没有权限时为{} */
	public String getLocation() {
		JSONObject result = new JSONObject();
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (l == null) {
				l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (l != null) {
				result.put("latitude", l.getLatitude());
				result.put("longitude", l.getLongitude());
			}
		} catch (SecurityException e) {
		}
		return result.toJSONString();
	}

	/** 等距投影：每度的像素 = 256 * 2^zoom / 360 */
	private float[] toPoint(JSONObject p, View v) {
		double scale = 256 * Math.pow(2, zoom) / 360;
		return new float[] { (float) (v.getWidth() / 2 + (p.getDoubleValue("longitude") - longitude) * scale),
				(float) (v.getHeight() / 2 - (p.getDoubleValue("latitude") - latitude) * scale) };
	}

	private class MapView extends View {
		private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		MapView(Context context) {
			super(context);
			setBackgroundColor(Color.parseColor("#E8F0E0"));
			paint.setTextSize(Tools.dip2px(context, 12f));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int step = Tools.dip2px(getContext(), 40f);
			paint.setColor(Color.parseColor("#C8D4C0"));
			for (int x = 0; x < getWidth(); x += step) {
				canvas.drawLine(x, 0, x, getHeight(), paint);
			}
			for (int y = 0; y < getHeight(); y += step) {
				canvas.drawLine(0, y, getWidth(), y, paint);
			}
			paint.setColor(Color.BLUE);
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, step / 8, paint);
			for (int i = 0; i < markers.size(); i++) {
				float[] pt = toPoint(markers.getJSONObject(i), this);
				paint.setColor(Color.RED);
				canvas.drawCircle(pt[0], pt[1], step / 5, paint);
				paint.setColor(Color.BLACK);
				String title = markers.getJSONObject(i).getString("title");
				canvas.drawText(title == null ? "" : title, pt[0] + step / 4, pt[1], paint);
			}
			canvas.drawText(String.format(Locale.US, "%.5f, %.5f", latitude, longitude), step / 4, getHeight() - step / 4, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			if (e.getAction() == MotionEvent.ACTION_UP) {
				int r = Tools.dip2px(getContext(), 12f);
				for (int i = 0; i < markers.size(); i++) {
					float[] pt = toPoint(markers.getJSONObject(i), this);
					if (Math.abs(pt[0] - e.getX()) < r && Math.abs(pt[1] - e.getY()) < r) {
						EventManager.callBack(context, getModelId() + "onMarkerClick", i, markers.getJSONObject(i));
						return true;
					}
				}
			}
			return super.onTouchEvent(e) || e.getAction() == MotionEvent.ACTION_DOWN;
		}
	}
}
