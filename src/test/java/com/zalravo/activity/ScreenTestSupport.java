/*
 * Base support for Robolectric screen tests. startDevice starts a DeviceStub on the app's
 * configured port with the password and an initial state frame, open drives the launcher to the
 * screen, and the click, push and wait helpers exchange frames with that stub. The stub answers on
 * its own threads, so every helper that expects a reaction sleeps in short steps and runs the main
 * looper until the frame or redraw arrives. device stays null until startDevice runs, so it must
 * come before any click, push or waitForFrames. Activities made through setup are tracked so
 * tearDown can destroy them before closing the stub.
 */
package com.zalravo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalravo.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.DeviceStub;

/**
 * Runs a screen as a user would: the launcher opens it for a device id and password, the stand-in
 * device answers on the port the app is set to.
 */
public abstract class ScreenTestSupport {
	/**
	 * openOnline always logs in with these, and startDevice gives the stub the same PASSWD, so the
	 * login matches.
	 */
	protected static final String DID = "DEV0001";
	protected static final String PASSWD = "1234";

	protected DeviceStub device;
	/**
	 * Every activity built by setup, the launcher included, so tearDown can end them all.
	 */
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	protected void startDevice(String stateHex) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The state frame is handed over as bytes and is what the stub reports until a push
		// replaces it.
		device = new DeviceStub(context.getResources().getInteger(R.integer.iot_server_port), PASSWD,
				DeviceStub.hex(stateHex));
	}

	@After
	public void tearDown() {
		for (ActivityController<?> controller : controllers) {
			// Skips any activity that is already destroyed and takes the rest through pause, stop
			// and destroy.
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
		// device is null if startDevice never ran.
		if (device != null) {
			device.close();
		}
		// A final idle runs whatever the teardown posted to the main looper.
		idle();
	}

	/** Types the id and password on the launcher and picks the screen's entry; returns the screen. */
	protected <T extends Activity> T open(Class<T> screen, int entryId, String did, String passwd) {
		// The launcher is built with no intent, like a fresh start.
		DeviceListActivity launcher = setup(DeviceListActivity.class, null);
		((EditText) launcher.findViewById(R.id.did_item)).setText(did);
		((EditText) launcher.findViewById(R.id.passwd_item)).setText(passwd);
		launcher.findViewById(entryId).performClick();
		// The click only records the intent. The screen is then built from that same intent, so
		// its extras reach it.
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return setup(screen, intent);
	}

	/** Opens the screen and waits until the status shows online. */
	protected <T extends Activity> T openOnline(Class<T> screen, int entryId) {
		T activity = open(screen, entryId, DID, PASSWD);
		waitForStatus(activity, R.string.status_online_lable);
		return activity;
	}

	protected <T extends Activity> T setup(Class<T> type, Intent intent) {
		// Robolectric's setup takes the activity through create, start, resume and visible.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.add(controller);
		return controller.get();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Moves the main looper's clock on, running what falls due. */
	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds (the device answers on other threads). */
	protected static void waitFor(Callable<Boolean> condition) {
		waitFor(condition, 0);
	}

	/** The same, moving the looper's clock on by clockStep ms each round. */
	private static void waitFor(Callable<Boolean> condition, long clockStep) {
		try {
			// 200 rounds of 25 ms sleep give about 5 s of real time. The condition is checked once
			// more after the loop so a timeout fails with its message.
			for (int i = 0; i < 200; i++) {
				idleFor(clockStep);
				if (condition.call()) {
					return;
				}
				Thread.sleep(25);
			}
			assertTrue("condition not reached", condition.call());
		} catch (Exception e) {
			// Exceptions from the condition or the sleep become AssertionErrors. A failed
			// assertTrue is an Error, not an Exception, so it passes through unchanged.
			throw new AssertionError(e);
		}
	}

	/**
	 * Some screens show online 1 s after onLiveStatus, which follows the device's login reply on
	 * another thread: the looper's clock moves on with real time while waiting.
	 */
	protected static void waitForStatus(final Activity activity, int statusRes) {
		final String expected = activity.getString(statusRes);
		// With clockStep 25, the looper's clock moves as far as the real sleep each round, so a 1
		// s delay falls due after about 40 rounds.
		waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return expected.equals(text(activity, R.id.status_item));
			}
		}, 25);
	}

	/** Waits until the device has received count frames with this command. */
	protected void waitForFrames(final int cmd, final int count) {
		waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				// The test is at least count, not equal, so frames from earlier in the test are
				// included; callers pass the count before the action plus one.
				return device.payloads(cmd).size() >= count;
			}
		});
	}

	/** Clicks a control and waits for the command it sends; returns that 8-byte array as hex. */
	protected String click(Activity activity, int viewId) {
		return click(activity.getWindow().getDecorView(), viewId);
	}

	/** The same for a control under root, such as a popup's content. */
	protected String click(View root, int viewId) {
		// sent is the frame count before the click, so get(sent) is the first frame the click
		// produced, even if more followed.
		int sent = device.payloads(BaseActivity.CMD_CONTROL).size();
		root.findViewById(viewId).performClick();
		waitForFrames(BaseActivity.CMD_CONTROL, sent + 1);
		settle();
		return DeviceStub.hex(device.payloads(BaseActivity.CMD_CONTROL).get(sent));
	}

	/** Pushes a state frame and lets the screen redraw. */
	protected void push(final Activity activity, String stateHex) {
		// There is no frame to count here, only a redraw, so a fixed settle is used instead of
		// waitFor.
		device.push(DeviceStub.hex(stateHex));
		settle();
	}

	/**
	 * IotManager posts the write's report and the device's frames from its own threads: give them
	 * time to arrive on the main looper, and run them.
	 */
	protected static void settle() {
		// Ten rounds of a 25 ms sleep and an idle give the other threads about 250 ms. A slower
		// reply is missed, and assertNothingSent in the oven tests relies on this same window.
		try {
			for (int i = 0; i < 10; i++) {
				Thread.sleep(25);
				idle();
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	protected static String text(Activity activity, int viewId) {
		return ((TextView) activity.findViewById(viewId)).getText().toString();
	}

	protected static int image(Activity activity, int viewId) {
		// Compares by the resource id Robolectric recorded when the drawable was loaded, not by
		// the drawable object.
		return shadowOf(((ImageView) activity.findViewById(viewId)).getDrawable()).getCreatedFromResId();
	}

	protected static int background(Activity activity, int viewId) {
		return shadowOf(activity.findViewById(viewId).getBackground()).getCreatedFromResId();
	}

	/** The popup window a control opened last. */
	protected static PopupWindow latestPopup() {
		// Tests that expect no popup assert this is null.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	protected static void setNetwork(boolean wifi, boolean mobile) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both Wi-Fi and mobile get an entry, connected or disconnected as asked.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, wifi));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, mobile));
	}

	/** A device with no mobile radio: Android gives no network info for TYPE_MOBILE. */
	protected static void setWifiOnly(boolean wifi) {
		setNetwork(wifi, false);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// After setNetwork has filled it in, the mobile entry is replaced by null.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
	}

	private static NetworkInfo network(int type, boolean connected) {
		// Subtype 0 and available true; both the detailed and the plain state follow connected.
		return ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0,
				true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	/** A connectivity broadcast; the first one after a screen starts stands for Android's sticky one. */
	protected static void sendNetworkChange() {
		// idle delivers the broadcast to the registered receivers before returning.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}
}
