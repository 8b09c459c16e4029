/*
 * Drives a whole update under Robolectric: the test server is told the latest version,
 * MainActivity's launch check opens a BabyDialog offer, and accepting it starts VersionService.
 * The test runs that service by hand; its download posts a progress notification and ends in an
 * install intent. That intent's content Uri is read back through the content resolver to check the
 * served file. The click guard is reset before each test and the server's version is put back
 * after each, so one test's version doesn't reach the next.
 */
package com.norbelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norbelia.android.service.VersionService;
import com.norbelia.android.widget.BabyDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** An update: appLaunch announces a newer version; the app offers, downloads and installs it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {
	@Before
	public void resetClickGuard() throws Exception {
		AppTestSupport.resetClickGuard();
	}

	@After
	public void resetVersion() throws Exception {
		// Runs even when a test fails, so the next test starts from 1.2.3 and not from the 9.x
		// version set here.
		AppTestSupport.server().setLatestVersion("1.2.3", 123, false);
	}

	/** The dialog that MainActivity's first appLaunch reply opens through checkUpdate(true). */
	private static Dialog offeredAtStart() {
		Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));   // appLaunch goes 500 ms after resume
		// Polls until the newest dialog is a BabyDialog; another kind of dialog showing by then
		// doesn't end the wait.
		AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BabyDialog);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void updateOfferedAtStartDownloadsAndInstalls() throws Exception {
		AppTestSupport.server().setLatestVersion("9.1.0", 910, false);
		Dialog offer = offeredAtStart();
		assertEquals("发现新版本 9.1.0", ((TextView) offer.findViewById(R.id.dialog_title)).getText().toString());
		// An offer that isn't forced keeps its cancel button; forcedUpdateCannotBeDismissed checks
		// the GONE case.
		assertEquals(View.VISIBLE, offer.findViewById(R.id.dialog_no).getVisibility());
		offer.findViewById(R.id.dialog_yes).performClick();
		// Accepting closes the offer before the download starts.
		assertFalse(offer.isShowing());

		Application app = (Application) BallApplication.getContext();
		Intent start = shadowOf(app).getNextStartedService();
		// Services started earlier sit ahead in the queue, so intents are taken until one names
		// VersionService; an empty queue gives null here and the loop throws.
		while (!VersionService.class.getName().equals(start.getComponent().getClassName())) {
			start = shadowOf(app).getNextStartedService();
		}
		// Robolectric doesn't run a started service on its own, so the captured intent is replayed
		// into a built service with flags 0 and startId 1.
		Robolectric.buildService(VersionService.class, start).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitIdling(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		Notification progress = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("球邦更新文件下载", shadowOf(progress).getContentTitle().toString());
		// The notification's channel must exist, since on Android 8 and later a notification
		// without one isn't shown.
		assertNotNull(nm.getNotificationChannel(progress.getChannelId()));

		Intent[] started = new Intent[1];   // skips the permission requests that MainActivity started
		waitIdling(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
				&& Intent.ACTION_VIEW.equals(started[0].getAction()));
		Intent install = started[0];
		assertEquals("application/vnd.android.package-archive", install.getType());
		Uri uri = install.getData();
		assertEquals("content://com.norbelia.android.fileProvider", uri.getScheme() + "://" + uri.getAuthority());
		assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK, install.getFlags());
		try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {   // the provider serves the downloaded file
			assertTrue(c.moveToFirst());
			// Compared with the length of this ASCII string, so the served file must be exactly
			// that many bytes.
			assertEquals("update package 9.1.0 (910)".length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
		}
		// The progress notification is gone once the download has ended.
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void forcedUpdateCannotBeDismissed() throws Exception {
		AppTestSupport.server().setLatestVersion("9.2.0", 920, true);
		Dialog offer = offeredAtStart();
		assertEquals(View.GONE, offer.findViewById(R.id.dialog_no).getVisibility());
		offer.onBackPressed();
		// A back press doesn't close a forced offer.
		assertTrue(offer.isShowing());
	}

	/** Like AppTestSupport.waitFor, but lets the clock run so the download's timed progress posts come. */
	private static void waitIdling(java.util.function.BooleanSupplier condition) {
		AppTestSupport.waitFor(() -> {
			// Each poll moves the clock 400 ms before checking.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
			return condition.getAsBoolean();
		});
	}
}
