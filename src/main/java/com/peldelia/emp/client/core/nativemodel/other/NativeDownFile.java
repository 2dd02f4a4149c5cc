/*
 * Downloads a remote file to a local path and reports progress, success and failure to script code
 * as onLoading, onSuccess and onFailure events named after the model id. start makes sure storage
 * permission is granted before calling doStart. doStart reads the "remoteUrl" and "localPath"
 * properties, checks them, turns the path into a full location and starts a DownFile. stop pauses
 * the current download, and reStart begins a new one from a JSON string, saving its URL through
 * setRemoteUrl so that later calls see it.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.downfile.DownFile;
import com.peldelia.emp.client.core.component.downfile.DownFileProcess;
import com.peldelia.emp.client.core.nativemodel.BaseOtherNative;
import com.peldelia.emp.client.core.permissions.AbstractPermissionHandler;
import com.peldelia.emp.client.core.permissions.PermissionUtils;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

import java.io.File;

public class NativeDownFile extends BaseOtherNative {
	
	/**
	 * The current download; doStart and reStart replace it, and stop builds one only if none
	 * exists.
	 */
	private DownFile downFile ;
	/**
	 * Set only by setRemoteUrl, which also stores it as the "remoteUrl" property.
	 */
	private String url;
	private String fillName;

	BaseActivity  context;
	public NativeDownFile(BaseActivity  context) {
		super();
		this.context=context;
	}
	
	/**
	 * 检查存储权限后开始下载文件
	 */
	public void start(){
		// Before Android 6.0 the permission is granted at install time, so the download starts at
		// once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String writePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
			if(context.checkSelfPermission(writePermission) == PackageManager.PERMISSION_GRANTED){
				doStart();
			}else{
				AbstractPermissionHandler pCallback = new AbstractPermissionHandler(0x31a,PermissionUtils.REQUEST_PERMISSION_GROUP_STORAGE) {
					@Override
					public void onPermissionCallback(int requestCode, String[] permissions, int[] result) {
						// The download starts only when the request code matches this handler and
						// the first entry, the write permission, was granted; a denial raises no
						// event.
						if(requestCode ==getRequestCode() && result[0] == PackageManager.PERMISSION_GRANTED){
							doStart();
						}
					}
				};
				
				context.requestGroupPermissions(
						new String[]{
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.READ_EXTERNAL_STORAGE
						},
						pCallback
				);	
			}
		}else{
			doStart();
		}
		
	}

	public void doStart() {
		String url = getProperty("remoteUrl");
		if(Tools.isStrEmpty(url)){
			// A missing URL fails with code "0", and a missing path fails with "1".
			EventManager.callBack(context,getModelId() + "onFailure", "url不能为空!", "0");
			
		}else{
			url = ResourceManager.getRemoteSrc(url);
			
			String localPath = getProperty("localPath");

			if(Tools.isStrEmpty(localPath)){
				EventManager.callBack(context,getModelId() + "onFailure", "localPath不能为空!", "1");
			}else{
				if(!(localPath.contains("data/data")) && !(localPath.contains(FileUtil.SDCardRoot))){
					if(!Tools.isStrEmpty(localPath) && localPath.startsWith("sd://")){
						localPath  = localPath.replace("sd://", FileUtil.SDCardRoot);
					}else{
						localPath = ResourceManager.getDownLoadDir() + localPath;
					}
				}
				
				downFile = new DownFile (context,url,localPath,new DownFileProcess(){

					@Override
					public void onSuccess(File file) {
						EventManager.callBack(context,getModelId() + "onSuccess", EventManager.getArgs(file.getName()));
					}
					@Override
					public void onFailure(int errorNo, String strMsg) {
						EventManager.callBack(context,getModelId() + "onFailure", strMsg,errorNo);
					}

					@Override
					public void loading(int totalSize, int currentSize) {
						Log4j.debug("正在下载："+totalSize +" "+currentSize);
						EventManager.callBack(context,getModelId() + "onLoading",totalSize,currentSize);
					}

					
				});
				
				downFile.start();
			}
		}
	}
	/**
	 * 暂停下载
	 */
	public void stop( String savePath){
		if(downFile == null){
			// With no running download, one is built from the url field and savePath only so that
			// stop can be called on it; its success and failure handlers do nothing.
			downFile = new DownFile (context,url,savePath,new DownFileProcess(){

				@Override
				public void onSuccess(File file) {
					
				}

				@Override
				public void onFailure(int errorNo, String strMsg) {
					
				}

				@Override
				public void loading(int totalSize, int currentSize) {
					Log4j.debug("正在下载："+totalSize +" "+currentSize);
					EventManager.callBack(context,getModelId() + "onLoading",totalSize,currentSize);
				}

				
			});
		}
		downFile.stop();
	}
		
	/**
	 * 恢复下载
	 */
	public void reStart(String jsonStr){
		JSONObject json = JSONObject.parseObject(jsonStr);
		String urlStr = json.getString("url");
		
		String localPath = json.getString("localPath");
		if(Tools.isStrEmpty(urlStr)){
			EventManager.callBack(context,getModelId() + "onFailure", "url不能为空!", "0");
		}else{
			urlStr = ResourceManager.getRemoteSrc(urlStr);
			
			if(Tools.isStrEmpty(localPath)){
				EventManager.callBack(context,getModelId() + "onFailure", "localPath不能为空!", "1");
			}else{
				// Applies the same path rules as doStart.
				if(!(localPath.contains("data/data")) && !(localPath.contains(FileUtil.SDCardRoot))){
					if(!Tools.isStrEmpty(localPath) && localPath.startsWith("sd://")){
						localPath  = localPath.replace("sd://", FileUtil.SDCardRoot);
					}else{
						localPath = ResourceManager.getDownLoadDir() + localPath;
					}
				}
				//记录当前的下载地址
				setRemoteUrl(urlStr);
				
				// The new DownFile is resumed through reStart rather than start; its events are
				// reported the same way as in doStart.
				downFile = new DownFile (context,urlStr,localPath,new DownFileProcess(){

					@Override
					public void onSuccess(File file) {
						EventManager.callBack(context,getModelId() + "onSuccess", EventManager.getArgs(file.getName()));
					}
					@Override
					public void onFailure(int errorNo, String strMsg) {
						EventManager.callBack(context,getModelId() + "onFailure", strMsg,errorNo);
					}

					@Override
					public void loading(int totalSize, int currentSize) {
						Log4j.debug("正在下载："+totalSize +" "+currentSize);
						EventManager.callBack(context,getModelId() + "onLoading",totalSize,currentSize);
					}

					
				});
				
				downFile.reStart();
			}
		}
	}
	
	/**
	 * 以json字符串设置属性
	 * @param json
	 */
	public void setPro(String json){
		// Passes the parsed object to setProperties, from which doStart later reads remoteUrl and
		// localPath.
		setProperties(JSONObject.parseObject(json));
	}
	
	public String getUrl(){
		return this.url;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.url=remoteUrl;
		// Writing the property as well lets doStart, which reads the property and not the field,
		// use the same URL.
		setProperty("remoteUrl", remoteUrl);
		
	}

	public String getFillName() {
		return this.fillName;
	}

}
