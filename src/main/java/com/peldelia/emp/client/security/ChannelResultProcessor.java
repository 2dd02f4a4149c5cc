/*
 * Subclasses implement callbackChannelResult by reading the protected result field, which Channel
 * fills in just before calling it. The listener given at construction stays available to the
 * subclass.
 */
package com.peldelia.emp.client.security;

import com.peldelia.emp.client.core.component.net.imple.NetResult;
import com.peldelia.emp.client.core.component.progress.ProgressListener;

/**
 * 通道请求结果的处理器，Channel 请求结束后设置 result 并调用 callbackChannelResult
 */
public abstract class ChannelResultProcessor {
	protected ProgressListener listener;
	protected NetResult result;

	public ChannelResultProcessor(ProgressListener listener) {
		this.listener = listener;
	}

	public abstract void callbackChannelResult() throws Exception;
}
