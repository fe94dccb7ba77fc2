/*
 * Holds the checks every device screen must pass, run against a device the tests control through
 * the support class. Each concrete test names its screen, its launcher row and the state the
 * device reports. startDevice runs before every test. The tests drive the screen through the
 * launcher or open it directly, then wait on status texts and on frames the device received. Their
 * assertions tie the screens to the frame layout in BaseActivity and to the status and reconnect
 * paths in IotManager.
 */
package com.zalravo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zalravo.R;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * What every device screen does: login and its statuses, the heartbeat, reconnecting, re-login
 * when the device drops the connection, and the settings button. A screen's test extends this.
 */
public abstract class DeviceScreenTest extends ScreenTestSupport {

	protected abstract Class<? extends Activity> screen();

	/** The screen's entry on the launcher. */
	protected abstract int entryId();

	/** The state the stand-in device reports on login. */
	protected abstract String stateHex();

	@Before
	public void startDevice() throws Exception {
		setNetwork(false, true);
		startDevice(stateHex());
	}

	protected Activity openOnline() {
		return openOnline(screen(), entryId());
	}

	@Test
	public void launcherOpensScreenAndEmptyIdShowsToast() {
		DeviceListActivity launcher = setup(DeviceListActivity.class, null);
		launcher.findViewById(entryId()).performClick();
		// An empty id must show the toast and start no screen.
		assertEquals(launcher.getString(R.string.device_did_empty_toast), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(launcher).getNextStartedActivity());

		openOnline();
		// The first frame's bytes from offset 8 carry the id, as buildFrame places it, and the
		// login payload is the raw password.
		assertEquals(DID, new String(device.frames().get(0), 8, DID.length()));
		assertEquals(PASSWD, new String(device.payloads(BaseActivity.CMD_LOGIN).get(0)));
	}

	@Test
	public void wrongPasswordShowsStatus() {
		Activity activity = open(screen(), entryId(), DID, "bad");
		waitForStatus(activity, R.string.status_err_pwd_lable);
		// After 3 s the wrong-password status must still show, so nothing within that time
		// replaces it.
		idleFor(3000);
		assertEquals(activity.getString(R.string.status_err_pwd_lable), text(activity, R.id.status_item));
	}

	@Test
	public void noNetworkShowsStatus() {
		setNetwork(false, false);
		Activity activity = open(screen(), entryId(), DID, PASSWD);
		waitForStatus(activity, R.string.status_no_net_lable);
	}

	@Test
	public void wifiOnlyDeviceWithoutWifiShowsNoNetwork() {
		setWifiOnly(false);
		Activity activity = open(screen(), entryId(), DID, PASSWD);
		waitForStatus(activity, R.string.status_no_net_lable);
		sendNetworkChange();
		// Repeated network changes must not leave the no-network status while Wi-Fi stays
		// unavailable.
		sendNetworkChange();
		assertEquals(activity.getString(R.string.status_no_net_lable), text(activity, R.id.status_item));
	}

	@Test
	public void heartbeatGoesOutEvery20Seconds() {
		openOnline();
		idleFor(1000);
		// The first heartbeat must go out within about a second of coming online, and the second
		// one 20 s later.
		waitForFrames(BaseActivity.CMD_HEART, 1);
		idleFor(20000);
		waitForFrames(BaseActivity.CMD_HEART, 2);
		// A heartbeat has no payload, as sendHeartCmd builds it.
		assertEquals(0, device.payloads(BaseActivity.CMD_HEART).get(0).length);
	}

	@Test
	public void droppedConnectionLogsInAgain() {
		final Activity activity = openOnline();
		// Dropping the socket after a positive login takes IotManager's reLogin path, so a second
		// login must arrive and the status must return to online.
		device.dropClients();
		waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return device.logins() >= 2;
			}
		});
		waitForStatus(activity, R.string.status_online_lable);
	}

	@Test
	public void networkChangeReconnects() {
		Activity activity = openOnline();
		sendNetworkChange();
		setNetwork(true, false);
		sendNetworkChange();
		assertEquals(activity.getString(R.string.status_connecting_lable), text(activity, R.id.status_item));
		// the new login goes out 6 s after the change, on the looper's clock, not in a sleep on
		// the main thread
		long start = System.nanoTime();
		idleFor(7000);
		// 2,000,000,000 ns is 2 s of real time for 7 s of looper time.
		assertTrue(System.nanoTime() - start < 2000000000L);
		waitForFrames(BaseActivity.CMD_LOGIN, 2);
		waitForStatus(activity, R.string.status_online_lable);
	}

	@Test
	public void settingsSendsWifiAndClosesScreen() {
		Activity activity = openOnline();
		activity.findViewById(R.id.function_item).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		SetWifiActivity setWifi = setup(SetWifiActivity.class, intent);

		setWifi.findViewById(R.id.ok_item).performClick();
		// An empty Wi-Fi name must show the toast and keep the screen open.
		assertEquals(setWifi.getString(R.string.set_wifi_ssid_empty_toast), ShadowToast.getTextOfLatestToast());
		assertTrue(!setWifi.isFinishing());

		((EditText) setWifi.findViewById(R.id.ssid_item)).setText("home");
		((EditText) setWifi.findViewById(R.id.wifi_passwd_item)).setText("secret");
		setWifi.findViewById(R.id.ok_item).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(setWifi).getResultCode());
		assertTrue(setWifi.isFinishing());
		waitForFrames(BaseActivity.CMD_SET_WIFI, 1);
		byte[] payload = device.payloads(BaseActivity.CMD_SET_WIFI).get(0);
		assertEquals("home", new String(payload, 0, 4));
		// Byte 4 checks the zero padding after the 4-byte name, and the password must start at
		// offset 32.
		assertEquals(0, payload[4]);
		assertEquals("secret", new String(payload, 32, 6));

		// Passing RESULT_OK back must also close the device screen that opened the settings.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
		assertTrue(activity.isFinishing());
	}
}
