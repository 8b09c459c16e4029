package com.norbelia.android;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README), not a test: starts the backend's replacement, launches MainActivity
 * against it as the host starts the app, waits for the home screen's data and writes a picture of
 * the first screen to start-screen.png in the build directory (target/ by default).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	@Test
	public void start() throws Exception {
		AppTestSupport.server();
		if (AppTestSupport.call("listPublicLeagues", "", null).getAsJsonArray("value").size() == 0) {
			sampleData();
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		final ListView leagues = activity.findViewById(android.R.id.list);
		AppTestSupport.waitFor(() -> leagues.getAdapter() != null && leagues.getAdapter().getCount() > leagues.getHeaderViewsCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File out = new File(new File(StartApp.class.getResource("/").toURI()).getParentFile(), "start-screen.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("First screen written to " + out);
	}

	/** A league and a game created on the replacement, so the first screen has something to show. */
	private static void sampleData() throws Exception {
		String token = AppTestSupport.register("13800000001", "示例队长").get("token").getAsString();
		long host = team(token, "飞鹰队"), guest = team(token, "猛虎队");
		AppTestSupport.call("createLeague", "\"name\":\"城市篮球联赛\",\"city\":\"上海\",\"teamCount\":8,\"startTime\":"
				+ System.currentTimeMillis() + ",\"endTime\":" + (System.currentTimeMillis() + 30L * 86400000), token);
		AppTestSupport.call("createSingleGame", "\"hostId\":" + host + ",\"guestId\":" + guest + ",\"name\":\"周末友谊赛\",\"court\":\"市体育馆\"", token);
	}

	private static long team(String token, String name) throws Exception {
		JsonObject r = AppTestSupport.call("createTeam", "\"name\":\"" + name + "\",\"city\":\"上海\",\"number\":7", token);
		return r.get("value").getAsLong();
	}
}
