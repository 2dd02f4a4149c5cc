/*
 * Runs hot-deployment polling on a background thread: it does one full file update through
 * DeployInfo, then requests incremental updates once per second while debug mode stays on and the
 * thread is not stopped. startup builds the first thread and starts LogService; later calls go to
 * reConnect, which stops the current thread and starts a fresh one, while disConnect only stops
 * it. The server URL is built from the config and cached in a static field that setUSBDeployURL
 * can overwrite.
 */
package com.peldelia.emp.client.debug;

import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.config.ClientConfig;

import java.io.IOException;
import java.net.SocketException;

import org.apache.http.client.ClientProtocolException;

/**
 * 热部署服务
 */
public class DebugServices extends Thread {
	
	protected static final String MSG_CATEGORY = "DebugServices";
	
	/**
	 * 定义两次检测是否有补丁需要更新之间间隔的秒数。
	 */
	private static final long CHECK_TIME = 1L;
	
	//线程锁
	private static Object lock = new Object();
	
	private static DebugServices services = null;
	
	/**
	 * Null or blank means the next getDebugServerUrl call rebuilds it from the config.
	 */
	private static String hotServerUrl = null;
	
	private static LogService logService = null;
	
	/**
	 * reConnect/disConnect 置位，旧的轮询线程据此退出
	 */
	private volatile boolean stopped = false;
	
	/**
	 * 构造器
	 */
	private DebugServices() {
		// Only fills the URL cache; the return value is not kept.
		getDebugServerUrl();
		
		this.setName("DebugService");
	}
	
	/**
	 * 启动热部署服务
	 */
	public static void startup() {
		if(services == null){	//控制线程单例
			synchronized (lock) {
				services = new DebugServices();
				services.start();
				logService=new LogService();
				logService.start();
			}
		}
		else{
			reConnect();
		}
	}
	
	/**
	 * 重新连接热部署服务
	 */
	public static void reConnect(){
		if(services!=null){
			//打断Thread.sleep()线程
			services.stopped = true;
			// The interrupt cuts the current sleep short, but the catch swallows it, so the
			// stopped flag is what makes the loop exit on its next check.
			services.interrupt();
			services=null;
		}
		
		// Started even when debug mode is off; run then logs and returns at once.
		services = new DebugServices();
		services.start();
	}
	
	/**
	 * 断开热部署连接
	 */
	public static void disConnect(){
		if(services!=null){
			//打断Thread.sleep()线程
			services.stopped = true;
			services.interrupt();
			services=null;
		}
	}
	
	/** 
	 * 线程执行体。 
	 */
	@Override
	public void run(){
		// The polling loop ends when debug mode is turned off in the client config, or when
		// reConnect/disConnect stop this thread.
		if(!isDebugMode()){
			Log.w(DebugServices.MSG_CATEGORY, "该手机没有启动调试功能，请前往客户端设置页进行打开并保存");
			return;
		}
		
		//尝试全量更新一次
		try {
			// SocketException and ClientProtocolException must be caught before their superclass
			// IOException or the code would not compile; every failure is logged and the thread
			// goes on to the loop.
			DeployInfo.updateAllFiles();
		} catch (ClientProtocolException e) {
			Log.w(DebugServices.MSG_CATEGORY, "全量更新请求URL不对. " + e.getMessage());
		} catch(SocketException e){
			Log.e(DebugServices.MSG_CATEGORY, "Socket连接异常，请检查网络及防火墙设置. " + e.getMessage());
		} catch (IOException e) {
			Log.e(DebugServices.MSG_CATEGORY, "连接超时或I/O操作异常. " + e.getMessage());
		} finally{
			try {
				sleep(CHECK_TIME * 1000L);
			} catch (InterruptedException e) {
				
			}
		}
		
		//更新文件，每次轮询后间隔1s
		while(!stopped && isDebugMode()){
			try{
				DeployInfo.waitingUpdateFile();
			} catch (ClientProtocolException e) {
				Log.w(DebugServices.MSG_CATEGORY, "增量更新请求URL不对. " + e.getMessage());
			} catch(SocketException e){
				Log.e(DebugServices.MSG_CATEGORY, "Socket连接异常，请检查网络及防火墙设置. " + e.getMessage());
			} catch (IOException e) {
				Log.e(DebugServices.MSG_CATEGORY, "连接超时或I/O操作异常. " + e.getMessage());
			}finally{
				Log.d(DebugServices.MSG_CATEGORY, "等待获取热更新列表，暂停"+CHECK_TIME+"秒");
				try {
					sleep(CHECK_TIME * 1000L);
				} catch (InterruptedException e) {
					
				}
			}
		}
		Log.w(DebugServices.MSG_CATEGORY, "客户端退出热部署服务");
	}
	
	/**
	 * 判断客户端是否处于调试模式。
	 */
	public static boolean isDebugMode() {
		ClientConfig clientConfig = ConfigManager.getClientConfig();
		// Only the string true, in any letter case, counts; null or anything else gives false.
		return Boolean.parseBoolean(clientConfig.getDebugMode());
	}
	
	/**
	 * 获取用于执行热部署任务的URL。
	 */
	public static String getDebugServerUrl(){
		if(hotServerUrl != null && !hotServerUrl.trim().equals("")){
			return hotServerUrl;
		}
		hotServerUrl = "http://".concat(ConfigManager.getClientConfig().getDebugServerUrl())
				.concat("/hotdeployment");
		return hotServerUrl;
	}
	
	/**
	 * 动态设置热部署地址(usb连接)
	 */
	public static void setUSBDeployURL(String requestURL) {
		// Takes effect on the next getDebugServerUrl call; the running thread is not restarted.
		DebugServices.hotServerUrl = requestURL;
	}
}
