/*
 * Drives live stat recording and offline sync through Robolectric. Each test creates a game
 * through the API, reaches recording the way the app does (game code dialog, game detail record
 * icon, settings screen), records actions by tapping players, the court and dialogs, and then
 * checks the server's box score, session and game info. Robolectric does not launch started
 * activities, so next() takes the intent an activity started and the test builds the following
 * activity from it. Recording singletons keep state for the whole process and are cleared before
 * each test. Timing matters: clicks idle past the double-click guard, and lineup taps sleep in
 * real time.
 */
package com.norbelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norbelia.android.data.BLDBManager;
import com.norbelia.android.data.BLSQLHelper;
import com.norbelia.android.data.BLOfflineSyncGameHelper;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.data.StatisticsActionDataSourceHelper;
import com.norbelia.android.domain.StateInfo;
import com.norbelia.android.ui.CompetitionDetail;
import com.norbelia.android.ui.CompetitionStateSetting;
import com.norbelia.android.ui.StateMain;
import com.norbelia.android.ui.StateTeamPlayerSet;
import com.norbelia.android.utils.StateActionProcessor;
import com.norbelia.android.utils.Util;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Live stat recording and offline sync, each from where the program starts it, against the replacement. */
@RunWith(RobolectricTestRunner.class)
public class RecordingJobsTest {
	/**
	 * Never reset, so mobile numbers stay unique across every test that shares the class's server.
	 */
	private static int seq;

	@BeforeClass
	public static void startServer() throws Exception {
		AppTestSupport.server();
	}

	/** The recording singletons live as long as the process; each test is a fresh process. */
	@Before
	public void freshProcess() throws Exception {
		AppTestSupport.resetClickGuard();
		// Each class's static "instance" field is cleared, so the next getInstance builds a new
		// one; a class without that field makes setup fail with NoSuchFieldException.
		for (Class<?> c : new Class<?>[]{BLDBManager.class, BLOfflineSyncGameHelper.class, StateActionProcessor.class, StatisticsActionDataSourceHelper.class}) {
			java.lang.reflect.Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	// ---- helpers ----

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets Util.isFastDoubleClick's 500 ms pass, clicks, and lets posted work run. */
	private static void click(View v) {
		// Unlike the message tests, the return of performClick is not checked, and only 100 ms is
		// idled afterwards.
		idle(600);
		v.performClick();
		idle(100);
	}

	private static void confirm(View button) {
		click(button);
		// Expects the click to have opened an alert dialog, whose positive button is then pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Waits for a to start cls (skipping what it started before) and returns that intent. */
	private static Intent next(Activity a, Class<?> cls) {
		// A one-element array lets the lambda store the match it finds.
		Intent[] found = new Intent[1];
		idle(400);
		AppTestSupport.waitFor(() -> {
			// Drains the queue of started intents and drops those for other classes; for example,
			// anything started before StateMain is discarded while waiting for StateMain. Intents
			// without a component are skipped.
			for (Intent i; found[0] == null && (i = shadowOf(a).getNextStartedActivity()) != null; ) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String mobile() {
		// The counter is bumped before formatting, so the first call gives "18711000001" and later
		// calls keep 11 digits up to 99999.
		return String.format("187110%05d", ++seq);
	}

	private static JsonObject call(String method, String members, String token) throws Exception {
		JsonObject r = AppTestSupport.call(method, members, token);
		// Any result code other than 0 fails the test, with the full response as the message.
		assertEquals(r.toString(), 0, r.get("code").getAsInt());
		return r;
	}

	/** A game owned by ownerToken: host team (owner's) and a guest team of another user, two named players each. */
	private static long game(String ownerToken, String name) throws Exception {
		// The guest team belongs to a separately registered user, so only the owner holds the host
		// side.
		String guestToken = AppTestSupport.register(mobile(), "w11客队长").get("token").getAsString();
		// Host team number 4 has 甲 #7 and 乙 #8, guest team number 5 has 丙 #9 and 丁 #10; later text
		// checks rely on 7 and 8.
		long host = team(ownerToken, name + "主", 4, "甲", 7, "乙", 8);
		long guest = team(guestToken, name + "客", 5, "丙", 9, "丁", 10);
		// Created with versusMode 2, which matches the two-a-side lineups built in recording().
		return call("createSingleGame", "\"hostId\":" + host + ",\"guestId\":" + guest + ",\"name\":\"" + name
				+ "\",\"versusMode\":2", ownerToken).get("value").getAsLong();
	}

	private static long team(String token, String name, int number, String p1, int n1, String p2, int n2) throws Exception {
		// Created as type 1 with the given team number; the two named players are added in one
		// call.
		long id = call("createTeam", "\"name\":\"" + name + "\",\"number\":" + number + ",\"type\":1", token).get("value").getAsLong();
		call("createTeamMembers", "\"teamId\":" + id + ",\"members\":[{\"userName\":\"" + p1 + "\",\"jerseyNumber\":" + n1
				+ "},{\"userName\":\"" + p2 + "\",\"jerseyNumber\":" + n2 + "}]", token);
		return id;
	}

	private static JsonObject gameInfo(long id, String token) throws Exception {
		return call("loadGameInfo", "\"gameId\":" + id, token).getAsJsonObject("value");
	}

	private static JsonObject session(long id, String token) throws Exception {
		return call("statsAuth", "\"gameId\":" + id, token).getAsJsonObject("value").getAsJsonObject("session");
	}

	private static String settings(long id, int mode, boolean chart) {
		// Only the mode and the shot-chart flag vary; full court and the "standard" point mapping
		// are fixed.
		return "\"gameId\":" + id + ",\"versusMode\":" + mode + ",\"isFullCourt\":true,\"pointMappingShortName\":\"standard\",\"isActiveShootingChart\":" + chart;
	}

	/** Types a game code into the code dialog that MainActivity's "+" menu opens, and accepts it. */
	private static void enterCode(MainActivity main, String code) {
		// Switches the indicator, taps the "+" image, then fills the latest dialog's code field
		// and confirms it.
		click(main.findViewById(R.id.id_indicator_video));
		click(main.findViewById(R.id.imageView4));
		idle(400);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.item_edit_competition_code)).setText(code);
		click(d.findViewById(R.id.dialog_yes));
	}

	/** Opens the game's detail as the game lists do and taps its record icon (team_status_icon). */
	private static CompetitionDetail recordFromDetail(long id, String hostName) {
		CompetitionDetail detail = Robolectric.buildActivity(CompetitionDetail.class,
				new Intent().putExtra("id", id)).setup().get();
		idle(200);
		// The record icon is tapped only after the host name has loaded, i.e. once the detail has
		// its game data.
		AppTestSupport.waitFor(() -> hostName.equals(text(detail, R.id.team_01_name)));
		click(detail.findViewById(R.id.team_status_icon));
		return detail;
	}

	/** Stores settings and a two-a-side lineup (甲乙 against 丙丁) as the owner, then opens recording from the game's detail. */
	private static StateMain recording(String owner, long id, String name, boolean chart) throws Exception {
		// The settings response lists each side's players; those whose userId starts with "m" are
		// put on court with spots 1, 2 in order.
		JsonObject s = call("updateStatsSettings", settings(id, 2, chart), owner).getAsJsonObject("value");
		StringBuilder lineup = new StringBuilder();
		for (String side : new String[]{"host", "guest"}) {
			int spot = 1;
			JsonArray players = s.getAsJsonObject(side + "Team").getAsJsonArray("players");
			for (JsonElement p : players) {
				if (p.getAsJsonObject().get("userId").getAsString().startsWith("m")) {
					p.getAsJsonObject().addProperty("onCourt", true);
					p.getAsJsonObject().addProperty("spot", spot++);
				}
			}
			// Each side appends ",\"hostPlayers\":[...]" or ",\"guestPlayers\":[...]";
			// substring(1) below drops the leading comma to form the lineup object's body.
			lineup.append(",\"").append(side).append("Players\":").append(players);
		}
		// needInitialLineup false, so recording opens with the lineup already set instead of
		// asking for starters.
		call("syncGame", "\"gameId\":" + id + ",\"needInitialLineup\":false,\"lineup\":{" + lineup.substring(1) + "}", owner);
		// The activity is also given window focus after setup before the test uses it.
		return Robolectric.buildActivity(StateMain.class, next(recordFromDetail(id, name + "主"), StateMain.class)).setup()
				.windowFocusChanged(true).get();
	}

	private static View player(StateMain m, boolean host, int i) {
		// Player i is the i-th child of the host or guest player container.
		return ((ViewGroup) m.findViewById(host ? R.id.players_content_host : R.id.players_content_guest)).getChildAt(i);
	}

	/** Taps a player, the court (Robolectric does not draw, so it is drawn once first) and a button of the shot dialog. */
	private static void shot(StateMain m, View player, boolean three, int button) {
		click(player);
		View court = m.findViewById(R.id.state_touch_image);
		// Drawing once onto a throwaway bitmap gives the court a drawn state before it is touched.
		court.draw(new Canvas(Bitmap.createBitmap(court.getWidth(), court.getHeight(), Bitmap.Config.ARGB_8888)));
		long t = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent: x is the centre, y is 10 px above the bottom for a three and
		// 130 px from the top for a two.
		court.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, court.getWidth() / 2f, three ? court.getHeight() - 10 : 130, 0));
		click(ShadowDialog.getLatestDialog().findViewById(button));
	}

	/** Picks rows (adapter positions) of the open ask dialog and hands them over with its button. */
	private static void ask(int... rows) {
		// With no rows the dialog is just closed through its button, which records the action
		// without a linked player.
		Dialog d = ShadowDialog.getLatestDialog();
		RecyclerView recy = d.findViewById(R.id.recy);
		for (int row : rows) {
			idle(100);
			// Rows are adapter positions in the dialog's list; for example, row 2 gives the "8号
			// 助攻" assist text checked in the recording test.
			click(recy.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.state_player_jersey));
		}
		click(d.findViewById(R.id.player_action_cancel));
	}

	/** Records a two-point basket for the first host player through the dialog without a shot chart. */
	private static void twoPoints(StateMain m) {
		click(player(m, true, 0));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.player_action_two_point_made));
		ask();
	}

	private static View menu(StateMain m, int item) {
		// The title bar button opens a popup, and the item is looked up in the latest popup
		// window.
		click(m.findViewById(R.id.title_bar_clear));
		return shadowOf(m.getApplication()).getLatestPopupWindow().getContentView().findViewById(item);
	}

	private static void synced() {
		// Finished once the session's modified-offline flag is cleared.
		AppTestSupport.waitFor(() -> !StatisticsActionDataSourceHelper.getInstance().getGameSession().isHasModifyedInOffline());
	}

	/** The box-score row of a player by name. */
	private static JsonObject row(JsonObject stats, String name) {
		// Searches both teams' ballerStats; the first row with the name wins, otherwise the test
		// fails.
		for (JsonElement side : stats.getAsJsonArray("teamStats"))
			for (JsonElement r : side.getAsJsonObject().getAsJsonArray("ballerStats"))
				if (name.equals(r.getAsJsonObject().get("userName").getAsString())) return r.getAsJsonObject();
		throw new AssertionError("no row " + name);
	}

	private static View row(RecyclerView recy, int row) {
		// Scrolling and a short idle make sure a view holder exists for the position; otherwise
		// findViewHolderForAdapterPosition returns null.
		recy.scrollToPosition(row);
		idle(50);
		return recy.findViewHolderForAdapterPosition(row).itemView;
	}

	/** A tap on a row's jersey of the lineup grid; a bench tap takes effect 310 ms later, and taps within 300 ms count as a double tap. */
	private static void tap(RecyclerView recy, int row) throws InterruptedException {
		// A real sleep, not looper idling, keeps successive taps more than 300 ms apart so each
		// counts as a single tap.
		Thread.sleep(350);
		View jersey = row(recy, row).findViewById(R.id.state_player_jersey);
		long t = SystemClock.uptimeMillis();
		jersey.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// UP follows DOWN by 50 ms at the jersey's corner; the 400 ms idle then covers the 310 ms
		// delay of a bench tap.
		jersey.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		idle(400);
	}

	// ---- recording rights by game code ----

	@Test
	public void gameCodeFromPlusMenuGrantsRecordingRights() throws Exception {
		// The owner is only registered, while the app is logged in as a different user who is to
		// gain recording rights.
		String owner = AppTestSupport.register(mobile(), "w11主办").get("token").getAsString();
		long id = game(owner, "w11码");
		String code = gameInfo(id, owner).get("statsCode").getAsString();
		String me = AppTestSupport.loginApp(mobile(), "w11记录员");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();

		// A code that differs from the real one: "111111" if the real code is "000000", else
		// "000000".
		enterCode(main, code.equals("000000") ? "111111" : "000000");
		AppTestSupport.waitFor(() -> "比赛代码不正确".equals(ShadowToast.getTextOfLatestToast()));
		// A rejected code leaves this user with an empty statsCode for the game.
		assertEquals("", gameInfo(id, me).get("statsCode").getAsString());

		enterCode(main, code);
		// The right code opens the settings screen for this game and exposes the code to the user.
		Intent setting = next(main, CompetitionStateSetting.class);
		assertEquals(id, setting.getLongExtra("id", 0));
		assertEquals(code, gameInfo(id, me).get("statsCode").getAsString());
	}

	// ---- from a game's detail ----

	@Test
	public void recordFromGameDetailOpensRecording() throws Exception {
		String owner = AppTestSupport.loginApp(mobile(), "w11主办");
		long id = game(owner, "w11详情");
		// With settings stored first, the detail's record icon leads straight to StateMain;
		// without them it leads to CompetitionStateSetting, as the next test shows.
		call("updateStatsSettings", settings(id, 2, true), owner);
		CompetitionDetail detail = recordFromDetail(id, "w11详情主");
		Intent intent = next(detail, StateMain.class);
		StateMain main = Robolectric.buildActivity(StateMain.class, intent).setup().get();
		assertEquals(id, ((StateInfo.State) intent.getSerializableExtra("gameSession")).getGameId());
		// Reads the app's local database directly: the t_game_session row holds the session as
		// JSON, which parses back to the same gameId.
		try (Cursor row = new BLSQLHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("select game_session from t_game_session where game_id=?", new String[]{"" + id})) {
			assertTrue(row.moveToFirst());
			assertEquals(id, new Gson().fromJson(row.getString(0), StateInfo.State.class).getGameId());      // stored as the session itself
		}

		assertEquals("w11详情客", text(main, R.id.state_title_guest_name));
		// No lineup has been set yet, so recording asks for starters.
		assertEquals("请设置首发阵容", text(main, R.id.title_state_team_start_tip));
	}

	// ---- stats settings before the first recording ----

	@Test
	public void statsSettingsBeforeFirstRecording() throws Exception {
		String owner = AppTestSupport.loginApp(mobile(), "w11主办");
		long id = game(owner, "w11设置");
		CompetitionDetail detail = recordFromDetail(id, "w11设置主");
		CompetitionStateSetting setting = Robolectric.buildActivity(CompetitionStateSetting.class,
				next(detail, CompetitionStateSetting.class)).setup().get();
		click(setting.findViewById(R.id.competition_mode));
		// The first mode item gives versusMode 1, checked below against both the intent and the
		// server.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		click(setting.findViewById(R.id.competition_active));
		click(setting.findViewById(R.id.competition_point_map));
		// The point-map dialog is awaited because it may show only after posted work; its second
		// item ends up as "street".
		AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		click(setting.findViewById(R.id.competition_accept));
		// Accepting finishes the settings screen, which then starts StateMain with the new
		// session.
		AppTestSupport.waitFor(setting::isFinishing);
		StateInfo.State session = (StateInfo.State) next(setting, StateMain.class).getSerializableExtra("gameSession");
		assertEquals(1, session.getVersusMode());
		assertFalse(session.isActiveShootingChart());

		assertFalse(call("statsAuth", "\"gameId\":" + id, owner).getAsJsonObject("value").get("needInitialSettings").getAsBoolean());
		assertEquals("street", session(id, owner).getAsJsonObject("pointMapping").get("shortName").getAsString());
		assertEquals(1, gameInfo(id, owner).get("versusMode").getAsInt());
	}

	// ---- record a game ----

	@Test
	public void recordGameThenBoxScoreMatchesScreen() throws Exception {
		String owner = AppTestSupport.loginApp(mobile(), "w11主办");
		long id = game(owner, "w11录");
		StateMain m = recording(owner, id, "w11录", true);
		click(m.findViewById(R.id.state_footer_pause));
		// The first tap on pause starts the quarter.
		assertEquals("第1节比赛开始", text(m, R.id.title_state_team_start_tip));

		// 甲 makes a two, and row 2 of the follow-up dialog names the assist, giving the #8 assist
		// text.
		shot(m, player(m, true, 0), false, R.id.player_action_two_point_made);
		ask(2);
		assertEquals("w11录主 7号 2分命中，由 8号 助攻", text(m, R.id.title_state_team_start_tip));
		// 丙 misses a three; in the follow-up dialog row 2 is picked, and the box score later shows
		// 1 defensive rebound for 甲.
		shot(m, player(m, false, 0), true, R.id.player_action_three_point_miss);
		ask(2);
		click(player(m, true, 1));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.player_action_foul));
		ask(2);
		shot(m, player(m, false, 1), true, R.id.player_action_three_point_made);
		ask();
		// A host timeout, confirmed, later shows as totalTimeouts 1; synced() waits for it to
		// reach the server.
		confirm(m.findViewById(R.id.state_footer_pause_team_host));
		synced();
		click(m.findViewById(R.id.state_footer_pause));
		// Ending the quarter moves the server session to quarterNumber 2.
		confirm(m.findViewById(R.id.state_footer_quarter_over));
		synced();
		assertEquals("第1节比赛结束", text(m, R.id.title_state_team_start_tip));

		// Host 2 from 甲's two, guest 3 from 丁's three, matching the server scores below.
		assertEquals("2", text(m, R.id.state_title_host_score));
		assertEquals("3", text(m, R.id.state_title_guest_score));

		JsonObject stats = call("loadGameStats", "\"gameId\":" + id, owner).getAsJsonObject("value");
		assertEquals(2, stats.getAsJsonArray("scores").get(0).getAsJsonObject().get("totalScore").getAsInt());
		assertEquals(3, stats.getAsJsonArray("scores").get(1).getAsJsonObject().get("totalScore").getAsInt());
		assertEquals(2, row(stats, "甲").get("totalPoints").getAsInt());
		assertEquals(1, row(stats, "甲").get("totalDefRebounds").getAsInt());
		assertEquals(1, row(stats, "乙").get("totalAssists").getAsInt());
		assertEquals(1, row(stats, "乙").get("fouls").getAsInt());
		assertEquals(1, row(stats, "丙").get("totalThreePoints").getAsInt());
		assertEquals(3, row(stats, "丁").get("totalPoints").getAsInt());
		// Three charted shots: the made two and both threes.
		assertEquals(3, call("loadGameShootChart", "\"gameId\":" + id, owner).getAsJsonArray("value").size());
		JsonObject session = session(id, owner);
		assertEquals(2, session.get("quarterNumber").getAsInt());
		assertEquals(1, session.getAsJsonObject("hostTeam").get("totalTimeouts").getAsInt());
	}

	// ---- lineup, jersey colours and a temporary player ----

	@Test
	public void lineupJerseyColourAndTemporaryPlayer() throws Exception {
		String owner = AppTestSupport.loginApp(mobile(), "w11主办");
		long id = game(owner, "w11阵");
		// One-a-side with no shot chart, and no lineup stored, so recording starts by asking for
		// starters.
		call("updateStatsSettings", settings(id, 1, false), owner);
		ActivityController<StateMain> c = Robolectric.buildActivity(StateMain.class, next(recordFromDetail(id, "w11阵主"), StateMain.class)).setup();
		StateMain m = c.get();
		click(m.findViewById(R.id.state_starting_ll_left));
		Intent setIntent = next(m, StateTeamPlayerSet.class);
		// The recording screen is paused while the lineup screen runs and resumed after its result
		// arrives.
		c.pause();
		StateTeamPlayerSet set = Robolectric.buildActivity(StateTeamPlayerSet.class, setIntent).setup().get();
		RecyclerView recy = set.findViewById(R.id.recy);
		idle(100);
		// The rows tapped put 甲 on the host side and 丙 on the guest side, as the assertions below
		// expect.
		tap(recy, 4);
		tap(recy, 9);
		click(row(recy, 0).findViewById(R.id.host_color_set));
		// The colour choice picked here is stored as "#6fb620" on the host team.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.fl_lv));
		click(row(recy, 0).findViewById(R.id.host_player_add));
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.member_name)).setText("w11临时");
		((EditText) add.findViewById(R.id.member_jersey)).setText("33");
		// member_sync is clicked without the idling helper before confirming; the temporary player
		// then appears in the team roster, as the last check shows.
		add.findViewById(R.id.member_sync).performClick();
		click(add.findViewById(R.id.dialog_yes));
		set.onBackPressed();
		assertTrue(set.isFinishing());
		// Robolectric does not return results by itself, so the lineup screen's result intent is
		// handed to the recording screen here.
		shadowOf(m).receiveResult(setIntent, Activity.RESULT_OK, shadowOf(set).getResultIntent());
		c.resume();
		assertEquals("甲", ((TextView) player(m, true, 0).findViewById(R.id.state_player_jersey_name)).getText().toString());
		assertEquals("丙", ((TextView) player(m, false, 0).findViewById(R.id.state_player_jersey_name)).getText().toString());

		click(m.findViewById(R.id.state_footer_pause));
		// Starting and then pausing the game is what gets the lineup pushed so synced() can
		// finish.
		click(m.findViewById(R.id.state_footer_pause));
		synced();
		JsonObject host = session(id, owner).getAsJsonObject("hostTeam");
		assertEquals("#6fb620", host.get("color").getAsString());
		String players = host.getAsJsonArray("players").toString();
		assertTrue(players, players.contains("\"jerseyNumber\":7,\"fouls\":0,\"spot\":1,\"onCourt\":true") && players.contains("w11临时"));
		// The temporary player must take a spot above every other host player's spot.
		int highest = 0, temporary = 0;
		for (JsonElement p : host.getAsJsonArray("players")) {
			int spot = p.getAsJsonObject().get("spot").getAsInt();
			if ("w11临时".equals(p.getAsJsonObject().get("name").getAsString())) temporary = spot;
			else highest = Math.max(highest, spot);
		}
		assertTrue(players, temporary > highest);

		assertTrue(call("listTeamMembers", "\"teamId\":" + host.get("id").getAsLong(), owner).toString().contains("w11临时"));
	}

	// ---- undo the last action ----

	@Test
	public void undoneActionStaysOutOfTheBoxScore() throws Exception {
		String owner = AppTestSupport.loginApp(mobile(), "w11主办");
		long id = game(owner, "w11撤");
		StateMain m = recording(owner, id, "w11撤", false);
		click(m.findViewById(R.id.state_footer_pause));
		twoPoints(m);
		assertEquals("2", text(m, R.id.state_title_host_score));
		// The undo button reverts the two points and reports the undo in the tip.
		click(m.findViewById(R.id.title_state_team_start_tip_btn));
		assertEquals("0", text(m, R.id.state_title_host_score));
		assertEquals("撤销了上次动作", text(m, R.id.title_state_team_start_tip));
		// Pausing pushes the state, so the server box score also shows 0 for the host and 甲.
		click(m.findViewById(R.id.state_footer_pause));
		synced();
		JsonObject stats = call("loadGameStats", "\"gameId\":" + id, owner).getAsJsonObject("value");
		assertEquals(0, stats.getAsJsonArray("scores").get(0).getAsJsonObject().get("totalScore").getAsInt());
		assertEquals(0, row(stats, "甲").get("totalPoints").getAsInt());
	}

	// ---- forfeit with a final score ----

	@Test
	public void forfeitEndsTheGameWithTheTypedScore() throws Exception {
		String owner = AppTestSupport.loginApp(mobile(), "w11主办");
		long id = game(owner, "w11弃");
		StateMain m = recording(owner, id, "w11弃", false);
		click(m.findViewById(R.id.state_footer_pause));
		// The popup's first extra item opens the forfeit dialog, where final scores are typed.
		click(menu(m, R.id.action_bar_more));
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.team_score_host)).setText("20");
		((EditText) d.findViewById(R.id.team_score_guest)).setText("0");
		confirm(d.findViewById(R.id.dialog_yes));
		AppTestSupport.waitFor(m::isFinishing);
		// Finishing opens the game detail with formFinish true, and the server then holds the
		// typed score as final.
		assertTrue(next(m, CompetitionDetail.class).getBooleanExtra("formFinish", false));
		JsonObject game = gameInfo(id, owner);
		assertFalse(game.get("pending").getAsBoolean());
		assertEquals(20, game.get("hostScore").getAsInt());
		assertEquals(0, game.get("guestScore").getAsInt());
	}

	// ---- clear all recorded data ----

	@Test
	public void clearAllRecordedDataResetsTheGame() throws Exception {
		String owner = AppTestSupport.loginApp(mobile(), "w11主办");
		long id = game(owner, "w11清");
		StateMain m = recording(owner, id, "w11清", false);
		click(m.findViewById(R.id.state_footer_pause));
		twoPoints(m);
		// Clearing all data resets the game on the server (settings needed again, host score 0)
		// and leaves no unsynced local session.
		confirm(menu(m, R.id.action_bar_more_2));
		AppTestSupport.waitFor(m::isFinishing);
		next(m, CompetitionDetail.class);
		assertTrue(call("statsAuth", "\"gameId\":" + id, owner).getAsJsonObject("value").get("needInitialSettings").getAsBoolean());
		assertEquals(0, gameInfo(id, owner).get("hostScore").getAsInt());
		assertTrue(BLDBManager.getInstance(m).getUnSyncSessions().isEmpty());
	}

	// ---- end the game ----

	@Test
	public void endGameSyncsAndOpensTheResult() throws Exception {
		String owner = AppTestSupport.loginApp(mobile(), "w11主办");
		long id = game(owner, "w11终");
		StateMain m = recording(owner, id, "w11终", false);
		click(m.findViewById(R.id.state_footer_pause));
		twoPoints(m);
		confirm(m.findViewById(R.id.state_footer_all_over));
		AppTestSupport.waitFor(m::isFinishing);
		assertTrue(next(m, CompetitionDetail.class).getBooleanExtra("formFinish", false));
		// Ending the game also clears the application's gaming flag.
		assertFalse(((BallApplication) m.getApplication()).isGaming());
		JsonObject game = gameInfo(id, owner);
		assertFalse(game.get("pending").getAsBoolean());
		assertEquals(2, game.get("hostScore").getAsInt());
	}

	// ---- sync an offline-recorded game: by the 60 s timer, and when the network comes back ----

	@Test
	public void offlineRecordingSyncsByTimerAndOnReconnect() throws Exception {
		String owner = AppTestSupport.loginApp(mobile(), "w11主办");
		long id = game(owner, "w11网");
		StateMain m = recording(owner, id, "w11网", false);
		click(m.findViewById(R.id.state_footer_pause));
		twoPoints(m);
		// A recorded action is not pushed at once; the server still shows 0 until the 60 s timer
		// fires.
		assertEquals(0, session(id, owner).getAsJsonObject("hostTeam").get("score").getAsInt());
		idle(60_000);
		synced();
		assertEquals(2, session(id, owner).getAsJsonObject("hostTeam").get("score").getAsInt());

		ConnectivityManager cm = (ConnectivityManager) m.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getActiveNetworkInfo();
		// With no active network the next basket stays local, and leaving through the confirmed
		// back button keeps one unsynced session.
		shadowOf(cm).setActiveNetworkInfo(null);
		twoPoints(m);
		confirm(m.findViewById(R.id.title_bar_back));
		AppTestSupport.waitFor(m::isFinishing);
		assertEquals(1, BLDBManager.getInstance(m).getUnSyncSessions().size());
		assertEquals(2, session(id, owner).getAsJsonObject("hostTeam").get("score").getAsInt());

		shadowOf(cm).setActiveNetworkInfo(wifi);
		// Restoring the network and broadcasting the connectivity change makes the stored session
		// sync, taking the server score from 2 to 4.
		m.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppTestSupport.waitFor(() -> BLDBManager.getInstance(m).getUnSyncSessions().isEmpty());
		assertEquals(4, session(id, owner).getAsJsonObject("hostTeam").get("score").getAsInt());
	}

	// ---- the local store and the envelope ----

	@Test
	public void localStoreKeepsACommandAndRollsItBack() throws Exception {
		String owner = AppTestSupport.register(mobile(), "w11主办").get("token").getAsString();
		long id = game(owner, "w11库");
		// The State comes from the settings response, and its host score is set to 2 so the
		// rollback's effect shows on it.
		StateInfo.State s = new Gson().fromJson(call("updateStatsSettings", settings(id, 2, false), owner).getAsJsonObject("value"), StateInfo.State.class);
		s.getHostTeam().setScore(2);
		BLDBManager db = BLDBManager.getInstance(RuntimeEnvironment.getApplication());
		db.insertStatsCommandWithType(2, id, 1, 5, 1000L, "{\"params\":{\"targetUserId\":\"m1\",\"teamId\":" + s.getHostTeam().getId()
				+ "},\"type\":2,\"triggerTime\":1000,\"pastTime\":5}", false, 0L);
		// The inserted command is listed as executed and not yet synchronized.
		assertEquals(1, db.queryNotSynchronizedGameStatsCommandWithGameId(id).getExecutedCommands().size());
		// Rolling back the command takes the host score from 2 to 0 on the passed State and adds
		// one rolled-back entry, while the executed entry stays.
		db.rollbackCommandWithType(2, id, 1000L, true, 2000L, s);
		assertEquals(0, s.getHostTeam().getScore());
		BLDBManager.CommandAll all = db.queryNotSynchronizedGameStatsCommandWithGameId(id);
		assertEquals(1, all.getRollbackedCommands().size());
		assertEquals(1, all.getExecutedCommands().size());
	}

	@Test
	public void envelopeCarriesTheStoredToken() {
		Context app = RuntimeEnvironment.getApplication();
		// With no stored token the envelope has no "token" key at all.
		assertFalse(DataParamsUtil.params(app, "\"a\":1").contains("token"));
		Util.setBallData(app, "data_token", "w11tok");
		// Once "data_token" is stored, the envelope carries it and wraps the given members in a
		// "params" object.
		JsonObject env = JsonParser.parseString(DataParamsUtil.params(app, "\"a\":1")).getAsJsonObject();
		assertEquals("w11tok", env.get("token").getAsString());
		assertEquals(1, env.getAsJsonObject("params").get("a").getAsInt());
	}
}
