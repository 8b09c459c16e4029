/*
 * Drives the app's team jobs under Robolectric against the backend's replacement, which is started
 * once for the class and shared by every test. Each test seeds accounts, teams, members and games
 * through AppTestSupport.call, which takes a method name, a JSON fragment without braces and a
 * token, then opens screens with the Intent a previous screen started (found by next) and hands
 * results back with receiveResult, since activities built by Robolectric are not linked to their
 * starter. Checks go through the latest toast, text gathered from freshly bound list rows, and
 * backend state read again by call. The logged-in user is app-wide state, switched by loginApp or
 * use between steps, and the main looper is idled before taps so queued work and the click guard's
 * interval pass.
 */
package com.norbelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norbelia.android.domain.UserInfo;
import com.norbelia.android.ui.CreateTeam;
import com.norbelia.android.ui.DiscoryAll;
import com.norbelia.android.ui.DiscoveryUser;
import com.norbelia.android.ui.ImageCrop;
import com.norbelia.android.ui.InviteToMyTeam;
import com.norbelia.android.ui.MultiImageSelectorActivity;
import com.norbelia.android.ui.MyData;
import com.norbelia.android.ui.MyTeamSelect;
import com.norbelia.android.ui.TeamCreateMembersActivity;
import com.norbelia.android.ui.TeamDetail;
import com.norbelia.android.ui.TeamDetailInfo;
import com.norbelia.android.ui.TeamEditMemberActivity;
import com.norbelia.android.ui.TeamMembersActivity;
import com.norbelia.android.ui.UserProfile;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.SegmentControlView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

/** Team jobs, each from where the program starts it, against the backend's replacement. */
@RunWith(RobolectricTestRunner.class)
public class TeamJobsTest {
	@Before
	public void resetClickGuard() throws Exception {
		// Runs before every test, so no click-guard state left by an earlier test can swallow this
		// test's first tap.
		AppTestSupport.resetClickGuard();
	}

	@BeforeClass
	public static void startServer() throws Exception {
		// One backend serves all tests in the class; each test uses its own phone numbers and team
		// names, so their data can sit side by side on it.
		AppTestSupport.server();
	}

	// ---- helpers ----

	/** Lets Util.isFastDoubleClick's 500 ms pass, then clicks. */
	private static void click(View v) {
		// Idling the main looper for 600 ms advances Robolectric's clock and runs every task due
		// by then, so pending loads also finish before the tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// performClick returns false when no click listener is set, so the assertion also proves
		// the view was wired.
		assertTrue(v.performClick());
	}

	/** The next activity started by a with the given class (others started before it are skipped). */
	private static Intent next(Activity a, Class<?> cls) {
		// The short idle lets starts posted to the looper reach the shadow's queue before it is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// getNextStartedActivity removes each intent it returns, so intents skipped here are gone
		// for any later call of next.
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
			// Intents without a component (implicit ones) never match and are skipped.
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
		}
		throw new AssertionError("not started: " + cls.getSimpleName());
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup runs the whole create, start, resume and visible sequence, so views and their
		// first loads exist when this returns.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void tapSegment(SegmentControlView seg, int index, int count) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// The tap lands in the middle of segment index out of count equal parts; with width 300,
		// index 1 and count 3 that is 300 × 1.5 / 3 = 150.
		float x = seg.getWidth() * (index + 0.5f) / count;
		long t = SystemClock.uptimeMillis();
		// Only an ACTION_UP is dispatched, with down and event time equal, at half the view's
		// height.
		seg.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, seg.getHeight() / 2f, 0));
	}

	/** The positive button of the latest (framework) AlertDialog. */
	private static void confirm() {
		// ShadowAlertDialog only tracks the framework AlertDialog; the support-library dialog of
		// confirmMenu is reached through ShadowDialog instead.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static String toast() {
		// Tests compare this text after waitFor, as the toast can appear only after a backend
		// reply.
		return ShadowToast.getTextOfLatestToast();
	}

	private static long createTeam(String token, String name, boolean needVerify) throws Exception {
		// The name is spliced into the JSON as it is, so it must hold no quote or backslash; the
		// reply's value is the new team's id, and the owner takes jersey number 7.
		return AppTestSupport.call("createTeam", "\"name\":\"" + name + "\",\"number\":7,\"needVerify\":" + needVerify
				+ ",\"type\":1,\"city\":\"浙江-杭州\"", token).get("value").getAsLong();
	}

	private static JsonArray members(long teamId, String token) throws Exception {
		// containsOwner makes the owner count, so a team with its owner and one placeholder yields
		// 2.
		return AppTestSupport.call("listTeamMembers", "\"teamId\":" + teamId + ",\"containsOwner\":true", token).getAsJsonArray("value");
	}

	private static String listText(ListView list) {
		StringBuilder b = new StringBuilder();
		// A ListView with headers returns a wrapping adapter, so the count and the text here
		// include header rows.
		for (int i = 0; i < list.getAdapter().getCount(); i++) b.append(listText(list, i));
		return b.toString();
	}

	private static String listText(ListView list, int position) {
		StringBuilder b = new StringBuilder();
		// A null convertView makes the adapter bind a new row, so the text reflects the adapter's
		// current data rather than what is drawn.
		appendText(list.getAdapter().getView(position, null, list), b);
		return b.toString();
	}

	private static void appendText(View v, StringBuilder b) {
		// Every TextView, EditText and Button included, adds its text followed by '|', so
		// "88|w8换号" means the jersey view comes right before the name view.
		if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) appendText(((android.view.ViewGroup) v).getChildAt(i), b);
		}
	}

	// ---- create a team ----

	@Test
	public void createTeamWithLogoFromTheFanMenu() throws Exception {
		// loginApp returns the token the backend calls of this test use.
		String token = AppTestSupport.loginApp("18708000027", "w8建队人");
		MainActivity main = open(MainActivity.class, new Intent());
		click(main.findViewById(R.id.id_indicator_video));
		click(main.findViewById(R.id.imageView1));
		// The fan menu's button starts CreateTeam from MainActivity, and that intent is opened as
		// its own activity.
		CreateTeam create = open(CreateTeam.class, next(main, CreateTeam.class));

		click(create.findViewById(R.id.team_accept));
		// Accepting with an empty name is refused with this toast before anything is sent.
		assertEquals("请输入队名", toast());

		// The storage permission is granted before the logo tap so the tap goes on to start the
		// picker, which next then asserts.
		shadowOf(create.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		click(create.findViewById(R.id.team_logo));
		Intent pick = next(create, MultiImageSelectorActivity.class);
		// A real 64×64 JPEG in the public pictures directory gives the picker's grid a file to
		// list.
		File jpeg = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "w8logo.jpg");
		jpeg.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(jpeg)) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		MultiImageSelectorActivity picker = open(MultiImageSelectorActivity.class, pick);
		GridView grid = picker.findViewById(R.id.extra_image_grid);
		// Position 0 is skipped and the rest are matched by their path string, so only the file
		// written above is clicked.
		for (int i = 1; i < grid.getAdapter().getCount(); i++) {
			if (jpeg.getPath().equals(grid.getAdapter().getItem(i))) grid.performItemClick(null, i, i);
		}
		// The picker's result is delivered as the answer to the pick intent, which makes
		// CreateTeam start ImageCrop.
		shadowOf(create).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		Intent cropIntent = next(create, ImageCrop.class);
		ImageCrop crop = open(ImageCrop.class, cropIntent);
		click(crop.findViewById(R.id.publisher_accept));
		// The cropped image returns to CreateTeam the same way, setting the logo that is uploaded
		// on save.
		shadowOf(create).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

		assertTrue(((ToggleButton) create.findViewById(R.id.team_verify)).isChecked());      // 是, as the team is saved
		((EditText) create.findViewById(R.id.team_name)).setText("w8雷霆队");
		((EditText) create.findViewById(R.id.team_number)).setText("23");
		// The city button opens a framework AlertDialog; confirm accepts its preselected choice.
		click(create.findViewById(R.id.team_city));
		confirm();
		click(create.findViewById(R.id.team_accept));
		// Saving runs through the backend, so the test polls until CreateTeam finishes itself.
		AppTestSupport.waitFor(create::isFinishing);
		assertEquals("球队创建成功！", toast());
		// After saving, CreateTeam opens MyData; next fails if it did not.
		next(create, MyData.class);

		// The account is new, so the first owned team is the one just created.
		JsonObject team = AppTestSupport.call("listOwnedTeams", "", token).getAsJsonArray("value").get(0).getAsJsonObject();
		assertEquals("w8雷霆队", team.get("name").getAsString());
		assertTrue(team.get("needVerify").getAsBoolean());
		try (InputStream in = new URL(team.get("logo").getAsString()).openStream()) {
			byte[] logo = in.readAllBytes();
			// A JPEG starts with the bytes 0xFF 0xD8, and more than 100 bytes rules out an empty
			// or stub download.
			assertTrue(logo.length > 100 && (logo[0] & 0xff) == 0xFF && (logo[1] & 0xff) == 0xD8);
		}
	}

	// ---- team detail: stats, games, members ----

	/** MyData(4), as CreateTeam opens it, lists the user's teams; a tap opens TeamDetail. */
	private static TeamDetail openFromMyTeams(String teamName) {
		// The extras mirror what CreateTeam passes, giving the screen the current user and edit
		// rights.
		Intent intent = new Intent(BallApplication.getContext(), MyData.class);
		intent.putExtra("dataType", 4);
		intent.putExtra("userInfo", ((BallApplication) BallApplication.getContext()).getUserInfo());
		intent.putExtra("canEdited", true);
		MyData myData = open(MyData.class, intent);
		// tapRow waits until the list's data holds the team before tapping it.
		tapRow(myData.findViewById(android.R.id.list), teamName);
		return open(TeamDetail.class, next(myData, TeamDetail.class));
	}

	@Test
	public void teamDetailShowsStatsGamesAndMembers() throws Exception {
		String token = AppTestSupport.loginApp("18708000028", "w8队长甲");
		// Two teams, one placeholder member and two games are seeded; only the second game gets a
		// score, 60 to 50, giving one win.
		long teamId = createTeam(token, "w8猛龙队", false);
		String other = AppTestSupport.register("18708100028", "w8客队长").get("token").getAsString();
		long guestId = createTeam(other, "w8客队乙", false);
		AppTestSupport.call("createTeamMembers", "\"teamId\":" + teamId
				+ ",\"members\":[{\"userName\":\"w8替补\",\"position\":\"C\",\"jerseyNumber\":9}]", token);
		String game = "\"hostId\":" + teamId + ",\"guestId\":" + guestId + ",\"startTime\":" + (System.currentTimeMillis() + 86400000L);
		AppTestSupport.call("createSingleGame", game, token);
		// The first game stays unplayed; the second one's id is the game to finish.
		long played = AppTestSupport.call("createSingleGame", game, token).get("value").getAsLong();
		AppTestSupport.call("abandonGame", "\"gameId\":" + played + ",\"hostScore\":60,\"guestScore\":50", token);

		TeamDetail detail = openFromMyTeams("w8猛龙队");
		TextView name = detail.findViewById(R.id.team_header_name);
		AppTestSupport.waitFor(() -> "w8猛龙队".contentEquals(name.getText()));
		// Two members: the owner and the placeholder.
		assertEquals("浙江-杭州/成员：2人", ((TextView) detail.findViewById(R.id.team_header_info)).getText().toString());
		ListView list = detail.findViewById(android.R.id.list);
		// Polls until the stats row shows one win and no loss, so the header and stats have
		// loaded.
		AppTestSupport.waitFor(() -> listText(list).contains("1胜|0负"));
		SegmentControlView seg = detail.findViewById(R.id.team_header_main_seg);
		// Segment 1 of 3 shows games, where the guest team's name appears; segment 2 shows
		// members.
		tapSegment(seg, 1, 3);
		AppTestSupport.waitFor(() -> listText(list).contains("w8客队乙"));
		tapSegment(seg, 2, 3);
		AppTestSupport.waitFor(() -> listText(list).contains("w8替补"));
		assertTrue(listText(list).contains("w8队长甲"));
	}

	// ---- change the join code ----

	@Test
	public void ownerChangesTheJoinCode() throws Exception {
		String token = AppTestSupport.loginApp("18708000029", "w8口令队长");
		long teamId = createTeam(token, "w8口令队", false);
		TeamDetail detail = openFromMyTeams("w8口令队");
		TextView code = detail.findViewById(R.id.team_header_code);
		// The label is filled once the team's stats arrive, and only then is it worth tapping.
		AppTestSupport.waitFor(() -> code.getText().toString().startsWith("球队口令"));
		click(code);
		// The code editor is a custom Dialog, so it is read through ShadowDialog rather than as an
		// AlertDialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.item_edit_competition_code)).setText("K9K9");
		dialog.findViewById(R.id.dialog_yes).performClick();
		AppTestSupport.waitFor(() -> "球队口令：K9K9".contentEquals(code.getText()));
		// The backend's stats confirm the new code was stored, not only shown.
		assertEquals("K9K9", AppTestSupport.call("loadTeamStats", "\"teamId\":" + teamId, token)
				.getAsJsonObject("value").get("code").getAsString());
	}

	// ---- edit, quit, dissolve ----

	/** Logs the app in with an account registered earlier (as a finished login leaves it). */
	private static String use(JsonObject account) {
		// Writing the token and setting the user info is what the app keeps after a login, so the
		// app switches account without any screen.
		BallApplication app = (BallApplication) BallApplication.getContext();
		Util.setBallData(app, "data_token", account.get("token").getAsString());
		app.setUserInfo(new Gson().fromJson(account.get("userInfo"), UserInfo.class));
		return account.get("token").getAsString();
	}

	/** TeamDetail's header image opens TeamDetailInfo with the loaded stats. */
	private static TeamDetailInfo openInfo(TeamDetail detail) {
		TextView name = detail.findViewById(R.id.team_header_name);
		// Waits for the header name so TeamDetailInfo gets the loaded stats when the header image
		// is tapped.
		AppTestSupport.waitFor(() -> name.getText().length() > 0);
		click(detail.findViewById(R.id.team_header_img));
		return open(TeamDetailInfo.class, next(detail, TeamDetailInfo.class));
	}

	private static void confirmMenu(Activity a, int itemId) {
		// clickMenuItem returns true only if the activity handled the item; item 1 quits and item
		// 2 dissolves in the test below.
		assertTrue(shadowOf(a).clickMenuItem(itemId));
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void editQuitAndDissolveATeam() throws Exception {
		// The owner is only registered; the app is logged in as the member who applies next.
		JsonObject owner = AppTestSupport.register("18708000030", "w8解散队长");
		long teamId = createTeam(owner.get("token").getAsString(), "w8旧名队", false);
		String memberToken = AppTestSupport.loginApp("18708100030", "w8退队员");
		AppTestSupport.call("applyJoinTeam", "\"teamId\":" + teamId, memberToken);

		// The member, still logged in, opens the team and quits through the menu.
		TeamDetailInfo quit = openInfo(openFromMyTeams("w8旧名队"));
		confirmMenu(quit, 1);
		AppTestSupport.waitFor(quit::isFinishing);
		assertEquals("退出球队成功！", toast());
		// Only the owner is left after the member quits.
		assertEquals(1, members(teamId, memberToken).size());

		// The app switches to the owner for the edits and the dissolve.
		String token = use(owner);
		TeamDetailInfo info = openInfo(openFromMyTeams("w8旧名队"));
		((EditText) info.findViewById(R.id.team_name)).setText("w8新名队");
		((EditText) info.findViewById(R.id.team_code)).setText("AB12");
		click(info.findViewById(R.id.team_accept));
		AppTestSupport.waitFor(info::isFinishing);
		JsonObject stats = AppTestSupport.call("loadTeamStats", "\"teamId\":" + teamId, token).getAsJsonObject("value");
		assertEquals("w8新名队", stats.get("name").getAsString());
		assertEquals("AB12", stats.get("code").getAsString());

		TeamDetail detail = openFromMyTeams("w8新名队");
		TeamDetailInfo ownerInfo = openInfo(detail);
		confirmMenu(ownerInfo, 2);
		// Dissolving closes both the info screen and the detail screen beneath it.
		AppTestSupport.waitFor(() -> ownerInfo.isFinishing() && detail.isFinishing());
		// After dissolving, the owner has no teams left.
		assertEquals(0, AppTestSupport.call("listOwnedTeams", "", token).getAsJsonArray("value").size());
	}

	// ---- apply to join ----

	/** The row of the list that shows the text, bound fresh by the list's adapter. */
	private static View row(ListView list, String text) {
		// Waiting first means some row holds the text, so the scan below stops at that row.
		AppTestSupport.waitFor(() -> list.getAdapter() != null && listText(list).contains(text));
		for (int i = 0; ; i++) {
			// A newly bound row is returned, so finding views in it and clicking them runs the
			// listeners the adapter attached.
			if (listText(list, i).contains(text)) return list.getAdapter().getView(i, null, list);
		}
	}

	/** Taps the list's row that shows the text. */
	private static void tapRow(ListView list, String text) {
		row(list, text);
		// The extra idle lets the click guard's interval pass before the item click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (listText(list, i).contains(text)) {
				// performItemClick gets no view and uses the position as both position and id.
				list.performItemClick(null, i, i);
				return;
			}
		}
	}

	/** DiscoryAll (teams, as DiscoveryFragment's "all" opens it); a tap on the team opens TeamDetail. */
	private static TeamDetail openFromDiscovery(String teamName) {
		// Index 0 selects the team list of DiscoryAll.
		DiscoryAll all = open(DiscoryAll.class, new Intent(BallApplication.getContext(), DiscoryAll.class).putExtra("index", 0));
		tapRow(all.findViewById(android.R.id.list), teamName);
		return open(TeamDetail.class, next(all, TeamDetail.class));
	}

	/** TeamDetail's "申请加入" starts TeamMembersActivity(256) for request 101. */
	private static Intent joinIntent(TeamDetail detail) {
		TextView add = detail.findViewById(R.id.team_header_add);
		// Both the label and a listener are awaited, as the button becomes usable only after the
		// team's state has loaded.
		AppTestSupport.waitFor(() -> "申请加入".contentEquals(add.getText()) && add.hasOnClickListeners());
		click(add);
		return next(detail, TeamMembersActivity.class);
	}

	@Test
	public void applyToJoinAsNewOrByClaimingAPlaceholder() throws Exception {
		String ownerToken = AppTestSupport.register("18708000031", "w8收人队长").get("token").getAsString();
		long teamId = createTeam(ownerToken, "w8招新队", false);
		AppTestSupport.call("createTeamMembers", "\"teamId\":" + teamId
				+ ",\"members\":[{\"userName\":\"w8占位\",\"position\":\"PG\",\"jerseyNumber\":5}]", ownerToken);

		String newcomer = AppTestSupport.loginApp("18708100031", "w8新人");
		TeamDetail detail = openFromDiscovery("w8招新队");
		Intent joinIntent = joinIntent(detail);
		TeamMembersActivity join = open(TeamMembersActivity.class, joinIntent);
		ListView list = join.findViewById(R.id.list_item);
		// The header holds the join-as-new button, so its presence means the join screen is ready.
		AppTestSupport.waitFor(() -> list.getHeaderViewsCount() == 1);
		click(list.findViewById(R.id.team_add));
		AppTestSupport.waitFor(join::isFinishing);
		assertEquals("已加入球队", toast());
		// Returning the join screen's result to TeamDetail is what turns the header button into
		// "已加入".
		shadowOf(detail).receiveResult(joinIntent, shadowOf(join).getResultCode(), shadowOf(join).getResultIntent());
		assertEquals("已加入", ((TextView) detail.findViewById(R.id.team_header_add)).getText().toString());
		// Three members: the owner, the placeholder and the newcomer.
		assertEquals(3, members(teamId, newcomer).size());

		// A second account claims the placeholder, which yields a request to the owner instead of
		// an immediate join.
		AppTestSupport.loginApp("18708200031", "w8认领人");
		join = open(TeamMembersActivity.class, joinIntent(openFromDiscovery("w8招新队")));
		click(row(join.<ListView>findViewById(R.id.list_item), "w8占位").findViewById(R.id.team_add));
		AppTestSupport.waitFor(join::isFinishing);
		assertEquals("已提交入队申请", toast());
		JsonObject request = latestMessage(ownerToken);
		// The owner's newest message is a type 2 request that names the placeholder being claimed.
		assertEquals(2, request.get("type").getAsInt());
		assertEquals("w8占位", request.getAsJsonObject("data").get("targetUserName").getAsString());
	}

	// ---- remove a member, hand over captaincy ----

	/** TeamDetail's members tab, once it shows the member. */
	private static ListView membersTab(TeamDetail detail, String member) {
		ListView list = detail.findViewById(android.R.id.list);
		// Waits for the header so the team has loaded before switching to the members tab, segment
		// 2 of 3.
		AppTestSupport.waitFor(() -> ((TextView) detail.findViewById(R.id.team_header_name)).getText().length() > 0);
		tapSegment(detail.findViewById(R.id.team_header_main_seg), 2, 3);
		row(list, member);
		return list;
	}

	/** A button of the members tab's title row (manage, discover, add). */
	private static Intent memberTabButton(TeamDetail detail, ListView list, int buttonId, Class<?> opens) {
		// Rows are scanned from the top until one contains the button; manage, discover and add
		// share the title row.
		for (int i = 0; ; i++) {
			View button = list.getAdapter().getView(i, null, list).findViewById(buttonId);
			if (button != null) {
				click(button);
				return next(detail, opens);
			}
		}
	}

	@Test
	public void ownerRemovesAMember() throws Exception {
		String token = AppTestSupport.loginApp("18708000032", "w8裁员队长");
		long teamId = createTeam(token, "w8裁员队", false);
		AppTestSupport.call("createTeamMembers", "\"teamId\":" + teamId
				+ ",\"members\":[{\"userName\":\"w8被移除\",\"position\":\"SF\",\"jerseyNumber\":11}]", token);
		TeamDetail detail = openFromMyTeams("w8裁员队");
		ListView tab = membersTab(detail, "w8被移除");
		TeamMembersActivity manage = open(TeamMembersActivity.class, memberTabButton(detail, tab, R.id.team_member_setting, TeamMembersActivity.class));
		ListView list = manage.findViewById(R.id.list_item);
		// On the manage screen a row's team_add button removes that member after confirmation.
		click(row(list, "w8被移除").findViewById(R.id.team_add));
		confirm();
		AppTestSupport.waitFor(() -> "移除队员成功".equals(toast()));
		assertFalse(listText(list).contains("w8被移除"));
		// Only the owner is left after the removal.
		assertEquals(1, members(teamId, token).size());
	}

	@Test
	public void ownerHandsOverCaptaincy() throws Exception {
		// The heir is only registered; the app is logged in as the old captain, and the heir joins
		// through the backend.
		String heir = AppTestSupport.register("18708100033", "w8接班人").get("token").getAsString();
		String token = AppTestSupport.loginApp("18708000033", "w8老队长");
		long teamId = createTeam(token, "w8交接队", false);
		AppTestSupport.call("applyJoinTeam", "\"teamId\":" + teamId, heir);
		TeamDetail detail = openFromMyTeams("w8交接队");
		ListView tab = membersTab(detail, "w8接班人");
		TeamMembersActivity manage = open(TeamMembersActivity.class, memberTabButton(detail, tab, R.id.team_member_setting, TeamMembersActivity.class));
		ListView list = manage.findViewById(R.id.list_item);
		row(list, "w8接班人");
		// Segment 1 of 2 on the manage screen switches the rows to captaincy handover.
		tapSegment(manage.findViewById(R.id.team_member_seg), 1, 2);
		AppTestSupport.waitFor(() -> listText(list).contains("队长交接"));
		click(row(list, "w8接班人").findViewById(R.id.team_add));
		confirm();
		AppTestSupport.waitFor(() -> "队长交接成功".equals(toast()));
		// Loading the stats with the heir's token shows the heir now owns the team.
		assertTrue(AppTestSupport.call("loadTeamStats", "\"teamId\":" + teamId, heir).getAsJsonObject("value").get("owner").getAsBoolean());
	}

	// ---- edit a jersey number ----

	@Test
	public void ownerEditsAJerseyNumber() throws Exception {
		String token = AppTestSupport.loginApp("18708000034", "w8号码队长");
		long teamId = createTeam(token, "w8号码队", false);
		AppTestSupport.call("createTeamMembers", "\"teamId\":" + teamId
				+ ",\"members\":[{\"userName\":\"w8换号\",\"position\":\"PF\",\"jerseyNumber\":8}]", token);
		TeamDetail detail = openFromMyTeams("w8号码队");
		ListView tab = membersTab(detail, "w8换号");
		// Tapping a member's jersey area on the members tab opens the edit screen for that member.
		click(row(tab, "w8换号").findViewById(R.id.member_jersey_rl));
		Intent edit = next(detail, TeamEditMemberActivity.class);
		TeamEditMemberActivity screen = open(TeamEditMemberActivity.class, edit);
		((EditText) screen.findViewById(R.id.extra_jersey_number)).setText("88");
		click(screen.findViewById(R.id.extra_member_accept));
		AppTestSupport.waitFor(screen::isFinishing);
		// The edit result is handed back to TeamDetail, which updates the tab's row from it.
		shadowOf(detail).receiveResult(edit, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertTrue(listText(tab).contains("88|w8换号"));
		for (JsonElement m : members(teamId, token)) {
			if (m.getAsJsonObject().get("userName").getAsString().equals("w8换号")) {
				assertEquals(88, m.getAsJsonObject().get("jerseyNumber").getAsInt());
			}
		}
	}

	// ---- add unregistered members ----

	private static void fillMember(ListView list, int position, String name, String jersey) {
		// A null name leaves the name field as it is and changes only the jersey number.
		View row = list.getAdapter().getView(position, null, list);
		if (name != null) ((EditText) row.findViewById(R.id.member_name)).setText(name);
		((EditText) row.findViewById(R.id.member_jersey)).setText(jersey);
	}

	@Test
	public void addUnregisteredMembersRefusingDuplicateNumbers() throws Exception {
		String token = AppTestSupport.loginApp("18708000035", "w8补员队长");
		long teamId = createTeam(token, "w8补员队", false);
		TeamDetail detail = openFromMyTeams("w8补员队");
		ListView tab = membersTab(detail, "w8补员队长");
		TeamCreateMembersActivity add = open(TeamCreateMembersActivity.class,
				memberTabButton(detail, tab, R.id.team_member_add, TeamCreateMembersActivity.class));
		ListView list = add.findViewById(R.id.list_item);
		// Row 0 asks for 7, which the owner already wears, and row 1 for 12, so the first accept
		// is refused with 7.
		fillMember(list, 0, "w8新兵甲", "7");
		click(add.findViewById(R.id.team_add_member));
		fillMember(list, 1, "w8新兵乙", "12");
		click(add.findViewById(R.id.team_accept));
		AppTestSupport.waitFor(() -> "已存在的球衣号码：7".equals(toast()));
		// Row 0 changed to 12 now clashes with row 1, so the second accept is refused with 12 and
		// nothing is added.
		fillMember(list, 0, null, "12");
		click(add.findViewById(R.id.team_accept));
		AppTestSupport.waitFor(() -> "已存在的球衣号码：12".equals(toast()));
		assertEquals(1, members(teamId, token).size());
		// Row 1 moved to 13 makes 12 and 13 distinct and free, so the third accept succeeds.
		fillMember(list, 1, null, "13");
		click(add.findViewById(R.id.team_accept));
		AppTestSupport.waitFor(add::isFinishing);
		assertEquals("添加球员成功！", toast());
		String roster = members(teamId, token).toString();
		// No position was picked for either row, so both are stored as 小前锋.
		assertTrue(roster.contains("\"userName\":\"w8新兵甲\",\"position\":\"小前锋\",\"jerseyNumber\":12"));
		assertTrue(roster.contains("\"userName\":\"w8新兵乙\",\"position\":\"小前锋\",\"jerseyNumber\":13"));
	}

	// ---- invite a player ----

	private static JsonObject latestMessage(String token) throws Exception {
		// Category 1 messages; the first entry of the array is taken as the latest.
		return AppTestSupport.call("loadMessages", "\"category\":1", token).getAsJsonArray("value").get(0).getAsJsonObject();
	}

	@Test
	public void invitePlayerFromDiscoveryAndFromTheirProfile() throws Exception {
		String player = AppTestSupport.register("18708100036", "w8自由人").get("token").getAsString();
		String token = AppTestSupport.loginApp("18708000036", "w8邀请队长");
		long teamId = createTeam(token, "w8邀请队", false);
		AppTestSupport.call("createTeamMembers", "\"teamId\":" + teamId
				+ ",\"members\":[{\"userName\":\"w8虚位\",\"position\":\"C\",\"jerseyNumber\":21}]", token);
		TeamDetail detail = openFromMyTeams("w8邀请队");
		ListView tab = membersTab(detail, "w8虚位");
		DiscoveryUser discover = open(DiscoveryUser.class, memberTabButton(detail, tab, R.id.team_member_discovery, DiscoveryUser.class));
		ListView players = discover.findViewById(android.R.id.list);
		// On the discovery list a player's team_add starts InviteToMyTeam for that player.
		click(row(players, "w8自由人").findViewById(R.id.team_add));
		InviteToMyTeam invite = open(InviteToMyTeam.class, next(discover, InviteToMyTeam.class));
		ListView list = invite.findViewById(R.id.list_item);
		AppTestSupport.waitFor(() -> list.getHeaderViewsCount() == 1);
		// The header's team_add invites the player as a new member, sending a type 7 message.
		click(list.findViewById(R.id.team_add));
		AppTestSupport.waitFor(invite::isFinishing);
		assertEquals("已发送入队邀请", toast());
		assertEquals(7, latestMessage(player).get("type").getAsInt());

		// The second path goes through the player's profile and the captain's team choice.
		tapRow(players, "w8自由人");
		UserProfile profile = open(UserProfile.class, next(discover, UserProfile.class));
		TextView name = profile.findViewById(R.id.user_name);
		AppTestSupport.waitFor(() -> "w8自由人".contentEquals(name.getText()));   // clicks wait for the profile
		click(profile.findViewById(R.id.team_add));
		MyTeamSelect select = open(MyTeamSelect.class, next(profile, MyTeamSelect.class));
		tapRow(select.findViewById(android.R.id.list), "w8邀请队");
		InviteToMyTeam bind = open(InviteToMyTeam.class, next(select, InviteToMyTeam.class));
		// Choosing the placeholder binds the invitation to it, so the message's type is 19 and
		// names the placeholder.
		click(row(bind.findViewById(R.id.list_item), "w8虚位").findViewById(R.id.team_add));
		AppTestSupport.waitFor(() -> bind.isFinishing() && select.isFinishing());
		JsonObject message = latestMessage(player);
		assertEquals(19, message.get("type").getAsInt());
		assertEquals("w8虚位", message.getAsJsonObject("data").get("targetUserName").getAsString());
	}
}
