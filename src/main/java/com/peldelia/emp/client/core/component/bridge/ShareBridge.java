/*
 * Shares text, an image or a web page to WeChat from a JSON request sent by the page, and passes
 * WeChat's answer back to the page through EventManager. The constructor creates the SDK handle
 * and registers a receiver for the "onWebchatResponse" broadcast. share() registers it again if an
 * earlier answer has already released it. The image is turned into a Bitmap from a local file, an
 * asset (falling back to apps.png) or an http URL. Image and web-page shares need that Bitmap. The
 * receiver is unregistered and set to null after an answer arrives or the image cannot be loaded,
 * so at most one receiver is registered at a time.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.ShareUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ShareBridge extends BaseBridge {

	IWXAPI api;
	/**
	 * Null means no receiver is registered; registReceiveWebchatResponse sets it and the release
	 * paths clear it.
	 */
	MyBroadcast receiver;
	/**
	 * Manifest meta-data key whose value is passed to the SDK as the app id.
	 */
	public static final String WXAPI_KEY = "webchat_key";
	private BaseActivity context;
	
	public ShareBridge(BaseActivity context) {
		super(context);

		this.context = context;
		api = WXAPIFactory.createWXAPI(context, ShareUtil.getMetaInfo(context, WXAPI_KEY));
		
		registReceiveWebchatResponse();
	}

	// 每次分享前注册应答接收器；上次的仍在等应答时沿用，不重复注册
	private void registReceiveWebchatResponse() {
		if (receiver != null) {
			return;
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("onWebchatResponse");
		receiver = new MyBroadcast();
		// From Android 13 (TIRAMISU), RECEIVER_NOT_EXPORTED limits this runtime receiver to
		// broadcasts from inside the app; older versions only have the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * Reads the keys title, content, url, image, scene and type; type 0 sends text, 1 an image and
	 * 2 a web page, and any other type sends nothing while the receiver stays registered.
	 */
	public void share(JSONObject jsonObject) {

		Log4j.debug("share", "数据" + jsonObject.toJSONString());
		registReceiveWebchatResponse();
		String title = JsonUtil.getJsonString(jsonObject, "title");
		String content = JsonUtil.getJsonString(jsonObject, "content");
		String url = JsonUtil.getJsonString(jsonObject, "url");
		
		String img = JsonUtil.getJsonString(jsonObject, "image");
		String wxScene = JsonUtil.getString(jsonObject, "scene");
		
		int type = JsonUtil.getInt(jsonObject, "type");

		InputStream inputStream = null;

		// The image name is first mapped to a resource path; later steps choose a source by
		// checking whether the path starts with "http" or exists as a file.
		String imgurl = ResourceManager.getResourcePathFormRes(img);
		
		Bitmap bitmap = null;
		
		// A path that is neither a URL nor an existing file is treated as an asset.
		if(!imgurl.startsWith("http") && !FileUtil.isFileExist(imgurl)){
			
  	    	String s =ResourceManager.getSdcarDir() + "mobile/share.jpg";
	    	File file = new File(ResourceManager.getSdcarDir() + "mobile/") ;
	    	if(!file.exists()){
	    		file.mkdir();
	    	}
	    	
	    	imgurl = ResourceManager.convertToAssetPath(imgurl);
	    	
			try {
				inputStream = AppManager.getApp().getAssets().open(imgurl.replace("assets://", ""));
			} catch (IOException e) {
				try {
					inputStream = AppManager.getApp().getAssets().open("apps.png");
				} catch (IOException e1) {
				}
			}
	    	if(inputStream != null){
		       bitmap = BitmapFactory.decodeStream(inputStream);
	    	}

			
		}
		
		// Reached when the asset branch produced nothing or the path was an existing local file;
		// decodeFile returns null for a path it cannot read.
		if(bitmap == null && !imgurl.startsWith("http")){
			bitmap = BitmapFactory.decodeFile(imgurl);
		}
				
		if(imgurl.startsWith("http")){
			try {
				// Opens a stream on the URL and decodes it directly; a malformed URL or I/O error
				// leaves bitmap null for the check below.
				bitmap = BitmapFactory.decodeStream(new URL(imgurl).openStream());
			} catch (MalformedURLException e) {
			} catch (IOException e) {
			}
		}
		// 图片取不到 (无网络、404 等) 时不分享，以发送失败应答页面
		if ((type == 1 || type == 2) && bitmap == null) {
			// Uses the same event name the receiver uses, so the page handles a local failure like
			// a WeChat answer; the receiver is released because no answer will come.
			EventManager.callBack(context, "onWebchatResponse", BaseResp.ErrCode.ERR_SENT_FAILED, "图片获取失败");
			context.unregisterReceiver(receiver);
			receiver = null;
			return;
		}
		// 朋友圈"timeline" 会话"session" 收藏"favorite"
		int scene = SendMessageToWX.Req.WXSceneSession;
		if("timeline".equals(wxScene)){
			scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		else if("session".equals(wxScene)){
			scene = SendMessageToWX.Req.WXSceneSession;
		}
		else if("favorite".equals(wxScene)){
			scene = SendMessageToWX.Req.WXSceneFavorite;
		}
		
		if (type == 0) {

			sendTextToWebchat(content,scene);

		} else if (type == 1) {

			sendImageToWebchat(bitmap,scene);

		} else if (type == 2) {

			sendNewsToWebchat(url, title, content, bitmap,scene);
		}
	}

	private String buildTransaction(final String type) {
		// Transaction id is the prefix followed by the current millis, e.g. "img" and 1234567 give
		// "img1234567"; a null prefix gives only the millis.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	private void sendTextToWebchat(String text,int scene){

		WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;
		
		sendTo("text", msg,scene);
	}

	private void sendImageToWebchat(Bitmap bmp,int scene) {

		WXImageObject imgObj = new WXImageObject(bmp);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		// Scaling reads bmp, so bmp can be recycled only after this line and after the image
		// object was built from it.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
		bmp.recycle();

		msg.thumbData = ShareUtil.bmpToByteArray(thumbBmp, true);
		
		sendTo("img", msg,scene);
	}

	private void sendNewsToWebchat(String url, String title, String desc, Bitmap bitmap,int scene) {

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = desc;

		// bitmap is non-null here because share() returns early for type 2 when no image was
		// loaded.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
		bitmap.recycle();

		msg.thumbData = ShareUtil.bmpToByteArray(thumbBmp, true);

		sendTo("webpage", msg,scene);

	}
	
	/**
	 * Sending is fire-and-forget; the outcome comes back later as the "onWebchatResponse"
	 * broadcast handled by MyBroadcast.
	 */
	private void sendTo(String transaction,WXMediaMessage msg,int scene){
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction(transaction);
		req.message = msg;
		req.scene = scene;

		api.sendReq(req);
	}
	
	private class MyBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context _context, Intent intent) {
			// A missing retCode is read as 0, the SDK's ERR_OK value.
			int retCode = intent.getIntExtra("retCode", 0);
			String retMsg = intent.getStringExtra("retMsg");
			
			// Forwards code and message unchanged, then releases the receiver so the next share()
			// registers a new one.
			EventManager.callBack(context, "onWebchatResponse", retCode,retMsg);

			context.unregisterReceiver(receiver);
			receiver = null;
		}

	}

}
