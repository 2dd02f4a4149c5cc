/*
 * Turns a JSON widget description into an IModel instance for a BaseActivity. createObject reads
 * the "model" string and compares it against a fixed chain of names. On a match it builds that
 * built-in class, passing the activity to its constructor; for three of them it also copies one
 * extra field from the JSON. Any name outside the chain goes to createModel, which finds a class
 * first in ExtenedManager.extendWidgetModel and then by reflection, and gives it the activity
 * afterwards through setContext. For the failures they catch, both methods return null instead of
 * throwing.
 */
package com.peldelia.emp.client.core.component;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.OnlinePayment.pupppay.NativeZXPayView;
import com.peldelia.emp.client.core.cameraview.NativeCameraView;
import com.peldelia.emp.client.core.component.seekbar.NativeSeekBar;
import com.peldelia.emp.client.core.datepicker.NativeDateView;
import com.peldelia.emp.client.core.gesturepwd.NativeGesturePassword;
import com.peldelia.emp.client.core.handwritten.NativeSignature;
import com.peldelia.emp.client.core.nativemodel.WidgetModel;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeButton;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeCheckBox;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeDate;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeImage;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeImageGraffiti;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeInputText;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeLabel;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeMap;
import com.peldelia.emp.client.core.nativemodel.baseui.NativePanel;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeProgress;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeRadioGroup;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeSpinner;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeSwitchButton;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeVIPNativeVideo;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeWebView;
import com.peldelia.emp.client.core.nativemodel.interf.IModel;
import com.peldelia.emp.client.core.nativemodel.mydefined.camera.NativeCamera;
import com.peldelia.emp.client.core.nativemodel.mydefined.draggridview.NativeDragGridView;
import com.peldelia.emp.client.core.nativemodel.mydefined.listview.NativeExpandListView;
import com.peldelia.emp.client.core.nativemodel.mydefined.listview.NativeListView;
import com.peldelia.emp.client.core.nativemodel.mydefined.nestscrollview.NativeNestScrollView;
import com.peldelia.emp.client.core.nativemodel.mydefined.sidemenu.NativeSideMenu;
import com.peldelia.emp.client.core.nativemodel.mydefined.tab.NativeTab;
import com.peldelia.emp.client.core.nativemodel.mydefined.tabhost.NativeTabHost;
import com.peldelia.emp.client.core.nativemodel.mydefined.viewpager.NativeViewPager;
import com.peldelia.emp.client.core.nativemodel.other.NativeAjax;
import com.peldelia.emp.client.core.nativemodel.other.NativeDialog;
import com.peldelia.emp.client.core.nativemodel.other.NativeDownFile;
import com.peldelia.emp.client.core.nativemodel.other.NativeEmail;
import com.peldelia.emp.client.core.nativemodel.other.NativeInit;
import com.peldelia.emp.client.core.nativemodel.other.NativeSensor;
import com.peldelia.emp.client.core.slider.NativeSideBar;
import com.peldelia.emp.client.core.yearcalendar.NativeYearCalendar;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.extend.ExtenedManager;
import com.peldelia.emp.client.uitl.Tools;

import org.NativeCordovaWebView;

/**
 * Holds only static methods and no state, so every call builds a new instance and nothing is
 * cached between calls.
 */
public class ModelFactory {
	/**
	 * 创建view对象
	 * 
	 * @param context
	 *            上下文对象
	 * @param info
	 *            对象信息
	 * @return 对象生成的view
	 * 
	 */
	public static IModel createObject(BaseActivity context, JSONObject info) {
		// Stays null if reading the JSON throws a JSONException, because every branch assigns
		// plugin only after its reads and its constructor have finished; the caller then receives
		// null.
		IModel plugin = null; // 得到v层的视图
		try {
			// 不同model的划分
			String model = info.getString("model");
			// Names are matched by exact, case-sensitive equals with the literal first, so a null
			// model matches no branch and reaches createModel; e.g. "NativeLabel" builds a
			// NativeLabel, while "nativelabel" falls through to reflection.
			if ("NativePanel".equals(model)) {
				NativePanel panel = new NativePanel(context); // Panel类对象
				plugin = panel;
			} else if ("NativeLabel".equals(model)) {
				NativeLabel label = new NativeLabel(context); // Label类对象
				plugin = label;
			} else if ("NativeButton".equals(model)) {
				NativeButton button = new NativeButton(context); // Button对象
				plugin = button;
			} else if ("NativeImage".equals(model)) {
				NativeImage image = new NativeImage(context); // Image对象
				plugin = image;
			} else if ("NativeInputText".equals(model)) {
				NativeInputText text = new NativeInputText(context); // Text对象
				// widgetType is applied only when Tools.isStrEmpty rejects it, so an absent or
				// empty value leaves the NativeInputText default; the key is read twice, once for
				// the test and once for the value.
				if (!Tools.isStrEmpty(info.getString("widgetType"))) {
					text.setWidgetType(info.getString("widgetType"));
				}
				plugin = text;
			} else if ("NativeSpinner".equals(model)) {
				NativeSpinner spinner = new NativeSpinner(context);
				plugin = spinner;
			} else if ("NativeDate".equals(model)) {
				NativeDate date = new NativeDate(context);
				plugin = date;
			} else if ("NativeRadioGroup".equals(model)) {
				NativeRadioGroup radio = new NativeRadioGroup(context);
				plugin = radio;
			} else if ("NativeCheckBox".equals(model)) {
				NativeCheckBox checkBox = new NativeCheckBox(context);
				plugin = checkBox;
			} else if ("NativeTabHost".equals(model)) {
				NativeTabHost tabhost = new NativeTabHost(context);
				plugin = tabhost;
			} else if ("NativeAjax".equals(model)) {
				NativeAjax ajax = new NativeAjax(context);
				plugin = ajax;
			} else if ("NativeDialog".equals(model)) {
				NativeDialog dialog = new NativeDialog(context);
				// Same guard as widgetType: dialogType is set only when it is present and not
				// empty.
				if (!Tools.isStrEmpty(info.getString("dialogType"))) {
					dialog.setDialogType(info.getString("dialogType"));
				}
				plugin = dialog;
			} else if ("NativeWebView".equals(model)) {
				NativeWebView webView = new NativeWebView(context);
				plugin = webView;
			} else if ("NativeCordovaWebView".equals(model)) {
				NativeCordovaWebView webView = new NativeCordovaWebView(context);
				plugin = webView;
			} else if ("NativeZXPayView".equals(model)) {
				NativeZXPayView webView = new NativeZXPayView(context);
				plugin = webView;
			} else if ("NativeProgress".equals(model)) {
				NativeProgress progress = new NativeProgress(context);
				// Unlike widgetType and dialogType, barType is passed without an emptiness check,
				// so a missing key reaches setProgressBarType as null.
				progress.setProgressBarType(info.getString("barType"));
				plugin = progress;
			} else if ("NativeListView".equals(model)) {
				NativeListView list = new NativeListView(context);
				plugin = list;
			} else if ("NativeDragGridView".equals(model)) {
				NativeDragGridView grid = new NativeDragGridView(context);
				plugin = grid;
			} else if ("DownLoadTask".equals(model)) {
				NativeDownFile dowFile = new NativeDownFile(context);
				plugin = dowFile;
			} else if ("NativeExpandListView".equals(model)) {
				NativeExpandListView nativeExpandListView = new NativeExpandListView(context);
				plugin = nativeExpandListView;
			} else if ("NativeEmail".equals(model)) {
				NativeEmail email = new NativeEmail(context);
				plugin = email;
			} else if ("NativeInit".equals(model)) {
				NativeInit init = new NativeInit(context);
				plugin = init;
			} else if ("NativeViewPager".equals(model)) {
				NativeViewPager pager = new NativeViewPager(context);
				plugin = pager;
			} else if ("NativeTab".equals(model)) {
				NativeTab tab = new NativeTab(context);
				plugin = tab;
			} else if ("NativeMap".equals(model)) {
				NativeMap map = new NativeMap(context);
				plugin = map;
			} else if ("NativeCamera".equals(model)) {
				NativeCamera map = new NativeCamera(context);
				plugin = map;
			} else if ("NativeVideo".equals(model)) {
				NativeVIPNativeVideo map = new NativeVIPNativeVideo(context);
				plugin = map;
			} else if ("NativeGesturePassword".equals(model)) {
				NativeGesturePassword ngp = new NativeGesturePassword(context);
				plugin = ngp;
			} else if ("NativeSwitchButton".equals(model)) {
				NativeSwitchButton ngp = new NativeSwitchButton(context);
				plugin = ngp;
			} else if ("NativeSeekBar".equals(model)) {
				NativeSeekBar nsb = new NativeSeekBar(context);
				plugin = nsb;
			} else if ("NativeSideMenu".equals(model)) {
				NativeSideMenu nsm = new NativeSideMenu(context);
				plugin = nsm;
			} else if ("NativeSideBar".equals(model)) {
				NativeSideBar sideBar = new NativeSideBar(context);
				plugin = sideBar;
			} else if ("NativeDateView".equals(model)) {
				NativeDateView dateView = new NativeDateView(context);
				plugin = dateView;
			} else if ("NativeYearCalendar".equals(model)) {
				NativeYearCalendar yearCalendar = new NativeYearCalendar(context);
				plugin = yearCalendar;
			} else if ("NativeSignature".equals(model)) {
				NativeSignature signature = new NativeSignature(context);
				plugin = signature;
			} else if ("NativeSensor".equals(model)) {
				NativeSensor sensor = new NativeSensor(context);
				plugin = sensor;
			} else if ("NativeImageGraffiti".equals(model)) {
				NativeImageGraffiti draw = new NativeImageGraffiti(context);
				plugin = draw;
			} else if ("NativeCameraView".equals(model)) {
				NativeCameraView cameraView = new NativeCameraView(context);
				plugin = cameraView;
			} else if ("NestScrollView".equals(model)) {
				NativeNestScrollView nestedScrollView = new NativeNestScrollView(context);
				plugin = nestedScrollView;
			} else {
				// Every unmatched name, including extension names and fully qualified class names,
				// is delegated; unlike the branches above, that instance receives the activity
				// through setContext rather than its constructor.
				plugin = createModel(model, context);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return plugin;
	}

	/**
	 * 创建Model
	 * @param model
	 * @param context
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static IModel createModel(String model, BaseActivity context) {
		WidgetModel modelInstance;
		try {
			// Registered extension classes take priority over reflection. A class found in
			// ExtenedManager.extendWidgetModel is used as is, without the WidgetModel check
			// applied below, so the cast on instantiation relies on registered classes being
			// WidgetModel subclasses.
			Class<IModel> clazz = (Class<IModel>) ExtenedManager.extendWidgetModel.get(model);
			if (clazz == null) {
				// Without a registration, the name must be a fully qualified class name visible to
				// this class's loader. Passing false loads the class without running its static
				// initializers yet. A short name such as "MyWidget" fails here and ends in the
				// null return.
				Class<?> found = Class.forName(model, false, ModelFactory.class.getClassLoader());
				// A loadable class that is not a WidgetModel is reported as not found, so it takes
				// the same log-and-null path instead of being instantiated.
				if (!WidgetModel.class.isAssignableFrom(found)) {
					throw new ClassNotFoundException(model);
				}
				clazz = (Class<IModel>) found;
			}
			// newInstance needs an accessible no-argument constructor; a missing or private one
			// raises InstantiationException or IllegalAccessException, which are caught below. The
			// context is set only after construction, so the model has no activity while its
			// constructor runs.
			modelInstance = (WidgetModel) clazz.newInstance();
			modelInstance.setContext(context);
		} catch (IllegalAccessException | InstantiationException | ClassNotFoundException e) {
			// Only the three reflection exceptions are caught; the error is logged with the model
			// name and null is returned, in the same way that createObject returns null on JSON
			// errors.
			Log.e("create model", "create model error:" + model);
			modelInstance = null;
		}
		return modelInstance;
	}
}
