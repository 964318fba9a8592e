/*
 * Checks GarnetixPlatform.init and release against a StandInServer started in launch with the app
 * key from the assets config. Init outcomes reach results through callback, and result waits up to
 * 20 seconds for the next code. openPing waits for open pingbacks beyond a count taken before the
 * call, so pings from earlier inits are not mistaken for new ones.
 */
package com.garnetix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;

import com.garnetix.R;
import com.garnetix.engine.controller.EngineController;
import com.garnetix.event.Handle;
import com.garnetix.event.PlatformReleaseEvent;
import com.garnetix.event.handler.EventHandler;
import com.garnetix.standin.ServerState;
import com.garnetix.standin.StandInServer;
import com.garnetix.utils.GarnetixString;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** S1: platform init from assets/GarnetixSDK.xml, its failures, release. */
@RunWith(RobolectricTestRunner.class)
public class GarnetixPlatformTest {
	private final BlockingQueue<Integer> results = new LinkedBlockingQueue<Integer>();
	private final GarnetixPlatform.PlatformInitCompleteCallback callback = new GarnetixPlatform.PlatformInitCompleteCallback() {
		@Override
		public void onPlatformInitComplete(int resultCode) {
			results.add(resultCode);
		}
	};
	private Activity activity;
	private ServerState server;

	@Before
	public void launch() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		server = StandInServer.start(GarnetixRunConfig.initFromXML(activity).getAppKey()).state();
	}

	private int result() throws InterruptedException {
		// A missing code fails with a message rather than a NullPointerException on unboxing.
		Integer code = results.poll(20, TimeUnit.SECONDS);
		assertNotNull("init did not call back", code);
		return code;
	}

	/** The next open pingback the stand-in gets after the first {@code seen}. */
	private Map<String, String> openPing(int seen) throws InterruptedException {
		// Polls every 100 ms for up to 20 seconds. The ping at index seen is the first to arrive
		// after the count was taken: with 2 earlier pings, the third, at index 2, is returned.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			List<Map<String, String>> pings = server.pings("open");
			if (pings.size() > seen) {
				return pings.get(seen);
			}
		}
		throw new AssertionError("the stand-in got no open pingback");
	}

	@Test
	public void initFromTheAssetsConfigCallsBackZeroFillsTheStringsAndSendsTheOpenPingbackWithTheReferrer() throws Exception {
		// commit writes the referrer synchronously, so it is in place before init reads it.
		activity.getSharedPreferences("GarnetixReferrer", Context.MODE_PRIVATE).edit()
				.putString("Referrer", "utm_source=store-test").commit();
		int seen = server.pings("open").size();
		GarnetixPlatform.init(activity, callback);
		assertEquals(0, result());
		// A result of 0 also means the GarnetixString fields now hold the app's resource strings.
		assertEquals(activity.getString(R.string.garnetix_network_loading_loading), GarnetixString.network_loading_loading);
		assertEquals(activity.getString(R.string.garnetix_username_blank), GarnetixString.username_blank);
		assertEquals("utm_source=store-test", openPing(seen).get("android_referrer"));
		// sent once: the saved referrer is removed
		assertNull(activity.getSharedPreferences("GarnetixReferrer", Context.MODE_PRIVATE).getString("Referrer", null));
	}

	@Test
	public void aConfigNamingNoBillingModuleOrExtraSdkClassReportsItsFailure() throws Exception {
		GarnetixRunConfig config = GarnetixRunConfig.initFromXML(activity);
		// A billing module that names no class makes the constructor throw, with that name in its
		// message.
		config.setExtraAttribute("billingModule", "Nowhere");
		EngineController.init(config);
		try {
			new GarnetixPlatform(config, callback) {
			};
			fail("a billing module that names no class must fail");
		} catch (RuntimeException expected) {
			assertEquals("Cannot init BillingModule : Nowhere", expected.getMessage());
		}

		config = GarnetixRunConfig.initFromXML(activity);
		config.setExtraAttribute("extraSDK", "Nowhere");
		// the run-config init is private; GarnetixPlatform.init(Context, ..) reaches it with the assets config
		Method init = GarnetixPlatform.class.getDeclaredMethod("init", GarnetixRunConfig.class,
				GarnetixPlatform.PlatformInitCompleteCallback.class);
		// The private static init is invoked through reflection with a null receiver. An extraSDK
		// naming no class ends init with -2 through the callback, not with an exception.
		init.setAccessible(true);
		init.invoke(null, config, callback);
		assertEquals(-2, result());
	}

	@Test
	public void releaseReachesThePlatformReleaseHandlers() throws Exception {
		int seen = server.pings("open").size();
		GarnetixPlatform.init(activity, callback);
		assertEquals(0, result());
		// Waits for the open pingback so release comes after init's pingback has reached the
		// server.
		openPing(seen);
		final BlockingQueue<PlatformReleaseEvent> released = new LinkedBlockingQueue<PlatformReleaseEvent>();
		GarnetixPlatform.getInstance().registerEventHandler(new EventHandler() {
			@Handle(PlatformReleaseEvent.class)
			private void onRelease(PlatformReleaseEvent event) {
				released.add(event);
			}
		});
		// The handler is called during release itself, since released is checked right after
		// without waiting. Release also leaves EngineController with no instance.
		GarnetixPlatform.release();
		assertEquals(1, released.size());
		assertNull(EngineController.getInstance());
	}
}
