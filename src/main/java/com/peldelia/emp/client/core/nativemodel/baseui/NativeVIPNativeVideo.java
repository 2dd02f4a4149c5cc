package com.peldelia.emp.client.core.nativemodel.baseui;

import android.net.Uri;
import android.widget.MediaController;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativeAbility.myvideo.VideoPlayer;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.Tools;

/**
 * 视频（模型名NativeVideo）：VideoPlayer带系统播放控制条。src为http/rtsp地址或本地路径（sd://、file://、/res路径），
 * play/pause/stop。播放器登记在页面的functions "videoPlayer"，页面横竖屏切换时全屏/恢复
 */
public class NativeVIPNativeVideo extends BaseWidgetModel {

	private static final long serialVersionUID = 1L;
	private VideoPlayer player;

	public NativeVIPNativeVideo(BaseActivity context) {
		super(context);
		this.setType("emp-video");
	}

	@Override
	public void creatUi() {
		player = new VideoPlayer(context);
		player.setMediaController(new MediaController(context));
		setNativeWidget(player);
		context.getFunctions().put("videoPlayer", player);
	}

	@Override
	public void render() {
		super.render();
		setValue(getProperty("src"));
	}

	/** 设置视频地址 */
	@Override
	public void setValue(String src) {
		if (Tools.isStrEmpty(src)) {
			return;
		}
		super.setValue(src);
		if (src.startsWith("http") || src.startsWith("rtsp")) {
			player.setVideoURI(Uri.parse(src));
		} else {
			player.setVideoPath(ResourceManager.getResourcePathFromInstallRoot(src));
		}
	}

	public void setSrc(String src) {
		setValue(src);
	}

	public void play() {
		player.start();
	}

	public void pause() {
		player.pause();
	}

	/** 停止并回到开头 */
	public void stop() {
		player.pause();
		player.seekTo(0);
	}
}
