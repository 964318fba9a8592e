/*
 * Drives the platform's version check, maintenance screen, install-referrer receiver and crash
 * handler through Robolectric against a StandInServer whose ServerState fields each test sets
 * before calling into the engine. setUp starts the server and a bare Activity for each test.
 * Outcomes are then read three ways: the init codes queued in initResults, the pings the server
 * records per route, and the dialogs, services and activities the shadows capture. Loss of network
 * is simulated by clearing the active NetworkInfo on a context's ConnectivityManager, and tearDown
 * restores it and clears the server's update and maintenance fields.
 */
package com.garnetix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.Screens;
import com.garnetix.WaitFor;
import com.garnetix.engine.controller.EngineController;
import com.garnetix.service.DownloadService;
import com.garnetix.standin.ServerState;
import com.garnetix.standin.StandInServer;
import com.garnetix.ui.ExceptionActivity;
import com.garnetix.ui.SystemMaintenanceActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Version check (S2), maintenance (S3), install referrer (S19) and crash capture (S20) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EngineServicesTest {
	/**
	 * Holds the codes GarnetixPlatform.init reports, in call order. initResult takes one per call,
	 * so a code left unread would be taken by the next initResult instead.
	 */
	private final BlockingQueue<Integer> initResults = new LinkedBlockingQueue<>();
	private Application app;
	private Activity activity;
	private ServerState server;
	/**
	 * The active network as it was at setup, kept so setOnline can put it back after having set
	 * null.
	 */
	private NetworkInfo network;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		server = StandInServer.start(GarnetixRunConfig.initFromXML(app).getAppKey()).state();
		network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	@After
	public void tearDown() {
		// Clears the update offer and maintenance text the tests here set, so a later init on this
		// server state finds neither.
		server.update = null;
		server.maintenance = null;
		// Both contexts are reset because a test may take either one offline, and setOnline only
		// touches the ConnectivityManager of the context it is given.
		setOnline(app, true);
		setOnline(activity, true);
	}

	private void setOnline(Context context, boolean online) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active NetworkInfo is how the shadowed ConnectivityManager reports no connection.
		shadowOf(manager).setActiveNetworkInfo(online ? network : null);
	}

	/** GarnetixPlatform.init(Context, callback) with the shipped config, which checks the version. */
	private void initPlatform() {
		GarnetixPlatform.init(activity, initResults::add);
	}

	private AlertDialog nextDialog(AlertDialog previous) throws Exception {
		// Compares by identity. With null, any dialog ends the wait; with the dialog last shown,
		// only a newer one does.
		WaitFor.until("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != previous);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private int initResult() throws Exception {
		// Runs the work queued on the main looper first, such as dialog button handlers, so init
		// can finish and call back. If no code arrives within 30 seconds, poll returns null, and
		// unboxing it into the int return throws NullPointerException.
		shadowOf(Looper.getMainLooper()).idle();
		return initResults.poll(30, TimeUnit.SECONDS);
	}

	private Map<String, String> ping(String route, String key, String value) {
		// Returns the first ping on the route whose value at key contains value as a substring, or
		// null when none does. Callers therefore match on part of a field, not the whole.
		for (Map<String, String> ping : server.pings(route)) {
			if (ping.get(key) != null && ping.get(key).contains(value)) {
				return ping;
			}
		}
		return null;
	}

	@Test
	public void versionCheckEndsInitOnEveryPathAndTheUpdateButtonDownloads() throws Exception {
		// With server.update still null the check finds nothing newer, so init ends with 0 and
		// shows no dialog.
		initPlatform();
		assertEquals(0, initResult());
		assertNull("no dialog when up to date", ShadowAlertDialog.getLatestAlertDialog());

		// These five fields are the ones later expected, unchanged, as string extras on the
		// DownloadService intent.
		JSONObject update = new JSONObject().put("download_url", "https://api.garnetix.test/download/game-2.0.apk")
				.put("size", "300").put("version_name", "2.0").put("version_code", "2").put("description", "New levels");
		server.update = update;
		// offline: the failure dialog, not the update offer, and init ends with -1
		setOnline(activity, false);
		initPlatform();
		AlertDialog dialog = nextDialog(null);
		assertEquals(activity.getString(R.string.garnetix_checkverison_faile_mesage), shadowOf(dialog).getMessage());
		// Pressing the failure dialog's positive button is what lets init call back with -1.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(-1, initResult());
		setOnline(activity, true);

		initPlatform();
		// Passing the failure dialog makes the wait hold until the update offer replaces it.
		dialog = nextDialog(dialog);
		assertEquals(activity.getString(R.string.garnetix_checkverison_check_message), shadowOf(dialog).getMessage());
		// Declining the update still ends init with 0, and no download service is started.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(0, initResult());
		assertNull(shadowOf(app).getNextStartedService());

		initPlatform();
		dialog = nextDialog(dialog);
		// Accepting starts DownloadService and still ends init with 0. The loop then checks that
		// each of the five update fields arrives as an extra of the same name.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(0, initResult());
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		for (String key : new String[] {"download_url", "size", "version_name", "version_code", "description"}) {
			assertEquals(key, update.getString(key), download.getStringExtra(key));
		}

		// Runs the download by calling onStartCommand directly on a service built with the same
		// intent.
		DownloadService service = Robolectric.buildService(DownloadService.class, download).create().get();
		service.onStartCommand(download, 0, 1);
		// The service runs in the foreground with a notification whose custom view is
		// garnetix_download_statusbar. Applying that view below reads the progress text it shows.
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals(R.layout.garnetix_download_statusbar, notification.contentView.getLayoutId());
		Intent install = Screens.started();
		// The file name matches the end of download_url, game-2.0.apk, under the external
		// Downloads directory. The install intent points at that file, whose length must equal the
		// whole payload the server serves for that path.
		File file = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/game-2.0.apk");
		assertEquals(Uri.fromFile(file), install.getData());
		assertEquals(ServerState.download("/download/game-2.0.apk").length(), file.length());
		View progress = notification.contentView.apply(app, null);
		String text = ((TextView) progress.findViewById(R.id.garnetix_download_progress_text)).getText().toString();
		// Only the end of the text is fixed: the total reads 0.29MB, while the amount before the
		// slash is not checked.
		assertTrue(text, text.endsWith("MB / 0.29MB"));

		// the system restarts a killed service with no intent: it stops
		DownloadService restarted = Robolectric.buildService(DownloadService.class).create().get();
		restarted.onStartCommand(null, 0, 1);
		assertTrue(shadowOf(restarted).isStoppedBySelf());

		// the connection drops in the middle of the file: nothing is offered for install
		try (ServerSocket dropping = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Port 0 lets the system pick a free loopback port, and a backlog of one is enough for
			// the single connection made here. This thread accepts it, reads request lines up to
			// the blank line that ends the headers, then answers.
			new Thread(() -> {
				try (Socket socket = dropping.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
					}
					// The chunk header 1000 is hexadecimal, so the reply promises 4096 bytes,
					// sends only the four of "part", and closes the socket when the try block
					// ends, cutting the body short.
					socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n1000\r\npart".getBytes());
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}).start();
			DownloadService dropped = Robolectric.buildService(DownloadService.class).create().get();
			// The URL is built from the listener's own address and port, so this request reaches
			// the dropping socket instead of the StandInServer.
			dropped.onStartCommand(new Intent(app, DownloadService.class).putExtra("download_url",
					"http://" + dropping.getInetAddress().getHostAddress() + ":" + dropping.getLocalPort() + "/game-2.1.apk"), 0, 1);
			// Stopping itself is the service's only sign that it gave up, and after it no install
			// screen may have been started.
			WaitFor.until("the stop", () -> shadowOf(dropped).isStoppedBySelf());
			assertNull(shadowOf(app).getNextStartedActivity());
		}
	}

	@Test
	public void maintenanceScreenShowsTheTextUntilARetryFindsItOverAndBackOffersTheExit() throws Exception {
		server.maintenance = "Back at 10:00";
		// Initialising the controller while the server reports maintenance starts
		// SystemMaintenanceActivity. Android requires FLAG_ACTIVITY_NEW_TASK when an activity is
		// started from a context that is not an activity.
		EngineController.init(GarnetixRunConfig.initFromXML(app));
		Intent started = Screens.started();
		assertEquals(SystemMaintenanceActivity.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// Built from the very intent the engine started, so the screen reads whatever extras the
		// engine put there.
		SystemMaintenanceActivity screen = Robolectric.buildActivity(SystemMaintenanceActivity.class, started).setup().get();
		TextView content = screen.findViewById(R.id.mainenance_textview);
		assertEquals("Back at 10:00", content.getText().toString());
		View retry = screen.findViewById(R.id.mainenance_btn);
		// Changing the text before the retry shows that the button asks the server again instead
		// of reusing the first answer. The screen stays open while maintenance goes on.
		server.maintenance = "Back at 11:00";
		retry.performClick();
		WaitFor.until("the new text", () -> content.getText().toString().equals("Back at 11:00"));
		assertTrue(!screen.isFinishing());
		// With maintenance cleared, the next retry finishes the screen.
		server.maintenance = null;
		retry.performClick();
		WaitFor.until("the finish", screen::isFinishing);

		screen = Robolectric.buildActivity(SystemMaintenanceActivity.class, started).setup().get();
		// The retry listener is kept so the last check can show that the back key replaced it.
		View.OnClickListener retryListener = shadowOf((View) screen.findViewById(R.id.mainenance_btn)).getOnClickListener();
		// The back key turns the screen into an exit prompt, swapping its title and text for the
		// exit strings.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(app.getString(R.string.garnetix_exit_game),
				((TextView) screen.findViewById(R.id.mainenance_tittle)).getText().toString());
		assertEquals(app.getString(R.string.garnetix_exit_game_content),
				((TextView) screen.findViewById(R.id.mainenance_textview)).getText().toString());
		// its button now calls GarnetixApplication.exit(), which ends the process: not pressed here
		assertNotSame(retryListener, shadowOf((View) screen.findViewById(R.id.mainenance_btn)).getOnClickListener());
	}

	@Test
	public void referrerIsReportedOrKeptForTheNextOpenPingback() throws Exception {
		GarnetixRunConfig config = GarnetixRunConfig.initFromXML(app);
		EngineController.init(config);
		// The referrer arrives URL-encoded: %3D decodes to =, so the install_referrer ping carries
		// utm_source=online.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Donline"));
		WaitFor.until("the referrer", () -> ping("install_referrer", "referrer", "utm_source=online") != null);
		// a broken escape is reported as it came
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dbroken%2"));
		// The ping is matched on the raw string, so a value that fails to decode is still sent as
		// received, not dropped.
		WaitFor.until("the broken referrer", () -> ping("install_referrer", "referrer", "utm_source%3Dbroken%2") != null);

		setOnline(app, false);
		// With no connection, the decoded referrer is saved under Referrer in the GarnetixReferrer
		// preferences instead of being sent.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Doffline"));
		WaitFor.until("the kept referrer", () -> "utm_source=offline".equals(app.getSharedPreferences("GarnetixReferrer", 0).getString("Referrer", null)));
		setOnline(app, true);
		// A new init after coming back online sends the kept referrer as android_referrer on the
		// open pingback, then removes it from the preferences.
		EngineController.init(config);
		WaitFor.until("the open pingback", () -> ping("open", "android_referrer", "utm_source=offline") != null);
		assertNull(app.getSharedPreferences("GarnetixReferrer", 0).getString("Referrer", null));
	}

	@Test
	public void uncaughtExceptionIsReportedAndShown() throws Exception {
		EngineController.init(GarnetixRunConfig.initFromXML(app));
		// The default handler is saved and restored in finally, so handlers installed here do not
		// outlive this test.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// A one-element array lets the lambda store its result, since a lambda may only capture
		// effectively final locals. The raw Map array makes this an unchecked conversion.
		Map<String, String>[] reportWhenHandedOn = new Map[1];
		try {
			// the handler before ends the process on a device: the report must be at the server by then
			Thread.setDefaultUncaughtExceptionHandler((thread, error) -> reportWhenHandedOn[0] = ping("error_report", "exception", "crash in worker"));
			// The test's handler is already the default when auto catch is enabled, so it is the
			// handler the crash is handed on to after the exception manager has dealt with it.
			EngineController.getInstance().getExceptionManager().enableAutoCatchException();
			Thread worker = new Thread(() -> {
				throw new IllegalStateException("crash in worker");
			}, "worker");
			worker.start();
			// The uncaught handler runs on the worker before the thread ends, and join waits for
			// that end, so the report and the screen start are done before the asserts.
			worker.join();
			// The ping stored by the test's handler must carry the crashing thread's name, which
			// proves the report was on the server before the crash was handed on.
			assertEquals("worker", reportWhenHandedOn[0].get("thread"));
			// The crash also opens ExceptionActivity, with the exception text, including its
			// message, in the Exception extra.
			Intent screen = shadowOf(app).getNextStartedActivity();
			assertEquals(ExceptionActivity.class.getName(), screen.getComponent().getClassName());
			assertTrue(screen.getStringExtra("Exception").contains("crash in worker"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
