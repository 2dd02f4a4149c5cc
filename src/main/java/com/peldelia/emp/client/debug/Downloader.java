/*
 * Fetches a single file for hot deployment. It posts a JSON request naming the app and file to the
 * debug server. A 2xx response with a body is streamed into the installed app directory; any other
 * response raises an IOException. Network errors from execute propagate to the caller.
 */
package com.peldelia.emp.client.debug;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.component.net.imple.HttpUtil;
import com.peldelia.emp.client.manager.ResourceManager;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/**
 * 热部署下载：向调试服务器（DebugServices.getDebugServerUrl）提交
 * data={funcId:"downloadFile", appId, filePath}，把应答内容写到 apps/&lt;appId&gt;/&lt;filePath&gt;
 */
public class Downloader {

	public static final String FUNCTION_DOWNLOAD = "downloadFile";

	public static void updateFile(String appId, String path) throws ClientProtocolException, SocketException,
			IOException {
		JSONObject pkg = new JSONObject();
		pkg.put(DeployInfo.KEY_FUNCTION, FUNCTION_DOWNLOAD);
		pkg.put("appId", appId);
		pkg.put("filePath", path);
		HttpPost post = new HttpPost(DebugServices.getDebugServerUrl());
		// The body is the literal text "data=" followed by the JSON string, encoded as UTF-8.
		post.setEntity(new StringEntity("data=" + pkg.toJSONString(), "UTF-8"));
		HttpResponse response = HttpUtil.getHttpsClient().execute(post);
		int code = response.getStatusLine().getStatusCode();
		HttpEntity entity = response.getEntity();
		// Fails unless the status is 200..299 and a body exists. Any body is consumed first so the
		// connection is released before the exception is thrown.
		if (code < 200 || code >= 300 || entity == null) {
			if (entity != null) {
				entity.consumeContent();
			}
			throw new IOException("下载请求异常：" + response.getStatusLine());
		}
		// path is resolved against the installed directory of appId.
		File file = new File(ResourceManager.getInstAppDir() + appId, path);
		// Commons IO creates missing parent directories, overwrites an existing file and closes
		// the stream.
		FileUtils.copyInputStreamToFile(entity.getContent(), file);
		Log.d("Download", "文件已更新：" + file.getPath());
	}
}
