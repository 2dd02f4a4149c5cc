/*
 * A background thread that drains Log.logs one entry per pass, posting each URL-encoded JSON line
 * to the debug server's /log path. It checks once a second while the queue is empty and waits 6 s
 * after an I/O failure. It ends when it is interrupted during the one-second wait.
 */
package com.peldelia.emp.client.debug;

import com.peldelia.emp.client.http.HttpClientFactory;
import com.peldelia.emp.client.http.IHttpClient;
import com.peldelia.emp.client.manager.ConfigManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class LogService extends Thread{
	IHttpClient httpCliet = null;
	/**
	 * Built from the client config when the object is created; setLogUrl changes only the URL that
	 * doSendLog opens, not the one given to httpCliet.
	 */
	String logUrl = "http://".concat(ConfigManager.getClientConfig().getDebugServerUrl()).concat("/log");
	OutputStreamWriter out = null;
	
	public LogService(){
		httpCliet = HttpClientFactory.getHttpClient();
		httpCliet.setRequestURL(logUrl);
		this.setName("LogService");
	}
	
	@Override
	public void run() {
		while(true){
			try{
				if(Log.logs.isEmpty()){
					// 没有日志时稍等再看
					Thread.sleep(1000);
				}
				doSendLog();
			}catch (InterruptedException e) {
				// 被打断时结束
				return;
			}catch (IOException e) {
				// 发送失败（如没有网络）时稍后重试
				try {
					Thread.sleep(6000);
				} catch (InterruptedException e1) {
					// An interrupt during the retry wait is only printed, and the loop carries on.
					e1.printStackTrace();
				}
			}
		}
	}

	
	public void setLogUrl(String logUrl) {
		this.logUrl = logUrl;
	}

	public void doSendLog() throws IOException{
		if(!Log.logs.isEmpty() ) {
			// The head entry is removed before the connection opens, so a failed send does not put
			// it back in the queue.
			String str = URLEncoder.encode(  Log.logs.get(0) ,"utf8");
			Log.logs.remove(0);
			URL url = new URL(logUrl);
			URLConnection connection = url.openConnection();
			connection.setConnectTimeout(5*60*1000);
			// 当需要发送数据给远程URL的时候，就需要设置成true
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Charset", "UTF-8");

			// URL-encoded text is pure ASCII, so writing it as ISO-8859-1 sends the same bytes as
			// UTF-8 would.
			out =new OutputStreamWriter(connection.getOutputStream(),"8859_1");
			out.write(str);
			// 開始實際發送
			out.flush();
			out.close(); 				
			String sCurrentLine = "";
			String sTotalString = "";
	        BufferedReader in = new BufferedReader(
	        		new InputStreamReader(connection.getInputStream()));
	 
	        while ((sCurrentLine = in.readLine()) != null)
	        {
	         sTotalString += sCurrentLine + "\r\n";
	        }
		}
	}
}
