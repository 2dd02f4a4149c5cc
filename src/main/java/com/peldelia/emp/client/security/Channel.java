/*
 * Sends plain, unencrypted form posts to the configured application server. The HTTP result is
 * wrapped in a NetResult and handed synchronously to a ChannelResultProcessor.
 */
package com.peldelia.emp.client.security;

import android.content.Context;

import com.peldelia.emp.client.core.component.net.PostParams;
import com.peldelia.emp.client.core.component.net.imple.ConnHttp;
import com.peldelia.emp.client.core.component.net.imple.NetResult;
import com.peldelia.emp.client.manager.ConfigManager;

/**
 * 与应用服务器的通道
 */
public class Channel {

	/**
	 * 不加密地把表单参数 POST 到应用服务器的 path，在当前线程把结果交给 processor
	 */
	public static void appPostunSafely(String path, PostParams params, Context context,
			ChannelResultProcessor processor) throws Throwable {
		// The URL is the client config's app URL with path appended directly, with no separator
		// added.
		ConnHttp conn = new ConnHttp(context, ConfigManager.getClientConfig().getAppUrl() + path,
				params.getParams(), null);
		// Blocks the calling thread. If execute throws, the exception propagates and the processor
		// is never called.
		byte[] data = conn.execute();
		// result is set before the callback because callbackChannelResult reads it.
		processor.result = new NetResult(conn.statusCode, data, conn.charset);
		processor.callbackChannelResult();
	}
}
