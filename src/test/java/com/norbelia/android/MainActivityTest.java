package com.norbelia.android;

import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;

import com.norbelia.android.utils.Util;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@BeforeClass
	public static void startServer() throws Exception {
		AppTestSupport.server();
	}

	@Test
	public void appLaunchSetsServerClock() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		AppTestSupport.waitFor(() -> Util.getBallData(activity, "data_server_time") != null);
		assertNotNull(Util.getBallData(activity, "data_server_time_write_time"));
	}
}
