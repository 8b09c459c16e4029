/*
 * Robolectric tests that drive account jobs through the app's real screens, from login and
 * registration to settings and profile screens. A shared server, fetched once per class, answers
 * the app's requests. AppTestSupport also calls that server directly to create accounts and to
 * check results on the server side. Each started activity is taken from the intent the app
 * actually fired, using next, and built with open, so every step follows the app's real
 * navigation. Results of picker and crop screens are handed back by hand.
 */
package com.norbelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norbelia.android.fragments.DialogLoginFragment;
import com.norbelia.android.fragments.ProfileFragment;
import com.norbelia.android.ui.AboutUsActivity;
import com.norbelia.android.ui.ActivityBindMobile;
import com.norbelia.android.ui.ActivityLogin;
import com.norbelia.android.ui.ActivityLoginFroget;
import com.norbelia.android.ui.ActivityRegister;
import com.norbelia.android.ui.ActivityRegisterProfile;
import com.norbelia.android.ui.AggrementActivity;
import com.norbelia.android.ui.CreateLeague;
import com.norbelia.android.ui.FeedbackActivity;
import com.norbelia.android.ui.ImageCrop;
import com.norbelia.android.ui.MultiImageSelectorActivity;
import com.norbelia.android.ui.ProfileEdit;
import com.norbelia.android.ui.SettingActivity;
import com.norbelia.android.ui.UserProfile;
import com.norbelia.android.utils.Util;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import javax.imageio.ImageIO;

/** Account jobs, each from where the program starts it, against the backend's replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Runs before every test, so no test inherits click-guard state from the one before it.
	 */
	@Before
	public void resetClickGuard() throws Exception {
		AppTestSupport.resetClickGuard();
	}

	@BeforeClass
	public static void startServer() throws Exception {
		AppTestSupport.server();
	}

	// ---- helpers ----

	/** Lets Util.isFastDoubleClick's 500 ms pass, then clicks. */
	private static void click(View v) {
		// Advances the main looper clock past the 500 ms window so the click is not rejected as a
		// double click. assertTrue fails if the view has no click listener.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(v.performClick());
	}

	/** The next activity started by a with the given class (others started before it are skipped). */
	private static Intent next(Activity a, Class<?> cls) {
		// Gives posted work 400 ms to start the activity, then polls through waitFor until an
		// intent for cls appears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		Intent[] found = new Intent[1];
		AppTestSupport.waitFor(() -> {
			// Each intent is popped as it is read, so a skipped one is consumed and a later next
			// call cannot find it.
			for (Intent i; found[0] == null && (i = shadowOf(a).getNextStartedActivity()) != null; ) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup moves the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static BallApplication app() {
		return (BallApplication) RuntimeEnvironment.getApplication();
	}

	private static JsonObject me(String token) throws Exception {
		return AppTestSupport.call("loadBallerInfo", "", token);
	}

	/** The Profile tab ("我的") of MainActivity. */
	private static View profileTab(MainActivity main) {
		// Clicks the fourth indicator, then finds the ProfileFragment among the attached
		// fragments. It fails if none is attached.
		click(main.findViewById(R.id.id_indicator_four));
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof ProfileFragment) return f.getView();
		}
		throw new AssertionError("no profile tab");
	}

	/** Settings, from the Profile tab's settings button. */
	private static SettingActivity settings() {
		MainActivity main = open(MainActivity.class, new Intent());
		click(profileTab(main).findViewById(R.id.right_btn));
		return open(SettingActivity.class, next(main, SettingActivity.class));
	}

	/** The login chooser that the logindialog broadcast put up on a, if any. */
	private static DialogFragment chooser(AppCompatActivity a) {
		// Idles first so a dialog posted by the broadcast is committed before the lookup by the
		// "login" tag. The result is null when no chooser is showing.
		shadowOf(Looper.getMainLooper()).idle();
		return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("login");
	}

	/** Picks a fresh w×h JPEG in the picker that a opened, then accepts the crop screen a opens on it. */
	private static void pickAndCrop(Activity a, String name, int w, int h) throws Exception {
		Intent pick = next(a, MultiImageSelectorActivity.class);
		// Writes a blank JPEG into the public Pictures directory so the picker has a known file to
		// select.
		File jpeg = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
		jpeg.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(jpeg)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		MultiImageSelectorActivity picker = open(MultiImageSelectorActivity.class, pick);
		GridView grid = picker.findViewById(R.id.extra_image_grid);
		// Starts at position 1, so position 0 is never clicked. Every item whose path equals the
		// new file is clicked.
		for (int i = 1; i < grid.getAdapter().getCount(); i++) {
			if (jpeg.getAbsolutePath().equals(grid.getAdapter().getItem(i))) grid.performItemClick(null, i, i);
		}
		// Each result is handed back to a with receiveResult, matched to the intent that started
		// that screen: the picker's first, then the crop screen's.
		shadowOf(a).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		Intent cropIntent = next(a, ImageCrop.class);
		ImageCrop crop = open(ImageCrop.class, cropIntent);
		click(crop.findViewById(R.id.publisher_accept));
		shadowOf(a).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
	}

	private static String wrongCode(String mobile) throws Exception {
		// Always returns a code that differs from the one the server holds: 111111 if the server
		// holds 000000, otherwise 000000.
		return "000000".equals(AppTestSupport.server().getSmsCode(mobile)) ? "111111" : "000000";
	}

	private static BufferedImage image(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// ImageIO.read returns null for bytes it cannot decode, so assertNotNull on the result
			// checks that the URL serves a real image.
			return ImageIO.read(new ByteArrayInputStream(in.readAllBytes()));
		}
	}

	// ---- log in ----

	@Test
	public void logInWithMobileAndPasswordFromTheFanButton() throws Exception {
		// The account exists on the server before the app starts, so only the password decides the
		// outcome.
		AppTestSupport.register("18707000001", "w7老球员");
		MainActivity main = open(MainActivity.class, new Intent());
		// With nobody logged in, this tab button leads to ActivityLogin.
		click(main.findViewById(R.id.id_indicator_video));
		ActivityLogin login = open(ActivityLogin.class, next(main, ActivityLogin.class));

		type(login, R.id.mobile_edit, "18707000001");
		type(login, R.id.pwd_edit, "wrong1");
		click(login.findViewById(R.id.edit_send));
		AppTestSupport.waitFor(() -> "手机号或密码错误".equals(toast()));
		// A wrong password leaves the app logged out and the login screen open for a second try.
		assertFalse(app().isLogin());

		type(login, R.id.pwd_edit, "secret1");
		click(login.findViewById(R.id.edit_send));
		AppTestSupport.waitFor(login::isFinishing);
		assertEquals("欢迎回来：w7老球员", toast());
		assertTrue(app().isLogin());
		// Confirms on the server that the stored token belongs to this mobile, not just that some
		// login happened.
		assertEquals("18707000001", me(Util.getBallData(app(), "data_token")).getAsJsonObject("value").get("mobile").getAsString());
	}

	// ---- WeChat: the sign-in service is not rebuilt; the job ends at its broadcast ----

	@Test
	public void weChatLoginHandsOnByBroadcast() {
		ActivityLogin login = open(ActivityLogin.class, new Intent(RuntimeEnvironment.getApplication(), ActivityLogin.class));
		click(login.findViewById(R.id.wechat));
		boolean sent = false;
		// Scans every broadcast sent so far for the WeChat login action. The screen must also
		// close.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			sent |= "com.norbelia.android.login.wx".equals(i.getAction());
		}
		assertTrue(sent);
		assertTrue(login.isFinishing());
	}

	// ---- the login chooser ----

	@Test
	public void loginChooserOnTheLoginDialogBroadcastOpensPhoneLogin() {
		SettingActivity settings = settings();
		// While logged out, the logout button reads 登录 and opens the login chooser instead of
		// logging out.
		assertEquals("登录", text(settings, R.id.setting_logout));
		click(settings.findViewById(R.id.setting_logout));
		DialogFragment dialog = chooser(settings);
		assertNotNull(dialog);
		click(dialog.getDialog().findViewById(R.id.connect_phone));
		next(settings, ActivityLogin.class);
		// Picking phone login must also dismiss the chooser.
		assertNull(chooser(settings));
	}

	// ---- register ----

	@Test
	public void registerWithSmsCodeAndProfileWithAvatar() throws Exception {
		ActivityLogin login = open(ActivityLogin.class, new Intent(RuntimeEnvironment.getApplication(), ActivityLogin.class));
		click(login.findViewById(R.id.register_tv));
		ActivityRegister register = open(ActivityRegister.class, next(login, ActivityRegister.class));
		type(register, R.id.mobile_edit, "18707000004");
		click(register.findViewById(R.id.verify_send));
		AppTestSupport.waitFor(() -> "验证码已发送，请查收短信".equals(toast()));
		type(register, R.id.pwd_edit, "pass44");
		// A mismatching code first, to see the rejection toast, then the server's real code.
		type(register, R.id.verify_edit, wrongCode("18707000004"));
		click(register.findViewById(R.id.edit_send));
		AppTestSupport.waitFor(() -> "验证码不正确".equals(toast()));
		type(register, R.id.verify_edit, AppTestSupport.server().getSmsCode("18707000004"));
		click(register.findViewById(R.id.edit_send));
		ActivityRegisterProfile profile = open(ActivityRegisterProfile.class, next(register, ActivityRegisterProfile.class));

		// Storage permission is granted before the avatar button, which opens the image picker.
		shadowOf(profile.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		click(profile.findViewById(R.id.user_logo_btn));
		pickAndCrop(profile, "w7avatar.jpg", 64, 64);
		type(profile, R.id.user_name, "w7新人");
		click(profile.findViewById(R.id.user_accept));
		AppTestSupport.waitFor(profile::isFinishing);
		assertEquals("欢迎回来：w7新人", toast());
		// Finishing registration must also close the register screen underneath.
		assertTrue(app().isLogin() && register.isFinishing());

		JsonObject user = me(Util.getBallData(app(), "data_token")).getAsJsonObject("value");
		assertEquals("w7新人", user.get("nickName").getAsString());
		// A profile saved with no position stores an empty string.
		assertEquals("", user.get("position").getAsString());
		assertNotNull(image(user.get("avatar").getAsString()));
		// The password typed at registration is what the server now accepts.
		assertEquals(0, AppTestSupport.call("loginByMobile", "\"mobile\":\"18707000004\",\"password\":\"pass44\"", null).get("code").getAsInt());
	}

	// ---- reset a forgotten password ----

	@Test
	public void resetForgottenPasswordWithSmsCode() throws Exception {
		AppTestSupport.register("18707000006", "w7健忘");
		ActivityLogin login = open(ActivityLogin.class, new Intent(RuntimeEnvironment.getApplication(), ActivityLogin.class));
		click(login.findViewById(R.id.forget_tv));
		ActivityLoginFroget forget = open(ActivityLoginFroget.class, next(login, ActivityLoginFroget.class));
		type(forget, R.id.mobile_edit, "18707000006");
		click(forget.findViewById(R.id.verify_send));
		AppTestSupport.waitFor(() -> "验证码已发送，请查收短信".equals(toast()));
		// The real code is read before the wrong attempt, so the retry uses it.
		String code = AppTestSupport.server().getSmsCode("18707000006");
		assertNotNull(code);
		type(forget, R.id.pwd_edit, "newpass6");
		type(forget, R.id.verify_edit, wrongCode("18707000006"));
		click(forget.findViewById(R.id.edit_send));
		AppTestSupport.waitFor(() -> "验证码不正确".equals(toast()));
		// A rejected code keeps the reset screen open.
		assertFalse(forget.isFinishing());

		type(forget, R.id.verify_edit, code);
		click(forget.findViewById(R.id.edit_send));
		AppTestSupport.waitFor(forget::isFinishing);
		assertEquals("密码设置成功", toast());
		assertTrue(login.isFinishing());
		assertEquals(0, AppTestSupport.call("loginByMobile", "\"mobile\":\"18707000006\",\"password\":\"newpass6\"", null).get("code").getAsInt());
		// secret1, the password the account was registered with, is now refused with a positive
		// code.
		assertTrue(AppTestSupport.call("loginByMobile", "\"mobile\":\"18707000006\",\"password\":\"secret1\"", null).get("code").getAsInt() > 0);
	}

	// ---- log out ----

	@Test
	public void logOutFromSettings() throws Exception {
		// loginApp returns the token, kept so the server can be asked about it after the logout.
		String token = AppTestSupport.loginApp("18707000007", "w7退出");
		SettingActivity settings = settings();
		assertEquals("退出", text(settings, R.id.setting_logout));
		click(settings.findViewById(R.id.setting_logout));
		// Logging out asks for confirmation first, and the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor(() -> "退出成功".equals(toast()));
		assertFalse(app().isLogin());
		assertEquals("登录", text(settings, R.id.setting_logout));
		// The old token is refused on the server with code 511.
		assertEquals(511, me(token).get("code").getAsInt());
	}

	// ---- expired token ----

	@Test
	public void expiredTokenClearsTheLoginAndAsksToLogInAgain() throws Exception {
		String token = AppTestSupport.loginApp("18707000008", "w7过期");
		// The logout happens on the server only, so the app still holds a token the server now
		// refuses.
		AppTestSupport.call("logout", "", token);
		MainActivity main = open(MainActivity.class, new Intent());
		View tab = profileTab(main);
		// Showing the profile tab sends a request with that token, and the reply makes the app
		// drop it.
		AppTestSupport.waitFor(() -> Util.getBallData(app(), "data_token") == null);
		assertFalse(app().isLogin());
		// A second 511 broadcast must not stack another chooser: exactly one DialogLoginFragment
		// is attached.
		main.sendBroadcast(new Intent("com.norbelia.android.logindialog"));      // another request answered 511
		assertNotNull(chooser(main));
		assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DialogLoginFragment).count());
		assertEquals("未登录用户", ((TextView) tab.findViewById(R.id.user_name)).getText().toString());
	}

	// ---- bind a mobile ----

	@Test
	public void bindMobileFromSettings() throws Exception {
		String token = AppTestSupport.loginApp("18707000010", "w7绑定");
		MainActivity main = open(MainActivity.class, new Intent());
		// Waits until the launch reply has stored the server time and, with it, the cached user.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		AppTestSupport.waitFor(() -> Util.getBallData(app(), "data_server_time") != null);

		// The replacement makes accounts by mobile only: once the launch reply has stored the user,
		// a cached user without one stands for a WeChat account.
		com.norbelia.android.domain.UserInfo user = app().getUserInfo();
		user.setMobile(null);
		app().setUserInfo(user);
		click(main.findViewById(R.id.id_indicator_video));
		// This button leads to CreateLeague, but it is refused with a toast while the cached user
		// has no mobile.
		click(main.findViewById(R.id.imageView3));
		assertEquals("请先绑定手机", toast());
		ActivityBindMobile bind = open(ActivityBindMobile.class, next(main, ActivityBindMobile.class));
		type(bind, R.id.mobile_edit, "18707000110");
		click(bind.findViewById(R.id.verify_send));
		AppTestSupport.waitFor(() -> "验证码已发送，请查收短信".equals(toast()));
		type(bind, R.id.verify_edit, AppTestSupport.server().getSmsCode("18707000110"));
		click(bind.findViewById(R.id.extra_bind_accept));
		AppTestSupport.waitFor(bind::isFinishing);
		assertEquals("绑定成功", toast());
		// The new mobile is checked both in the app's cached user and on the server.
		assertEquals("18707000110", app().getUserInfo().getMobile());
		assertEquals("18707000110", me(token).getAsJsonObject("value").get("mobile").getAsString());
		click(main.findViewById(R.id.id_indicator_video));
		click(main.findViewById(R.id.imageView3));
		// Once bound, the same button reaches CreateLeague.
		next(main, CreateLeague.class);
	}

	// ---- edit my profile ----

	@Test
	public void editMyProfileFromTheProfileTab() throws Exception {
		String token = AppTestSupport.loginApp("18707000018", "w7旧名");
		MainActivity main = open(MainActivity.class, new Intent());
		click(profileTab(main).findViewById(R.id.user_logo));
		ProfileEdit edit = open(ProfileEdit.class, next(main, ProfileEdit.class));
		assertEquals("w7旧名", text(edit, R.id.user_nick_name));
		type(edit, R.id.user_nick_name, "w7新名");
		type(edit, R.id.user_weight, "75");
		// Length is cleared, and only the nickname and weight are checked afterwards.
		type(edit, R.id.user_length, "");
		click(edit.findViewById(R.id.user_accept));

		AppTestSupport.waitFor(edit::isFinishing);
		assertEquals("信息修改成功", toast());
		assertEquals("w7新名", app().getUserInfo().getNickName());
		JsonObject user = me(token).getAsJsonObject("value");
		assertEquals("w7新名", user.get("nickName").getAsString());
		assertEquals(75, user.get("weight").getAsInt());
	}

	// ---- another player's profile ----

	@Test
	public void anotherPlayersProfileFromDiscovery() throws Exception {
		AppTestSupport.loginApp("18707000026", "w7看客");
		// A second account is made and updated with its own token, so its card shows data that
		// belongs to someone else.
		String other = AppTestSupport.register("18707000126", "w7球星").getAsJsonObject("userInfo").get("userId").getAsString();
		AppTestSupport.call("updateUserInfo", "\"position\":\"中锋\",\"length\":201,\"weight\":99",
				AppTestSupport.call("loginByMobile", "\"mobile\":\"18707000126\",\"password\":\"secret1\"", null)
						.getAsJsonObject("value").get("token").getAsString());
		MainActivity main = open(MainActivity.class, new Intent());
		click(main.findViewById(R.id.id_indicator_two));
		// Lets the discovery tab start loading before the player cards are searched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// The horizontal list's first child holds the player cards, which are searched by name
		// until this player's card appears.
		ViewGroup row = (ViewGroup) ((ViewGroup) main.findViewById(R.id.horizontal_listview_player)).getChildAt(0);
		View[] card = new View[1];
		AppTestSupport.waitFor(() -> {
			for (int i = 0; i < row.getChildCount(); i++) {
				if ("w7球星".contentEquals(((TextView) row.getChildAt(i).findViewById(R.id.team_name)).getText())) card[0] = row.getChildAt(i);
			}
			return card[0] != null;
		});
		click(card[0].findViewById(R.id.team_ll));
		Intent intent = next(main, UserProfile.class);
		// The card passes the other account's userId on to the profile screen.
		assertEquals(other, intent.getStringExtra("userId"));
		UserProfile profile = open(UserProfile.class, intent);
		AppTestSupport.waitFor(() -> "w7球星".equals(text(profile, R.id.user_name)));
		assertEquals("中锋", text(profile, R.id.user_position));
		// Height and weight are shown together as cm/kg.
		assertEquals("201cm/99kg", text(profile, R.id.user_height));
		// The add-to-team button is shown for a player other than the logged-in one.
		assertEquals(View.VISIBLE, profile.findViewById(R.id.team_add).getVisibility());
	}

	// ---- send feedback ----

	@Test
	public void sendFeedbackFromSettings() throws Exception {
		AppTestSupport.loginApp("18707000063", "w7反馈");
		SettingActivity settings = settings();
		click(settings.findViewById(R.id.setting_feedback_rl));
		FeedbackActivity feedback = open(FeedbackActivity.class, next(settings, FeedbackActivity.class));
		type(feedback, R.id.league_description, "w7 计分页面很好用");
		click(feedback.findViewById(R.id.league_accept));
		AppTestSupport.waitFor(feedback::isFinishing);
		assertEquals("提交反馈成功！", toast());
		// The server records feedback as user id then text, and the newest entry is last.
		String[] last = AppTestSupport.server().getFeedback().get(AppTestSupport.server().getFeedback().size() - 1);
		assertEquals(app().getUserId_2(), last[0]);
		assertEquals("w7 计分页面很好用", last[1]);
	}

	// ---- clear the cache ----

	@Test
	public void clearTheCacheFromSettings() throws Exception {
		// A 1 MB file in the external cache makes the shown size nonzero before clearing.
		File cached = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "w7cached.bin");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[1024 * 1024]);
		}
		SettingActivity settings = settings();
		assertNotEquals("0.0MB", text(settings, R.id.setting_cache_tip));
		click(settings.findViewById(R.id.setting_cache_rl));
		AppTestSupport.waitFor(() -> "缓存清理完毕".equals(toast()));
		assertEquals("0.0MB", text(settings, R.id.setting_cache_tip));
		// Clearing deletes the file itself, not just the shown size.
		assertFalse(cached.exists());
	}

	// ---- about us and the agreement ----

	@Test
	public void aboutUsAndTheUserAgreement() {
		SettingActivity settings = settings();
		click(settings.findViewById(R.id.setting_about_us_rl));
		AboutUsActivity about = open(AboutUsActivity.class, next(settings, AboutUsActivity.class));
		// The About screen shows the build's version name after "版本 ".
		assertEquals("版本 " + BuildConfig.VERSION_NAME, text(about, R.id.extra_about_version));
		assertFalse(text(about, R.id.extra_about_name).isEmpty());

		ActivityLogin login = open(ActivityLogin.class, new Intent(RuntimeEnvironment.getApplication(), ActivityLogin.class));
		click(login.findViewById(R.id.user_agreement));
		AggrementActivity agreement = open(AggrementActivity.class, next(login, AggrementActivity.class));
		assertTrue(text(agreement, R.id.extra_aggrement_text).startsWith("用户协议"));
	}

	// ---- crop an image ----

	@Test
	public void cropTheNewAvatarBeforeItIsUploaded() throws Exception {
		String token = AppTestSupport.loginApp("18707000067", "w7裁剪");
		MainActivity main = open(MainActivity.class, new Intent());
		click(profileTab(main).findViewById(R.id.user_logo));
		ProfileEdit edit = open(ProfileEdit.class, next(main, ProfileEdit.class));
		shadowOf(edit.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		click(edit.findViewById(R.id.user_logo_btn));
		// 80×80 is what CropImageView.startCrop gives for a 200×100 image at aspect 1. A width of
		// 160 gives a height of 160, which is over the 80 limit, so both become 80.
		pickAndCrop(edit, "w7wide.jpg", 200, 100);
		click(edit.findViewById(R.id.user_accept));
		AppTestSupport.waitFor(edit::isFinishing);
		BufferedImage avatar = image(me(token).getAsJsonObject("value").get("avatar").getAsString());
		assertEquals(80, avatar.getWidth());
		assertEquals(80, avatar.getHeight());
	}
}
