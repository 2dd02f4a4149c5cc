/*
 * Keeps one BasicCookieStore per site key, built from a URL's host and first path segment, so
 * different apps on one host keep separate cookies. The no-argument getter returns a separate
 * shared store. Lookups and creation run under one lock, and each per-URL lookup also passes the
 * store to updateCookieStore.
 */
package com.peldelia.emp.client.core.component.net.imple;

import android.util.Log;

import com.peldelia.emp.client.uitl.Tools;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

public class CookieStoreManager {
	private static CookieStore cookieStore;	//公用的cookiestore
	private static Map<String,CookieStore> cookieStoreMap=new HashMap<String, CookieStore>();
	private static Object lock =new Object();
	
	public static CookieStore getCookieStore() {
		if (cookieStore==null){
			synchronized (lock) {
				if (cookieStore==null){
					cookieStore = new BasicCookieStore();
				}
			}
		}
		return cookieStore;
	}
	
	public static CookieStore getCookieStore(String url){
		String key=null;
		try {
			String host = new URL(url).getHost();
			String temp=new URL(url).getPath();
			if(!Tools.isStrEmpty(temp)){     	
	   	    	temp=temp.substring(1);
	   	    	if(temp.indexOf("/") != -1){
	   	    		temp=temp.substring(0, temp.indexOf("/"));
	   	    	}else{
	   	    		temp="";
	   	    	}
	   	    }
			key = host+":"+temp;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// 站点的cookiestore放在局部变量里，不覆盖公用的cookiestore；查找和创建都在锁内
		CookieStore cookieStore;
		synchronized (lock) {
			cookieStore = cookieStoreMap.get(key);
			if (cookieStore==null){
				Log.i("cookie", "新创建cookie的key为："+key);
				cookieStore = new BasicCookieStore();
				cookieStoreMap.put(key, cookieStore);
			}
		}
		Log.i("cookie", "cookie的key已经存在为："+key);
		updateCookieStore(url, cookieStore);
		return cookieStore;
	}
	
	public static void updateCookieStore(String url, CookieStore cookieStore){
		//以下代码用于对特定站点的cas-login cookie值加上引号
		if(url.contains("client-site.example")){
			List<Cookie> cks=cookieStore.getCookies();
			for(Cookie cookie:cks){
				if(cookie.getName().equals("cas-login")){
					if(!cookie.getValue().contains("\"")){
						BasicClientCookie ck = new BasicClientCookie("cas-login","\""+cookie.getValue()+"\"");
						ck.setDomain(cookie.getDomain());
						ck.setPath(cookie.getPath());
						cookieStore.addCookie(ck);
					}
				}
			}
		}
	}
	
	/**
	 * Clears every per-site store under the lock but keeps the map keys and the shared store;
	 * exceptions are swallowed.
	 */
	public static void clearAllCookie(){
		try{
		    synchronized (lock) {
		    for( Iterator<String> i = cookieStoreMap.keySet().iterator();i.hasNext();)
		    {
		    	String url = i.next();
		    	CookieStore cs=cookieStoreMap.get(url);
		    	cs.clear();
		    }
		    }
		}catch(Exception e){
		}
	}
}
