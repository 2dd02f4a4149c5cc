/*
 * A thread that announces this device to the debug server for USB-assisted updates. run first
 * probes for a free local port and stores it in the static realPort. It then posts the port,
 * Build.SERIAL and the Wi-Fi IPv4 address as a JSON body to the server's /usbservice path. The
 * reply is read but not used, and an IOException is only logged. USBStateReceiver builds the local
 * hot-deployment URL from realPort and resets it to the default on stop.
 */
package com.peldelia.emp.client.debug;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.manager.ConfigManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.CoreConnectionPNames;

/**
 * <pre>
 * 类描述：   
 *      USB连接辅助更新线程服务，独立于应用的其它服务
 *      当USB线插入后自动启动USB辅助更新服务，当USB线被拔出后自动关闭
 * </pre>
 */
public class USBDeployService extends Thread {

	public static final int DEFAULT_REVERSE_PORT = 8124;
	
	/**
	 * Static so the receiver can read the port chosen by the last run; it keeps its earlier value
	 * if no port in the scan binds.
	 */
	public static int realPort = DEFAULT_REVERSE_PORT;
	private Context appContext = null;
	
	public USBDeployService(Context context) {
		appContext = context;
	}


	@Override
	public void run() {
		getPort2Use();

		JSONObject postData = new JSONObject();
		postData.put("clientPort", realPort);
		postData.put("clientSN", Build.SERIAL);
		postData.put("clientIP", getLoacalIP());
		try {
			sendReadyCommand(getUSBDeployURL(), postData);
		} catch (IOException e) {
			Log.e(USBStateReceiver.MSG_CATEGORY, e.getMessage(), e);
		}
	}
	
	/**
	 * 描述：getPort2Use
	 * 功能描述：检测获取未被使用的端口
	 */
	private void getPort2Use() {
		Socket client = null;
		// Scans upward from 8124 and stops at the first port a plain socket can bind. The finally
		// closes that socket even on break, so the port is only tested, not held.
		for (int i = DEFAULT_REVERSE_PORT; i < 65535; i++) {
			try {
				client = new Socket();
				client.bind(new InetSocketAddress(i));
				if(client.isBound()) {
					realPort = i;
					break;
				}
				
			} catch (IOException e) {
				// A port that is already taken throws from bind; the trace is printed and the scan
				// tries the next port.
				e.printStackTrace();
			}finally {
				if(client != null) {
					try {
						client.close();
						client = null;
					} catch (IOException e) {
					}
				}
			}
		}
	}

	/**
	 * 功能描述：获取本机局域网IP地址
	 */
	private String getLoacalIP() {
		String clientIPs = "";

		WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE); 
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();  
		if(wifiInfo != null) {
			int ip = wifiInfo.getIpAddress();
			// The code takes the lowest byte as the first octet and works upward; for example,
			// 0x0101A8C0 gives 192.168.1.1. When there is no WifiInfo, an empty string is
			// returned.
			clientIPs = (ip & 0xFF) + "." +  
				((ip >> 8 ) & 0xFF) + "." +  
				((ip >> 16 ) & 0xFF) + "." +   
				( ip >> 24 & 0xFF) ; 
		}
		
		return clientIPs;
	}
	
	/**
	 * 功能描述：发送辅助更新服务端启动信息，采用HTTP方式
	 */
	private static String sendReadyCommand(String url, JSONObject postData) throws IOException {
		InputStream contentIn = null;
		byte[] buff = new byte[2048];
		StringBuilder strBuilder = new StringBuilder();
		AndroidHttpClient httpClient = AndroidHttpClient.newInstance("DemoClient");
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 7000);
		HttpPost postMethod = new HttpPost(url);
		// Unlike DeployInfo.httpSend, the JSON is sent as the raw body with no data= prefix.
		HttpEntity entiy = new StringEntity(postData.toJSONString(), "UTF-8");
		postMethod.setEntity(entiy);
		try {
			HttpResponse response = httpClient.execute(postMethod);
			int resultCode = response.getStatusLine().getStatusCode();
			if ( resultCode < 200 || resultCode >= 300 ) {
				throw new IOException("USB辅助更新请求响应异常：" + response.getStatusLine().toString());
			}
			
			HttpEntity resultEntity = response.getEntity();
			if ( resultEntity == null ) {
				throw new IOException("USB辅助更新请求启动无响应");
			}
			
			try {
				contentIn = resultEntity.getContent();
				int length;
				while( ( length=contentIn.read(buff) ) != -1 ) {
					strBuilder.append(new String(buff, 0, length, Charset.forName("UTF-8")));
				}
			} catch (IllegalStateException e) {
				throw new IOException("I/O异常关闭", e);
			} catch (IOException e) {
				throw e;
			} finally {
				if ( contentIn != null ) {
					contentIn.close();
				}
			}
		} finally {
			httpClient.getConnectionManager().shutdown();
			httpClient.close();
		}
		
		// Returns the body text, which may be empty; run discards it.
		return strBuilder.toString();
	}

	/**
	 * 描述：getUSBDeployURL
	 * 功能描述：获取USB辅助更新URL
	 */
	public static String getUSBDeployURL() {
		return "http://".concat(ConfigManager.getClientConfig().getDebugServerUrl()).concat("/usbservice");
	}

}
