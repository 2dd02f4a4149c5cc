package com.peldelia.emp.client.core.component.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.wxapi.WXEntryActivity;
import com.peldelia.emp.client.core.wxapi.WXPayEntryActivity;
import com.peldelia.emp.client.manager.ResourceManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class BridgeJobsTest {

	@Test
	public void fileBridgeWritesReadsCopiesOpensAndDeletesUnderTheInstallRoot() {
		// f shows success and either the data or the error message, and p.eval returns the shown
		// values joined by "|".
		ProbePage p = new ProbePage("function f(m, v) { var r = JSON.parse(br('empFileBridge', m, v)); show(r.success + ':' + (r.data || r.errMsg || '')); }");
		assertEquals("true:|true:hello|true:|true:hello",
				p.eval("f('writeFile', {filePath : 'download/a.txt', content : 'hello'});"
						+ "f('readFile', {filePath : 'download/a.txt'});"
						+ "f('copyFile', {srcFile : 'download/a.txt', destFile : 'download/b.txt'});"
						+ "f('readFile', {filePath : 'download/b.txt'});"));
		// Relative file paths resolve under the install root.
		assertTrue(new File(ResourceManager.getInstallRootPath() + "download/b.txt").isFile());
		// the viewer gets a content:// address it may read (a file:// one is refused from API 24)
		assertEquals("{\"success\":true}", p.activity().getEmpBridge().fireBridgeMethod("empFileBridge",
				"{method : 'openFile', value : {filePath : 'download/b.txt'}}"));
		Intent view = shadowOf(p.activity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("content", view.getData().getScheme());
		assertEquals("text/plain", view.getType());
		// The read grant lets the viewer open the content address.
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// After the delete, the read reports a missing file, and a path that climbs out with ".."
		// is refused as invalid.
		assertTrue(p.eval("f('deleteFile', {filePath : 'download/b.txt'}); f('readFile', {filePath : 'download/b.txt'});"
				+ "f('readFile', {filePath : '../x/a.txt'});")
				.endsWith("|true:|false:读取文件出错，文件不存在！|false:文件路径无效"));
		// without content an empty file is written
		assertTrue(p.eval("f('writeFile', {filePath : 'download/e.txt'});").endsWith("|true:"));
		assertTrue(new File(ResourceManager.getInstallRootPath() + "download/e.txt").isFile());
	}

	@Test
	public void baseCapacityResultsReachThePageEvents() throws Exception {
		ProbePage p = new ProbePage("on('pic', function(a) { show('pic ' + a); });"
				+ "on('failureStartCamera', function(a) { show('cancel ' + a); });"
				+ "on('BarCodeScanner', function(a) { show('scan ' + a); });"
				+ "on('many', function(a) { show('many ' + JSON.stringify(a)); });"
				+ "on('card', function(a) { show('card ' + a); });");
		BaseActivity page = p.activity();
		String sd = ResourceManager.getSdcarDir();

		p.eval("br('baseCapacityBridge', 'startCamera', {id : 'pic'});");
		IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
		p.eval("br('baseCapacityBridge', 'startCamera', {id : 'pic'});");
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		String[] shown = p.out(100).split("\\|");
		assertTrue(shown[0], shown[0].matches("pic sd://mobile/temp/[-0-9a-f]+\\.jpg"));
		assertEquals("cancel 拍照失败", shown[1]);

		p.eval("br('baseCapacityBridge', 'selectPhoto', {id : 'pic', pwidth : '0'});");
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(sd + "DCIM/a.jpg"))));
		p.eval("br('baseCapacityBridge', 'startBarCodeScanner');");
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("twocode", "hello"));
		p.eval("br('baseCapacityBridge', 'selectImages', {id : 'many', maxNumber : 2});");
		// The selection answers with result code 1024 and the paths as an array extra; the page
		// receives them under path.
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, 1024,
				new Intent().putExtra("selectedImages", new String[] { "/x/1.jpg" }));
		shown = p.out(100).split("\\|");
		assertEquals("pic sd://DCIM/a.jpg", shown[2]);
		assertEquals("scan hello", shown[3]);
		assertEquals("many {\"path\":[\"/x/1.jpg\"]}", shown[4]);

		// the ID card activity takes the photo with the camera and answers 17
		p.eval("br('baseCapacityBridge', 'takeIDCardPhoto', {id : 'card'});");
		// The ID card activity runs on top and starts its own camera; its result finishes it, and
		// its result code is handed back to the page.
		Activity card = p.pages.top();
		IntentForResult cardCamera = shadowOf(card).getNextStartedActivityForResult();
		shadowOf(card).receiveResult(cardCamera.intent, Activity.RESULT_OK, null);
		assertTrue(card.isFinishing());
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, shadowOf(card).getResultCode(), null);
		assertTrue(p.out(100).matches(".*\\|card sd://mobile/temp/[-0-9a-f]+\\.jpg"));
	}

	@Test
	public void downloadsSaveTheServersFileAndTellThePage() throws Exception {
		TestServer server = new TestServer().reply("/f.txt", "file body");
		ProbePage p = new ProbePage("");
		p.eval("Emp.DownLoadManager.downLoad('" + server.url("/f.txt") + "', 'f.txt', {onSuccess : function(n) { show('got ' + n); },"
				+ " onFailure : function(m, c) { show('failed ' + c + ' ' + m); }});"
				+ "Emp.DownLoadManager.downLoad('" + server.url("/none") + "', 'n.txt', {onFailure : function(m, c) { show('failed ' + c); }});");
		// Waits up to 40 × 50 ms for both outcomes. The two downloads finish in either order,
		// hence the set comparison.
		for (int i = 0; i < 40 && p.out().split("\\|").length < 2; i++) {
			p.out(50);
		}
		assertEquals(new HashSet<String>(Arrays.asList("got f.txt", "failed 404")), new HashSet<String>(Arrays.asList(p.out().split("\\|"))));
		assertEquals("file body", new String(Files.readAllBytes(new File(ResourceManager.getDownLoadDir() + "f.txt").toPath()), "UTF-8"));
		server.server.stop(0);
	}

	@Test
	public void broadcastBridgeHandsTheExtrasToThePage() {
		ProbePage p = new ProbePage("on('got', function(e) { show(e.city + ' ' + e.n); });");
		p.eval("br('broadcastBridge', 'register', {action : 'test.weather', funcId : 'got'});");
		p.activity().sendBroadcast(new Intent("test.weather").putExtra("city", "Oslo").putExtra("n", 3));
		assertEquals("Oslo 3", p.out(100));
	}

	@Test
	public void weChatShareLoginAndPayAnswerThroughTheEntryActivities() {
		ProbePage p = new ProbePage("on('onWebchatResponse', function(c, m) { show('share ' + c + ' ' + m); });"
				+ "on('onWXOauthNewResponseSuccess', function(c) { show('code ' + c); });"
				+ "on('onWebPayResponsefailure', function(c, m) { show('fail ' + c + ' ' + m); });");
		// Without WeChat installed, the check answers failure with a message.
		assertEquals("没有安装微信", p.eval("show(JSON.parse(br('wxOAuthBridge', 'isWeixinAvilible')).errMsg);"));

		p.eval("br('wxOAuthBridge', 'oauthNew');");
		SendAuth.Resp auth = new SendAuth.Resp();
		auth.code = "c1";
		// oauthNew success reaches onWXOauthNewResponseSuccess. The oauth cancel and the pay
		// cancel both reach onWebPayResponsefailure: the first with a message and an empty second
		// argument, the second with code -2 and errStr.
		answer(WXEntryActivity.class, auth);
		p.eval("br('wxOAuthBridge', 'oauth');");
		auth = new SendAuth.Resp();
		auth.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		answer(WXEntryActivity.class, auth);
		p.eval("br('wxPayshareBridge', 'pay', {appId : 'a', prepayId : 'p'});");
		PayResp pay = new PayResp();
		pay.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		pay.errStr = "cancelled";
		answer(WXPayEntryActivity.class, pay);
		assertEquals("没有安装微信|code c1|fail 用户取消授权 |fail -2 cancelled", p.out(100));

		p.eval("br('shareBridge', 'share', {type : 0, content : 'hi', scene : 'timeline'});");
		SendMessageToWX.Resp share = new SendMessageToWX.Resp();
		share.errStr = "ok";
		answer(WXEntryActivity.class, share);
		assertTrue(p.out(100), p.out().endsWith("|share 0 ok"));
	}

	@Test
	public void aShareWithoutItsImageFailsAndKeptBridgesAnswerEachCallOnce() throws Exception {
		ProbePage p = new ProbePage("on('onWebchatResponse', function(c, m) { show('share ' + c + ' ' + m); });"
				+ "on('onWebPayResponsefailure', function(c, m) { show('fail ' + c + ' ' + m); });"
				+ "on('onWXOauthNewResponseSuccess', function(c) { show('code ' + c); });");
		TestServer server = new TestServer();
		// The server has no reply for the image and is stopped, so the share fails with -3 before
		// anything is sent.
		p.eval("br('shareBridge', 'share', {type : 2, url : 'http://x/', image : '" + server.url("/none.png") + "'});");
		server.server.stop(0);
		SendMessageToWX.Resp share = new SendMessageToWX.Resp();
		share.errStr = "ok";
		p.eval("br('shareBridge', 'share', {type : 0, content : 'hi'});");
		answer(WXEntryActivity.class, share);
		assertEquals("share -3 图片获取失败|share 0 ok", p.out(100));

		ShareBridge sb = new ShareBridge(p.activity());
		WXPayBridge pay = new WXPayBridge(p.activity());
		PayResp cancel = new PayResp();
		cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		cancel.errStr = "c";
		// Each round sends one share and one pay. Each answer reaches the page once, so a bridge
		// kept from an earlier call does not repeat it.
		for (int i = 0; i < 2; i++) {
			sb.share(JSONObject.parseObject("{type : 0, content : 'hi'}"));
			answer(WXEntryActivity.class, share);
			p.out(50);
			pay.pay(new JSONObject());
			answer(WXPayEntryActivity.class, cancel);
			p.out(50);
		}
		WXOAuthBridge auth = new WXOAuthBridge(p.activity());
		// Two oauthNew calls with one answer give a single code event.
		auth.oauthNew();
		auth.oauthNew();
		SendAuth.Resp code = new SendAuth.Resp();
		code.code = "c1";
		answer(WXEntryActivity.class, code);
		assertEquals("share -3 图片获取失败|share 0 ok|share 0 ok|fail -2 c|share 0 ok|fail -2 c|code c1", p.out(100));
	}

	/** WeChat answers through the app's entry activity. */
	private static void answer(Class<? extends Activity> entry, BaseResp resp) {
		// Only created, not resumed; the response is handed straight to onResp.
		Activity a = Robolectric.buildActivity(entry).create().get();
		if (a instanceof WXEntryActivity) {
			((WXEntryActivity) a).onResp(resp);
		} else {
			((WXPayEntryActivity) a).onResp(resp);
		}
	}

	@Test
	public void qqAndWeiboAnswerNotInstalledAndLoginFailure() {
		ProbePage p = new ProbePage("on('onQQLoginResponsefailure', function(m) { show('qq ' + m); });"
				+ "on('onQQLoginNewResponseSuccess', function(m) { show('qq new ' + m); });"
				+ "on('onSinaLoginResponsefailure', function(m) { show('weibo ' + m); });");
		assertEquals("没有安装QQ|没有安装微博",
				p.eval("show(JSON.parse(br('qqOAuthBridge', 'isQQAvilible')).errMsg);"
						+ "show(JSON.parse(br('sinaOAuthBridge', 'isSinaWeiboAvilible')).errMsg);"));
		// Without QQ or Weibo installed, each login call ends in its failure event; shown[0] and
		// shown[1] are the install checks.
		p.eval("br('qqOAuthBridge', 'oauth'); br('qqOAuthBridge', 'oauthNew'); br('sinaOAuthBridge', 'oauth');");
		String[] shown = p.out(100).split("\\|");
		assertEquals("qq 登录失败", shown[2]);
		assertEquals("qq 登录失败", shown[3]);
		assertTrue(shown[4], shown[4].startsWith("weibo "));
	}
}
