/*
 * Two tests check push messaging against servers started locally. In the first, a probe page
 * drives MsgModel: register and fetch post to a TestServer, the fetched records are stored, then
 * they are queried, deleted and configured from the script, and a failed reply reaches the page's
 * onFailure. In the second, a mosquitto broker runs on a free port and PushService starts from the
 * intent the app recorded. A record is then published to the device's token topic, and the page's
 * onMsgReceive and a stored row are expected.
 */
package com.peldelia.emp.client.core.component.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.peldelia.emp.client.core.component.bridge.ProbePage;
import com.peldelia.emp.client.core.component.bridge.TestServer;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.config.ClientConfig;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push: MsgModel against the app server on 127.0.0.1, and PushService over MQTT to a mosquitto started here. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private static final String MSG = "com.peldelia.emp.client.core.component.msg.MsgModel";

	/**
	 * Builds one message record as JSON with every field a string; the alert is "a" plus the id,
	 * so record(9, "news", "hello") carries alert "a9", which the second test reads back as
	 * alertMsg.
	 */
	private static String record(int seqId, String type, String body) {
		return "{\"seqId\":\"" + seqId + "\",\"type\":\"" + type + "\",\"alert\":\"a" + seqId + "\",\"body\":\"" + body
				+ "\",\"msgTime\":\"2030-01-01 10:00\"}";
	}

	/**
	 * Gives the page msg(m, v) to call MsgModel methods and ev(id) to register callbacks under
	 * Emp.events keys such as "regonSuccess"; the app server port is pointed at the test server
	 * before any message call sends a request.
	 */
	private static ProbePage page(TestServer server) {
		ProbePage p = new ProbePage("function msg(m, v) { return Emp.fireMsgMethod('" + MSG + "', m, v); }"
				+ "function ev(id) { Emp.events[id + 'onSuccess'] = {Function : function(r) { show(id + ' ' + r); }};"
				+ " Emp.events[id + 'onFailure'] = {Function : function(c, m) { show(id + ' failed ' + c + ' ' + m); }}; }");
		ConfigManager.getClientConfig().setAppServerPort(String.valueOf(server.port()));
		return p;
	}

	@Test
	public void msgModelRegistersFetchesStoresAndQueriesMessages() throws Exception {
		TestServer server = new TestServer().reply("/mobile/pushRegister", "{\"success\":true,\"total\":2,\"maxSeqId\":\"7\","
				+ "\"record\":[" + record(6, "news", "b6") + "," + record(7, "mail", "b7") + "]}");
		ProbePage p = page(server);
		p.eval("ev('reg'); msg('register', {id : 'reg'});");
		// The server records each request as method and path followed by '|' fields; the body is
		// URL-encoded, so it is decoded before the JSON inside is matched.
		String request = URLDecoder.decode(server.requests.poll(5, TimeUnit.SECONDS), "UTF-8");
		assertTrue(request, request.startsWith("POST /mobile/pushRegister|") && request.contains("\"funcId\":\"register\"")
				&& request.contains("\"platform\":\"2\"") && request.contains("\"tokenId\":\"" + MsgUtil.getTokenId(p.activity()) + "\""));

		for (int i = 0; i < 100 && p.out().isEmpty(); i++) {
			p.out(50);
		}
		p.eval("ev('get'); msg('getNewMessageList', {id : 'get'});");
		assertTrue(URLDecoder.decode(server.requests.poll(5, TimeUnit.SECONDS), "UTF-8").contains("\"funcId\":\"getNewMessageList\""));
		// The stored sequence id is taken from the reply's maxSeqId.
		assertEquals("7", ConfigManager.getClientConfig().getSeqId());
		String[] shown = p.out(300).split("\\|");
		assertTrue(shown[0], shown[0].startsWith("reg {") && shown[0].contains("\"success\":true"));
		assertTrue(shown[1], shown[1].startsWith("get [{") && shown[1].contains("\"b7\""));

		p.eval("show(JSON.parse(msg('queryByType', {type : 'mail'})).length); show(JSON.parse(msg('queryAllMsg')).length);"
				+ "msg('deleteMsg', {seqId : '6'}); show(JSON.parse(msg('queryAllMsg')).length);"
				+ "msg('insertMsgConfg', {appId : 'portal', url : '/news.html', msgType : 'news'});"
				+ "show(JSON.parse(msg('findAllMsgConfig', {appId : 'portal'}))[0].url);");
		// Only the reg and get lines come before this eval's output, and the get line ends with
		// its record array, so the text after the first "]|" holds the four new values: one mail
		// record, two in all, one after deleting 6, and the saved URL.
		assertEquals("1|2|1|/news.html", p.out().substring(p.out().indexOf("]|") + 2));

		// Subscribe also posts to /mobile/pushRegister, so swapping in a failing reply sends its
		// errCode and errMsg to ev's onFailure.
		server.reply("/mobile/pushRegister", "{\"success\":false,\"errCode\":\"E1\",\"errMsg\":\"no\"}");
		p.eval("ev('sub'); msg('subscribe', {id : 'sub', topic : 't'});");
		server.requests.poll(5, TimeUnit.SECONDS);
		assertTrue(p.out(300).endsWith("|sub failed E1 no"));
		server.server.stop(0);
	}

	@Test
	public void pushServiceReceivesOverMqttStoresAndTellsThePage() throws Exception {
		int port;
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		Process broker = new ProcessBuilder("/usr/sbin/mosquitto", "-p", String.valueOf(port)).redirectErrorStream(true).start();
		TestServer server = new TestServer().reply("/mobile/pushRegister", "{\"success\":true,\"total\":0}");
		try {
			// Polls for up to five seconds, until the broker accepts connections.
			for (int i = 0; i < 100 && !listening(port); i++) {
				Thread.sleep(50);
			}
			ProbePage p = page(server);
			p.eval("Emp.page.addEvent('onMsgReceive', function(type, args) { show(type + ' ' + args); });");
			ClientConfig config = ConfigManager.getClientConfig();
			// Address and port are set before the service is created below, so its connection goes
			// to the local broker.
			config.setMessageServerAddress("127.0.0.1");
			config.setMessageServerPort(String.valueOf(port));
			// the start asked for the push service; the system runs it
			Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertEquals(PushService.class.getName(), start.getComponent().getClassName());
			Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);
			// once connected it fetches what came while it was away
			assertTrue(String.valueOf(server.requests.poll(10, TimeUnit.SECONDS)).contains("getNewMessageList"));

			MqttClient sender = new MqttClient("tcp://127.0.0.1:" + port, "test-sender", new MemoryPersistence());
			sender.connect();
			// The topic is the token id; QoS 1, not retained.
			sender.publish(MsgUtil.getTokenId(p.activity()), record(9, "news", "hello").getBytes("UTF-8"), 1, false);
			sender.disconnect();
			for (int i = 0; i < 100 && p.out().isEmpty(); i++) {
				p.out(50);
			}
			assertEquals("news hello", p.out());
			// The eval returns everything shown so far joined by '|', so index 1 is the stored
			// alert, after the received "news hello".
			assertEquals("a9", p.eval("show(JSON.parse(Emp.fireMsgMethod('" + MSG + "', 'queryBySeqId', {seqId : '9'}))[0].alertMsg);")
					.split("\\|")[1]);
		} finally {
			// Stopping both in finally keeps a failed assertion from leaving them running.
			broker.destroy();
			server.server.stop(0);
		}
	}

	private static boolean listening(int port) {
		try {
			new Socket("127.0.0.1", port).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
