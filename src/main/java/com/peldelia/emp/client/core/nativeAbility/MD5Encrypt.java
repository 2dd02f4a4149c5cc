/*
 * Computes MD5 hashes for script calls: getFileMD5 hashes the file that a resource path maps to,
 * and the static MD5 hashes a string; both take their input from the data field of a JSON
 * argument.
 */
package com.peldelia.emp.client.core.nativeAbility;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.nativemodel.AbilityNativeModel;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.MD5Util;

import java.io.File;

public class MD5Encrypt extends AbilityNativeModel
{

	private static final long serialVersionUID = 1L;
	
	/**
	 * 获取文件md5值
	 * @return String
	 */
	public String getFileMD5(String params)
	{
		String result = "";
		JSONObject obj = JSONObject.parseObject(params);
		String path = obj.getString("data");
		// A missing data field yields an empty string rather than a hash; otherwise the path is
		// first resolved through ResourceManager.
		if (path == null)
		{
			result = "";
		}
		else
		{
			String resourcePath = ResourceManager.getResourcePathFormRes(path);
			result = MD5Util.getMD5(new File(resourcePath));
		}
		return result;
	}
	
	/**
	 * 获取字符串md5值
	 * @param params
	 * @return
	 */
	public static final String MD5(String params)
	{
		JSONObject obj = JSONObject.parseObject(params);
        String data = obj.getString("data");
        if (data == null)
        {
            return "";
        }
        else
        {
            return MD5Util.MD5(data);
        }
	}
}
