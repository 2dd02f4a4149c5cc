/*
 * Lets script code store and read string values in one Android SharedPreferences file per
 * instance. open sets the shared sp field, and put and get then work on it, so open must come
 * first. Each public method takes a JSON string and returns a ResultUtil result as text, turning
 * any RuntimeException into a failure result.
 */
package com.peldelia.emp.client.core.nativeAbility;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.nativemodel.AbilityNativeModel;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.debug.Log;

/**
 * 基于 android.content.SharedPreferences 的键值对存取
 */
public class SharedPreferences extends AbilityNativeModel
{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Stays null until open succeeds; put before open throws on it and reports failure, while get
	 * returns an empty success value.
	 */
	android.content.SharedPreferences sp = null;
	
	/**
	 * 打开指定名称的sp
	 * @param params
	 * @return
	 */
	public String open(String params)
	{
		String result;
		try
		{
			JSONObject paramsJO  = JSONObject.parseObject(params);
			String name = paramsJO.getString("name");
			// getInteger returns an Integer that is unboxed here, so a missing mode throws and
			// open reports failure without changing sp.
			int mode = paramsJO.getInteger("mode");
			open_Impl(name, mode);
			result = ResultUtil.getSuccessResult().toString();
		}
		catch (RuntimeException e)
		{
			result = ResultUtil.getFailureResult(e.toString()).toString();
		}
		return result;
	}
	
	/**
	 * 打开指定名称的sp（始终以私有模式打开，mode 未使用）
	 */
	private void open_Impl(String name, int mode)
	{
		sp = getContext().getSharedPreferences(name, android.content.Context.MODE_PRIVATE);
	}
	
	/**
	 * 设置指定key对应value
	 * @param params
	 * @return
	 */
	public String put(String params)
	{
		String result;
		try
		{
			JSONObject paramsJO  = JSONObject.parseObject(params);
			String key = paramsJO.getString("key");
			String value = paramsJO.getString("value");
			put_Impl(key, value);
			result = ResultUtil.getSuccessResult().toString();
		}
		catch (RuntimeException e)
		{
			result = ResultUtil.getFailureResult(e.toString()).toString();
		}
		return result;
	}
	
	/**
	 * 设置指定key对应value
	 */
	private void put_Impl(String key, String value)
	{
		Log.d("put", "key:"+key+",value:"+value);
		// commit writes synchronously, so the read-back logged next shows the stored value.
		sp.edit().putString(key, value).commit();
		Log.d("put-get", "key:"+key+",value:"+sp.getString(key, ""));
	}
	
	/**
	 * 获取指定key对应value
	 * @param params
	 * @return
	 */
	public String get(String params)
	{
		String result;
		try
		{
			JSONObject paramsJO  = JSONObject.parseObject(params);
			String key = paramsJO.getString("key");
			result = get_Impl(key);
		}
		catch (RuntimeException e)
		{
			result = ResultUtil.getFailureResult(e.toString()).toString();
		}
		return result;
	}
	
	/**
	 * 获取指定key对应value
	 */
	private String get_Impl(String key)
	{
		Log.d("get", "key:"+key);
		String result;
		if (sp != null)
		{
			Log.d("get", "value:"+sp.getString(key, ""));
			// A key not in the file reads as the empty default, the same answer an unopened sp
			// gives, so the caller cannot tell the two cases apart.
			result = ResultUtil.getSuccessResult(sp.getString(key, "")).toString();
		}
		else
		{
			result = ResultUtil.getSuccessResult("").toString();
		}
		return result;
	}
}
