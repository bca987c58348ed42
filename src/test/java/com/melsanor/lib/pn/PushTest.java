/*
 * Runs the push demo's XMPP client against a local Prosody server on port 5222. The server is
 * started from stubs/prosody unless its pid file exists and the port answers. Before each test the
 * static XmppManager is cleared by reflection and the demo is set up. The service it asked for is
 * then created from that start intent, and the test waits for the register and login callbacks.
 * After each test the manager's connection is disconnected. The tests cover TLS registration and
 * the relogin after a second login takes the same resource, pushes shown as a dialog, text and a
 * file reaching another client of the account, and what is let go once the demo and the service
 * end.
 */
package com.melsanor.lib.pn;

import static com.gartezo.xiyike.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import com.melsanor.lib.demo.PushUseDemoActivity;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import push.PushSender;

/** The push demo against Prosody (stubs/prosody, started here when it is not running). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushTest.AndroidTrustStore.class)
public class PushTest {

	/**
	 * As on Android, where java.home is /system and holds no JKS trust store: Smack then skips the root
	 * check, so the server's self-signed certificate is taken.
	 */
	@Implements(ConnectionConfiguration.class)
	public static class AndroidTrustStore {
		@Implementation
		protected String getTruststorePath() {
			return "/system/lib/security/cacerts";
		}
	}

	private ActivityController<PushUseDemoActivity> demoController;
	private ServiceController<NotificationService> serviceController;
	private PushUseDemoActivity demo;
	private SharedPreferences sp;
	private XmppManager manager;
	/**
	 * Callbacks append to this while the test thread polls it, and StringBuffer synchronizes each
	 * call.
	 */
	private final StringBuffer results = new StringBuffer();

	@BeforeClass
	public static void prosody() throws Exception {
		// A running server is reused only when both the pid file and the listening port are there.
		if (!(new File("target/prosody/prosody.pid").exists() && listening())) {
			Process p = new ProcessBuilder("stubs/prosody/start").redirectErrorStream(true)
					.redirectOutput(new File("target/prosody.log")).start();
			// The started server's output goes to target/prosody.log, and the server is destroyed
			// when the JVM exits.
			Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
			// At most 100 polls of 100 ms, about 10 seconds, before the assertion gives up.
			for (int i = 0; i < 100 && !listening(); i++) {
				Thread.sleep(100);
			}
			assertTrue("Prosody did not start, see target/prosody.log", listening());
		}
	}

	private static boolean listening() {
		// Any server accepting a TCP connection on localhost:5222 counts. try-with-resources
		// closes the probe socket at once.
		try (Socket s = new Socket("localhost", 5222)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Before
	public void startDemo() throws Exception {
		// a new process for each test: no XmppManager left from the last one
		Field f = XmppManager.class.getDeclaredField("manager");
		f.setAccessible(true);
		// Setting the static "manager" field to null makes getInitialize below build a fresh
		// manager for this test's service.
		f.set(null, null);

		demoController = Robolectric.buildActivity(PushUseDemoActivity.class).setup();
		demo = demoController.get();
		// The listener is set before the service is created, so it hears this startup's register
		// and login results.
		XmppManager.setXmppRegisterListener(new XmppRegisterListener() {
			public void registerResult(boolean success) {
				results.append("registered " + success + ", ");
			}

			public void loginResult(boolean success) {
				results.append("logged in " + success);
			}
		});
		// Robolectric only records the startService intent from the demo. The test builds the
		// service from that intent and calls create itself.
		serviceController = Robolectric.buildService(NotificationService.class,
				shadowOf(demo.getApplication()).getNextStartedService()).create();
		NotificationService service = serviceController.get();
		sp = XmppManager.getXmppShared(demo);
		manager = XmppManager.getInitialize(service);
		// A failed login also ends this wait. The first test then checks that both results were
		// true.
		await(() -> results.indexOf("logged in") >= 0);
	}

	@After
	public void stop() {
		// Closes the connection this test's startup opened before the next test builds a new one.
		manager.getConnection().disconnect();
	}

	private static XMPPConnection client(String user, String password, String resource) throws XMPPException {
		ConnectionConfiguration config = new ConnectionConfiguration("localhost", 5222);
		// With SASL off, Smack logs in with non-SASL authentication.
		config.setSASLAuthenticationEnabled(false);
		// With reconnection off, a connection that the server closes stays closed, which the first
		// test relies on.
		config.setReconnectionAllowed(false);
		XMPPConnection c = new XMPPConnection(config);
		c.connect();
		c.login(user, password, resource);
		return c;
	}

	@Test
	public void demoStartsThePushServiceWhichRegistersOverTlsThenLogsInAndFollowsTheConnection() throws Exception {
		assertEquals("localhost", sp.getString("XMPP_HOST", null));
		assertEquals("registered true, logged in true", results.toString());
		assertTrue(sp.getBoolean("XMPP_REGISTER", false));
		String user = sp.getString("XMPP_USERNAME", null);
		Connection first = manager.getConnection();
		// isSecureConnection is true only once TLS was negotiated on this connection.
		assertTrue(first.isSecureConnection());
		// The full address: the generated user at localhost, on the AndroidpnClient resource.
		assertEquals(user + "@localhost/AndroidpnClient", first.getUser());

		// another login on the same resource closes this connection with an error: the listener logs in again
		XMPPConnection other = client(user, sp.getString("XMPP_PASSWORD", null), "AndroidpnClient");
		// The listener replaces the connection with a new authenticated one, so its identity
		// changes.
		await(() -> manager.getConnection() != first && manager.getConnection().isAuthenticated());
		assertFalse(first.isConnected());
		// The relogin takes the resource back in turn. With reconnection off, the second client
		// stays disconnected.
		await(() -> !other.isConnected());
	}

	@Test
	public void pushFromTheSenderShowsOnTheDemoScreen() throws Exception {
		// The angle brackets check that the text survives XML escaping on its way to the dialog.
		PushSender.send("localhost", sp.getString("XMPP_USERNAME", null), "衣服已送达 <请查收>");
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("衣服已送达 <请查收>", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void textAndFileReachTheUsersOtherClient() throws Exception {
		// The same account logs in again on the resource Smack, so it does not collide with
		// AndroidpnClient.
		XMPPConnection other = client(sp.getString("XMPP_USERNAME", null), sp.getString("XMPP_PASSWORD", null), "Smack");
		BlockingQueue<String> texts = new LinkedBlockingQueue<>();
		// Only chat messages are queued, each by its body text.
		other.addPacketListener(p -> texts.add(((Message) p).getBody()), new MessageTypeFilter(Message.Type.chat));
		File received = File.createTempFile("received", ".txt");
		AtomicReference<IncomingFileTransfer> in = new AtomicReference<>();
		// The transfer is stored before receiving, so the await below can poll isDone on it.
		// XMPPException is rethrown unchecked because the listener cannot throw it.
		new FileTransferManager(other).addFileTransferListener(request -> {
			try {
				in.set(request.accept());
				in.get().recieveFile(received);
			} catch (XMPPException e) {
				throw new IllegalStateException(e);
			}
		});

		manager.sendText("明天上午来取衣服");
		// poll waits up to 10 seconds and gives null on timeout, which fails the comparison.
		assertEquals("明天上午来取衣服", texts.poll(10, TimeUnit.SECONDS));

		File file = File.createTempFile("order", ".txt");
		Files.writeString(file.toPath(), "订单 20140501: 衬衫 2 件");
		manager.sendFile(file);
		await(() -> in.get() != null && in.get().isDone());
		// The received file must match the sent text exactly, Chinese characters included.
		assertEquals("订单 20140501: 衬衫 2 件", Files.readString(received.toPath()));
		other.disconnect();
	}

	@Test
	public void theClosedDemoAndTheStoppedServiceLetGoOfTheScreenAndTheConnection() throws Exception {
		AtomicBoolean arrived = new AtomicBoolean();
		// The receiver is registered on the application, so it outlives the demo and shows that
		// RECEIVE_ACTION is still broadcast for a push.
		demo.getApplication().registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				arrived.set(true);
			}
		}, new IntentFilter(XmppReceiver.RECEIVE_ACTION));
		// The demo goes through pause, stop and destroy before the push is sent.
		demoController.pause().stop().destroy();
		PushSender.send("localhost", sp.getString("XMPP_USERNAME", null), "衣服已送达");
		await(arrived::get);
		// The broadcast arrived, yet no dialog was shown, so the destroyed demo is no longer
		// attached to the screen.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		serviceController.destroy();
		// Destroying the service closes the manager's connection.
		assertFalse(manager.getConnection().isConnected());
		// Destroying the service also drops the static manager, so getInitialize builds a
		// different one.
		assertNotSame(manager, XmppManager.getInitialize(demo.getApplication()));
	}
}
