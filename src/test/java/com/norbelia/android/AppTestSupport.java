package com.norbelia.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norbelia.android.domain.UserInfo;
import com.norbelia.android.utils.Util;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

/** Starts the backend's replacement once per test JVM, points the app at it, and waits on replies. */
public final class AppTestSupport {
	public static BackendServer server;

	private AppTestSupport() {
	}

	/** Each graphics mode runs in a sandbox of its own, with its own server: the app is pointed at this one. */
	public static synchronized BackendServer server() throws java.io.IOException {
		if (server == null) {
			server = BackendServer.start(0);
		}
		System.setProperty("norbelia.server", "127.0.0.1:" + server.getPort());
		return server;
	}

	/** Idles the main looper until the condition holds; replies arrive on xUtils' threads. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Sends one method straight to the replacement (as another device would) and returns its reply. */
	public static JsonObject call(String method, String members, String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server().getPort()
				+ "/apiServer/client/mobile?m=" + method).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		String body = "{" + (token == null ? "" : "\"token\":\"" + token + "\",") + "\"params\":{" + members + "}}";
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	/** Registers an account through the SMS code and returns the registerUser value {token, userInfo}. */
	public static JsonObject register(String mobile, String nickName) throws Exception {
		call("sendRegisterCode", "\"mobile\":\"" + mobile + "\"", null);
		String code = server().getSmsCode(mobile);
		return call("registerUser", "\"mobile\":\"" + mobile + "\",\"nickName\":\"" + nickName
				+ "\",\"password\":\"secret1\",\"validateCode\":\"" + code + "\",\"gender\":1", null)
				.getAsJsonObject("value");
	}

	/** Registers an account and logs the app in with it, as a finished login leaves it. */
	public static String loginApp(String mobile, String nickName) throws Exception {
		JsonObject value = register(mobile, nickName);
		String token = value.get("token").getAsString();
		BallApplication app = (BallApplication) BallApplication.getContext();
		Util.setBallData(app, "data_token", token);
		app.setUserInfo(new Gson().fromJson(value.get("userInfo"), UserInfo.class));
		return token;
	}

	/** Util's double-click guard keeps the last click time across tests, whose clocks start anew. */
	public static void resetClickGuard() throws Exception {
		java.lang.reflect.Field last = Util.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, -1000000L);
	}
}
