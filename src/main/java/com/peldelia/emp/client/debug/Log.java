/*
 * Collects log lines either as JSON strings in a bounded shared queue, which LogService drains and
 * posts, or directly in Android's log, depending on logMode. Each level method writes only when
 * GlobalManager.logLevel is at or below its own level. For example, logLevel 3 keeps w and e and
 * drops v, d and i.
 */
package com.peldelia.emp.client.debug;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.client.uitl.DateStyle;
import com.peldelia.emp.client.uitl.DateUtil;
import com.peldelia.emp.client.uitl.FileUtil;

import java.util.Date;
import java.util.Vector;

public class Log {

	public static int verbose = 0;
	public static int debug = 1;
	public static int info = 2;
	public static int warn = 3;
	public static int error = 4; 
	public static int _assert = 5;
	
	/**
	 * A value of 0 sends entries to the logs queue; any other value sends them to
	 * android.util.Log.
	 */
	static int logMode = 0; // 0-client 1-system
	/**
	 * A Vector, so that add here and the removals in LogService are each synchronized; add keeps
	 * it at the newest entries.
	 */
	public static Vector<String> logs = new Vector<String>();
	
	/**
	 * Unlike the v, d, i, w and e methods, these checks also require GlobalManager.isDebugMode.
	 */
	public static boolean isError(){
		return GlobalManager.isDebugMode && error>=GlobalManager.logLevel;
	}

	public static boolean isInfo(){
		return GlobalManager.isDebugMode && info>=GlobalManager.logLevel;
	}
	
	public static boolean isDebug(){
		return GlobalManager.isDebugMode && debug>=GlobalManager.logLevel;
	}
	
	public static int getLogMode() {
		return logMode;
	}

	public static void setLogMode(int logMode) {
		Log.logMode = logMode;
	}
	
	
	public static void v(String categroy, String info) {
		if(GlobalManager.logLevel<=verbose) {
			if(logMode==0){
				add(createLog(verbose, categroy, info));
			}else{
				android.util.Log.v(categroy, info);
			}
		}
	}
	
	public static void w(String categroy, String info) {
		if(GlobalManager.logLevel<=warn) {
			if(logMode ==0){
				add(createLog(warn,categroy, info));
			}else{
				android.util.Log.v(categroy, info);
			}
		}
	}
	
	public static void e(String categroy, String info) {
		if(GlobalManager.logLevel<=error) {
			if(logMode==0){
				add(createLog(error, categroy, info));
			}else{
				android.util.Log.e(categroy, info);
			}
			
		}
	}
	
	public static void e(String categroy, String info, Throwable e) {
		if(GlobalManager.logLevel<=error) {
			if(logMode ==0){
				add(createLog(error,categroy, info));
			}else{
				android.util.Log.e(categroy, info, e);
			}
		}
	}
	
	public static void i(String categroy, String info) {
		if(GlobalManager.logLevel<=Log.info) {
			if(logMode ==0){
				add(createLog(Log.info,categroy, info));
			}else{
				android.util.Log.i(categroy, info);
			}
		}
	}
	
	public static void d(String categroy, String info) {
		if(GlobalManager.logLevel<=debug) {
			if(logMode==0){
				add(createLog(debug, categroy, info));
			}else{
				android.util.Log.i(categroy, info);
			}
			// In either mode, debug lines in the push-service category are also appended, with a
			// timestamp, to a text file on external storage.
			if(categroy.equals("PELDELIA_PUSH_SERVICE")){
				FileUtil.stringAppendFile("/sdcard/DemoClient/PushService.txt", DateUtil.DateToString(new Date(),DateStyle.YYYY_MM_DD_HH_MM_SS)+":  "+info+System.getProperty("line.separator"));
			}
		}
	}
	
	/**
	 * Builds a JSON object holding level, categroy, time and info, and returns it as a single
	 * string.
	 */
	private static String createLog(int level ,String categroy, String info) {
		JSONObject log = JSONObject.parseObject("{}");
		log.put("level", level);
		log.put("categroy", categroy);
		log.put("time", DateUtil.DateToString(new Date(), DateStyle.YYYY_MM_DD_HH_MM_SS));
		log.put("info", info);
		return log.toJSONString();
	}
	
	static void add(String info) {
		// Once 100 entries are queued, the oldest is dropped before the new one is added.
		if(logs.size()>=100)
			logs.remove(0);
		logs.add(info);
	}
	
}
