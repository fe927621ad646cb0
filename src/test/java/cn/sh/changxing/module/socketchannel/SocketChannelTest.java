/*
 * Runs a SocketChannel against the push server of TspTestBase's TSP server. SocketChannelManage is
 * started in open and stopped after each test. open logs on, creates the channel with
 * ShortArgument's one-second timings and waits until a first push arrives, so every test starts on
 * a live connection. Pushes land in received and each send's outcome lands in results as text, so
 * the tests poll both queues with a 15 s limit and compare strings.
 */
package cn.sh.changxing.module.socketchannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.res.Resources;

import cn.sh.changxing.ct.zna.mobile.R;
import cn.sh.changxing.ct.zna.mobile.TspTestBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SocketChannelTest extends TspTestBase {
	private final SocketChannelManage manage = new SocketChannelManage();
	private final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
	private String token;
	private final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
	/**
	 * Each callback adds one line (done with the code, the exception, time out or cancelled), so a
	 * test sees exactly which outcome a send had.
	 */
	private final ISocketChannelMessageSendCallback callback = new ISocketChannelMessageSendCallback() {
		public void onDone(SocketChannelResultCode code) {
			results.add("done " + code);
		}

		public void onException(IOException e) {
			results.add("exception " + e);
		}

		public void onTimeOut() {
			results.add("time out");
		}

		public void onCancelled() {
			results.add("cancelled");
		}
	};

	/** 1 s periods; a connection is reset after 2 unanswered heartbeats. */
	private static class ShortArgument extends SocketChannelArgument {
		ShortArgument() {
			aliveCheckPeriod = 1;
			aliveCheckRepeat = 2;
			daemonRetryPeriod = 1;
			messageSentTimeOut = 1;
		}
	}

	/** Opens a channel for account test and waits until a push comes through it. */
	private SocketChannelAdapt open() throws InterruptedException {
		token = logon("test");
		Resources res = RuntimeEnvironment.getApplication().getResources();
		manage.start();
		SocketChannelAdapt adapt = manage.create(new SocketChannel(
				res.getString(R.string.url_tsp_local) + res.getString(R.string.url_message_channel), token,
				res.getString(R.string.url_message_channel_appid), res.getString(R.string.url_message_channel_secret),
				res.getString(R.string.url_message_channel_encode)), new ShortArgument());
		// Every pushed message is added to received; the queue lets the test block in poll until
		// the message arrives.
		adapt.setSocketMessageReceiveCallback(received::add);
		server.getPushServer().push(token, "first");
		// poll returns null after 15 s, so a channel that never connects fails here.
		assertEquals("first", received.poll(15, TimeUnit.SECONDS));
		return adapt;
	}

	@After
	public void stopChannels() {
		// Runs after every test, including failed ones, so a channel from one test does not keep
		// running into the next.
		manage.stop();
	}

	@Test
	public void unansweredHeartbeatsRebuildTheConnection() throws Exception {
		SocketChannelAdapt adapt = open();
		// socket is read straight from the adapt; the test relies on a reconnect replacing it with
		// a new Socket object.
		Socket first = adapt.socket;
		assertNotNull(first);
		server.getPushServer().setAnswerHeartbeats(false);
		waitFor("the connection reset", first::isClosed);
		// Sent while offline: it waits for the new connection instead of failing on the old one.
		adapt.sendMessage("offline", callback);
		server.getPushServer().setAnswerHeartbeats(true);
		// Excludes both null, seen while reconnecting, and the old object, so this waits for a
		// distinct new socket.
		waitFor("a new connection", () -> adapt.socket != null && adapt.socket != first);
		server.getPushServer().push(token, "second");
		assertEquals("second", received.poll(15, TimeUnit.SECONDS));
		// The offline send is reported as done only after the reconnect, as the first entry in
		// results.
		assertEquals("done SUCCESS", results.poll(15, TimeUnit.SECONDS));
	}

	@Test
	public void sendReportsDoneOrTimeOut() throws Exception {
		SocketChannelAdapt adapt = open();
		adapt.sendMessage("answered", callback);
		assertEquals("done SUCCESS", results.poll(15, TimeUnit.SECONDS));
		// From here on the push server takes messages without answering, so the send can only end
		// through the 1 s messageSentTimeOut.
		server.getPushServer().setAnswerMessages(false);
		adapt.sendMessage("unanswered", callback);
		assertEquals("time out", results.poll(15, TimeUnit.SECONDS));
	}
}
