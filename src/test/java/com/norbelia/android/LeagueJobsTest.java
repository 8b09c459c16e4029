/*
 * Runs league flows in the app under Robolectric: creating, editing and deleting leagues, adding
 * and removing teams, and managing groups and their games. Each test logs in with
 * AppTestSupport.loginApp, or gets a token from register, and seeds data through
 * AppTestSupport.call. The helpers ok, league, team, addTeams and group wrap those calls. The test
 * then drives screens with click, popup, segment, pickDate and pickTeam, and passes each started
 * Intent to the next Activity it builds. It checks results both in the UI, through texts and view
 * over adapter rows, and on the server, through info, teamsOf and groupPage.
 */
package com.norbelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norbelia.android.domain.UserInfo;
import com.norbelia.android.ui.ActivityBindMobile;
import com.norbelia.android.ui.CompetitionDetail;
import com.norbelia.android.ui.CreateGroup;
import com.norbelia.android.ui.CreateLeague;
import com.norbelia.android.ui.ImageCrop;
import com.norbelia.android.ui.LeagueDetail;
import com.norbelia.android.ui.LeagueGroupCompetition;
import com.norbelia.android.ui.MultiImageSelectorActivity;
import com.norbelia.android.ui.MyData;
import com.norbelia.android.ui.SearchAll;
import com.norbelia.android.ui.SelectTeamInLeague;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.SegmentControlView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

/** Leagues, their teams and groups, from the screens that start them. */
@RunWith(RobolectricTestRunner.class)
public class LeagueJobsTest {
	/**
	 * Runs before every test, so whatever AppTestSupport.resetClickGuard sets is in place before a
	 * test makes its first tap.
	 */
	@Before
	public void resetClickGuard() throws Exception {
		AppTestSupport.resetClickGuard();
	}

	/**
	 * Calls AppTestSupport.server() once, before any test in the class, ahead of the login and
	 * call helpers the tests use.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		AppTestSupport.server();
	}

	// ---- create a league ----

	@Test
	public void createLeagueWithLogoAndDatesFromTheFan() throws Exception {
		// The returned token authorises the server-side checks at the end of the test.
		String token = AppTestSupport.loginApp("19037000001", "w9建联");
		// The permission is granted before the screen is built, because the logo step below goes
		// through the image selector.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		CreateLeague a = Robolectric.buildActivity(CreateLeague.class, fromFan(CreateLeague.class)).setup().get();
		((EditText) a.findViewById(R.id.league_name)).setText("w9春季联赛");
		((EditText) a.findViewById(R.id.league_number)).setText("8");
		((EditText) a.findViewById(R.id.league_founder)).setText("w9体育");
		((EditText) a.findViewById(R.id.league_description)).setText("w9说明");
		// Accepts the city dialog's preselected value; the test later only checks that the saved
		// city contains a dash.
		click(a.findViewById(R.id.league_city));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Item index 2 of the mode list is later read back from the server as versusMode 3.
		click(a.findViewById(R.id.league_mode));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// Both days are local midnights, so the server's startTime and endTime must equal these
		// millis exactly and cannot carry a time of day.
		Calendar start = day(1), end = day(30);
		click(a.findViewById(R.id.league_start_time));
		pickDate(start);
		click(a.findViewById(R.id.league_end_time));
		pickDate(end);

		// The logo takes two screens in turn: the selector returns paths under "select_result",
		// and the Intent it started is answered before ImageCrop is started and answered.
		click(a.findViewById(R.id.league_logo));
		Intent pick = started(a, MultiImageSelectorActivity.class);
		ArrayList<String> chosen = new ArrayList<>();
		chosen.add(photo());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
		Intent crop = started(a, ImageCrop.class);
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("cropped", true));

		// A successful save finishes the screen and opens MyData with dataType 3; the test asserts
		// both, along with the toast.
		click(a.findViewById(R.id.league_accept));
		AppTestSupport.waitFor(a::isFinishing);
		Intent mine = started(a, MyData.class);
		assertEquals(3, mine.getIntExtra("dataType", 0));
		assertEquals("联赛创建成功！", ShadowToast.getTextOfLatestToast());

		// The test's own league is taken as the first entry of this account's list.
		JsonObject league = AppTestSupport.call("listBallerLeagues", "", token).getAsJsonArray("value").get(0).getAsJsonObject();
		assertEquals("w9春季联赛", league.get("name").getAsString());
		assertEquals(3, league.get("versusMode").getAsInt());
		assertEquals(8, league.get("teamCount").getAsInt());
		assertEquals(start.getTimeInMillis(), league.get("startTime").getAsLong());
		assertEquals(end.getTimeInMillis(), league.get("endTime").getAsLong());
		assertTrue(league.get("city").getAsString().contains("-"));
		// A logo value containing "/files/" shows that the cropped image was uploaded, not stored
		// as a local path.
		assertTrue(league.get("logo").getAsString().contains("/files/"));
	}

	@Test
	public void leagueNeedsAMobileAndAName() throws Exception {
		AppTestSupport.loginApp("19037000002", "w9无号");
		BallApplication app = (BallApplication) BallApplication.getContext();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Lets the main screen's startup work run; the wait then blocks until the launch reply has
		// stored the server time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		AppTestSupport.waitFor(() -> Util.getBallData(app, "data_server_time") != null);
		// Once the launch reply has stored the user, a cached user without a mobile.
		UserInfo user = app.getUserInfo();
		// The real mobile is kept so it can be restored before the second half of the test.
		String mobile = user.getMobile();
		user.setMobile("");
		app.setUserInfo(user);
		// With an empty mobile, the fan path starts ActivityBindMobile instead of CreateLeague;
		// started throws if that screen was not started.
		click(main.findViewById(R.id.id_indicator_video));
		click(main.findViewById(R.id.imageView3));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		started(main, ActivityBindMobile.class);

		assertEquals("请先绑定手机", ShadowToast.getTextOfLatestToast());

		user.setMobile(mobile);
		app.setUserInfo(user);
		CreateLeague a = Robolectric.buildActivity(CreateLeague.class, fromFan(CreateLeague.class)).setup().get();
		// The name is left empty, so the save must stop at the name check: the button stays
		// enabled and the screen does not finish.
		click(a.findViewById(R.id.league_accept));
		assertEquals("请输入联赛名称", ShadowToast.getTextOfLatestToast());
		assertTrue(a.findViewById(R.id.league_accept).isEnabled());
		assertFalse(a.isFinishing());
	}

	// ---- edit and delete ----

	@Test
	public void editThenDeleteLeagueFromItsDetail() throws Exception {
		String token = AppTestSupport.loginApp("19038000001", "w9改联");
		// With started false, the league starts tomorrow, and detail opens it with editing
		// allowed.
		long id = league(token, "w9待改联赛", false);
		LeagueDetail d = detail(id, "w9待改联赛", true);

		// The popup's more row opens CreateLeague as an editor, prefilled from the server.
		Intent edit = popup(d, R.id.action_bar_more, CreateLeague.class);
		CreateLeague e = Robolectric.buildActivity(CreateLeague.class, edit).setup().get();
		EditText name = e.findViewById(R.id.league_name);
		assertEquals("w9待改联赛", name.getText().toString());
		name.setText("w9已改联赛");
		click(e.findViewById(R.id.league_accept));
		AppTestSupport.waitFor(e::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		assertEquals("w9已改联赛", info(id, token).get("name").getAsString());
		// The league helper creates every league with type 3, so this value survives an edit that
		// changes only the name.
		assertEquals(3, info(id, token).get("leagueType").getAsInt());      // kept: only the name was edited

		// A fresh editor is opened through the same popup row; deleting runs from its menu, after
		// the confirmation dialog.
		CreateLeague del = Robolectric.buildActivity(CreateLeague.class, popup(d, R.id.action_bar_more, CreateLeague.class)).setup().get();
		shadowOf(del).clickMenuItem(R.id.action_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor(del::isFinishing);
		// Deleting from the editor also finishes the detail screen that opened it.
		assertTrue(d.isFinishing());
		assertEquals("联赛不存在", AppTestSupport.call("loadLeagueInfo", "\"leagueId\":" + id, token).get("memo").getAsString());
	}

	// ---- detail with four tabs ----

	@Test
	public void leagueDetailShowsInfoGamesGroupsAndTeams() throws Exception {
		// The owner only registers; the app is then logged in as a different account, so the
		// detail opens with editing off.
		String owner = AppTestSupport.register("19039000001", "w9看联主").get("token").getAsString();
		long id = league(owner, "w9看联赛", false);
		long a = team(owner, "w9甲队", ""), b = team(owner, "w9乙队", "");
		addTeams(owner, id, a, b);
		long group = group(owner, id, "w9A组", a, b);
		ok("createLeagueGame", "\"leagueId\":" + id + ",\"groupId\":" + group + ",\"hostId\":" + a + ",\"guestId\":" + b
				+ ",\"name\":\"w9揭幕战\",\"startTime\":" + day(2).getTimeInMillis(), owner);

		AppTestSupport.loginApp("19039000002", "w9看客");
		LeagueDetail d = detail(id, "w9看联赛", false);
		// With canEdited false, the edit menu item must be hidden.
		assertFalse(shadowOf(d).getOptionsMenu().findItem(R.id.action_edit).isVisible());
		ListView list = d.findViewById(android.R.id.list);
		assertTrue(texts(list).contains("w9主办"));
		// Each segment replaces the rows of the same ListView, so every wait checks for text the
		// new rows bring.
		segment(d, 1);
		AppTestSupport.waitFor(() -> texts(list).contains("w9甲队") && texts(list).contains("w9乙队"));
		segment(d, 2);
		AppTestSupport.waitFor(() -> texts(list).contains("w9A组"));
		assertTrue(texts(list).contains("w9乙队"));
		segment(d, 3);
		// The wait also requires the group row to be gone, so rows left over from segment 2 cannot
		// satisfy it.
		AppTestSupport.waitFor(() -> !texts(list).contains("w9A组") && texts(list).contains("w9甲队"));
	}

	// ---- add a team, remove it ----

	@Test
	public void addTeamWithItsCodeThenRemoveIt() throws Exception {
		String captain = AppTestSupport.register("19040000001", "w9队长").get("token").getAsString();
		// The captain's team is protected by a code; this account never joins the league.
		team(captain, "w9口令队", "w9k");
		String token = AppTestSupport.loginApp("19040000002", "w9加队");
		long id = league(token, "w9加队联赛", true);
		LeagueDetail d = detail(id, "w9加队联赛", true);

		// A wrong code adds nothing: the toast appears and the server still lists zero teams.
		teamToAdd(d, "w9口令队", "w9x");
		AppTestSupport.waitFor(() -> "球队口令不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, teamsOf(id, token).size());
		// This code differs from the stored one only in case, and it is accepted.
		teamToAdd(d, "w9口令队", "W9K");
		AppTestSupport.waitFor(() -> "邀请球队成功".equals(ShadowToast.getTextOfLatestToast()));
		ListView list = d.findViewById(android.R.id.list);
		AppTestSupport.waitFor(() -> texts(list).contains("w9口令队"));
		assertEquals(1, teamsOf(id, token).size());

		// Removes the first team row through its delete view and confirms the dialog.
		click(view(list, R.id.team_delete, 0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor(() -> !texts(list).contains("w9口令队"));
		assertEquals(0, teamsOf(id, token).size());
	}

	// ---- groups, a group's games ----

	@Test
	public void createEditAndDeleteGroupWithItsTeams() throws Exception {
		String token = AppTestSupport.loginApp("19042000001", "w9分组");
		long id = league(token, "w9分组联赛", true);
		addTeams(token, id, team(token, "w9一队", ""), team(token, "w9二队", ""), team(token, "w9三队", ""));
		LeagueDetail d = detail(id, "w9分组联赛", true);

		// Popup row 4 opens CreateGroup. The Intent is kept so its result can be fed back to the
		// detail screen later.
		Intent create = popup(d, R.id.action_bar_more_4, CreateGroup.class);
		CreateGroup g = Robolectric.buildActivity(CreateGroup.class, create).setup().get();
		((EditText) g.findViewById(R.id.group_name)).setText("w9B组");
		click(g.findViewById(R.id.group_time));
		pickDate(day(3));
		// Two slots are filled first; team_add_member then adds a third slot, index 2, for the
		// third team.
		pickTeam(g, 0, "w9一队");
		pickTeam(g, 1, "w9二队");
		click(g.findViewById(R.id.team_add_member));
		pickTeam(g, 2, "w9三队");
		click(g.findViewById(R.id.team_accept));
		AppTestSupport.waitFor(g::isFinishing);
		// The server keeps the teams in slot order.
		assertEquals("[w9一队, w9二队, w9三队]", groupTeams(id, token).toString());

		// Feeds an OK result back to the detail screen so it reloads its groups.
		shadowOf(d).receiveResult(create, Activity.RESULT_OK, new Intent());
		ListView list = d.findViewById(android.R.id.list);
		AppTestSupport.waitFor(() -> texts(list).contains("w9B组"));
		// The first group row's menu view opens CreateGroup again, now as an editor.
		click(view(list, R.id.group_menu, 0));
		Intent edit = started(d, CreateGroup.class);
		CreateGroup e = Robolectric.buildActivity(CreateGroup.class, edit).setup().get();
		((EditText) e.findViewById(R.id.group_name)).setText("w9C组");
		ListView slots = e.findViewById(R.id.list_item);
		// Deletes the third slot, which holds the third team.
		click(view(slots, R.id.member_del, 2));
		AppTestSupport.waitFor(() -> !texts(slots).contains("w9三队"));
		click(e.findViewById(R.id.team_accept));
		AppTestSupport.waitFor(e::isFinishing);
		assertEquals("[w9一队, w9二队]", groupTeams(id, token).toString());
		assertEquals("w9C组", groupPage(id, token).get(0).getAsJsonObject().get("name").getAsString());

		// The same edit Intent builds a fresh editor; deleting runs from its menu, after the
		// confirmation dialog.
		CreateGroup del = Robolectric.buildActivity(CreateGroup.class, edit).setup().get();
		shadowOf(del).clickMenuItem(R.id.action_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor(del::isFinishing);
		assertEquals(0, groupPage(id, token).size());
	}

	@Test
	public void groupGamesOpenFromTheGroupsTab() throws Exception {
		String token = AppTestSupport.loginApp("19043000001", "w9组赛");
		long id = league(token, "w9组赛联赛", false);
		long a = team(token, "w9东队", ""), b = team(token, "w9西队", ""), c = team(token, "w9南队", "");
		addTeams(token, id, a, b, c);
		long group = group(token, id, "w9D组", a, b);
		// The first game is inside the group; the second, with the third team, has no groupId and
		// must not appear in the group's list.
		long game = ok("createLeagueGame", "\"leagueId\":" + id + ",\"groupId\":" + group + ",\"hostId\":" + a
				+ ",\"guestId\":" + b + ",\"name\":\"w9组内赛\",\"startTime\":" + day(2).getTimeInMillis(), token).get("value").getAsLong();
		ok("createLeagueGame", "\"leagueId\":" + id + ",\"hostId\":" + a + ",\"guestId\":" + c
				+ ",\"name\":\"w9组外赛\",\"startTime\":" + day(2).getTimeInMillis(), token);
		LeagueDetail d = detail(id, "w9组赛联赛", true);
		segment(d, 2);
		ListView list = d.findViewById(android.R.id.list);
		AppTestSupport.waitFor(() -> texts(list).contains("w9D组"));
		// Taps the second view carrying team_ll among the groups tab's rows.
		click(view(list, R.id.team_ll, 1));
		Intent intent = started(d, LeagueGroupCompetition.class);
		LeagueGroupCompetition g = Robolectric.buildActivity(LeagueGroupCompetition.class, intent).setup().get();
		assertEquals("w9D组", g.getSupportActionBar().getTitle());
		ListView games = g.findViewById(android.R.id.list);
		AppTestSupport.waitFor(() -> texts(games).contains("w9东队"));
		assertFalse(texts(games).contains("w9南队"));
		// Opening the group's first game must pass its server id to CompetitionDetail.
		click(view(games, R.id.team_rl, 0));
		Intent open = started(g, CompetitionDetail.class);
		assertEquals(game, open.getLongExtra("id", 0));
	}

	// ---- helpers ----

	private static JsonObject ok(String method, String members, String token) throws Exception {
		// Any reply whose code is not 0 fails the test, with the whole reply as the failure
		// message.
		JsonObject r = AppTestSupport.call(method, members, token);
		assertEquals(r.toString(), 0, r.get("code").getAsInt());
		return r;
	}

	/** A league starting tomorrow (its info still editable), or one started yesterday (managed). */
	private static long league(String token, String name, boolean started) throws Exception {
		// Every league gets 8 teams, type 3 and founder "w9主办"; detail waits for that founder text
		// to know the info has arrived.
		return ok("createLeague", "\"name\":\"" + name + "\",\"teamCount\":8,\"isFullCourt\":true,\"type\":3,\"city\":\"w9城\","
				+ "\"startTime\":" + day(started ? -1 : 1).getTimeInMillis() + ",\"endTime\":" + day(30).getTimeInMillis()
				+ ",\"description\":\"\",\"founder\":\"w9主办\"", token).get("value").getAsLong();
	}

	private static long team(String token, String name, String code) throws Exception {
		// An empty code creates a team that needs no code to be added.
		return ok("createTeam", "\"name\":\"" + name + "\",\"code\":\"" + code + "\"", token).get("value").getAsLong();
	}

	/**
	 * Makes one addLeagueTeam call per team, in the order given.
	 */
	private static void addTeams(String token, long league, long... teams) throws Exception {
		for (long t : teams) {
			ok("addLeagueTeam", "\"leagueId\":" + league + ",\"teamId\":" + t, token);
		}
	}

	/**
	 * A group made here holds exactly two teams and starts tomorrow.
	 */
	private static long group(String token, long league, String name, long a, long b) throws Exception {
		return ok("createGroup", "\"leagueId\":" + league + ",\"name\":\"" + name + "\",\"teams\":[" + a + "," + b + "],\"startTime\":"
				+ day(1).getTimeInMillis(), token).get("value").getAsLong();
	}

	private static JsonObject info(long league, String token) throws Exception {
		return ok("loadLeagueInfo", "\"leagueId\":" + league, token).getAsJsonObject("value");
	}

	private static JsonArray teamsOf(long league, String token) throws Exception {
		// Reads only the first page of up to 20 teams, which covers the counts these tests check.
		return ok("listLeagueTeams", "\"leagueId\":" + league + ",\"firstResult\":0,\"maxResults\":20", token).getAsJsonArray("value");
	}

	private static JsonArray groupPage(long league, String token) throws Exception {
		return ok("loadLeagueGroupPage", "\"leagueId\":" + league, token).getAsJsonArray("value");
	}

	/**
	 * Collects the first group's team names in the order the server returns them.
	 */
	private static ArrayList<String> groupTeams(long league, String token) throws Exception {
		ArrayList<String> names = new ArrayList<>();
		for (JsonElement t : groupPage(league, token).get(0).getAsJsonObject().getAsJsonArray("teams")) {
			names.add(t.getAsJsonObject().get("name").getAsString());
		}
		return names;
	}

	/** Midnight, this many days from today. */
	private static Calendar day(int ahead) {
		// The day is moved first; the second Calendar is then cleared, so hour, minute, second and
		// millisecond are zero. For example, ahead -1 gives yesterday at 00:00 local time.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, ahead);
		Calendar d = Calendar.getInstance();
		d.clear();
		d.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		return d;
	}

	/** Taps a view after the app's double-tap guard (500 ms) has passed. */
	private static void click(View v) {
		// Util.isFastDoubleClick is itself called in the loop condition, so after it returns false
		// another 600 ms pass before the real tap can count as fast.
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		} while (Util.isFastDoubleClick());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// performClick returns true only when the view has a click listener, so a tap on an inert
		// view fails the test.
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The "+" fan's league icon on the main screen, and the screen it opens. */
	private static Intent fromFan(Class<?> screen) {
		// Builds a new MainActivity: the "+" indicator opens the fan, imageView3 is tapped, and a
		// 400 ms idle lets its work run before the started screens are read.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main.findViewById(R.id.id_indicator_video));
		click(main.findViewById(R.id.imageView3));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		return started(main, screen);
	}

	/** Opens a league's detail as MyLeagueFragment does, once its info has arrived. */
	private static LeagueDetail detail(long id, String name, boolean canEdited) {
		// The extras match the keys LeagueDetail reads: leagueId, leagueName and canEdited.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeagueDetail.class)
				.putExtra("leagueId", id).putExtra("leagueName", name).putExtra("canEdited", canEdited);
		LeagueDetail d = Robolectric.buildActivity(LeagueDetail.class, intent).setup().get();
		ListView list = d.findViewById(android.R.id.list);
		AppTestSupport.waitFor(() -> texts(list).contains("w9主办"));
		return d;
	}

	/** The edit menu's popup row, and the screen it starts. */
	private static Intent popup(LeagueDetail d, int row, Class<?> screen) {
		// The idle lets pending work settle before the edit menu item is clicked; the popup window
		// is then read from the application shadow.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		shadowOf(d).clickMenuItem(R.id.action_edit);
		View item = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(row);
		// A hidden row would mean the league is not in a state where that action is offered.
		assertEquals(View.VISIBLE, item.getVisibility());
		click(item);
		return started(d, screen);
	}

	/** The popup's "add team": picks the team in SearchAll and answers the code dialog. */
	private static void teamToAdd(LeagueDetail d, String name, String code) {
		// Popup row 3 opens SearchAll; its refresh must end before the typed search runs, or the
		// wait could read the first load.
		Intent search = popup(d, R.id.action_bar_more_3, SearchAll.class);
		SearchAll s = Robolectric.buildActivity(SearchAll.class, search).setup().get();
		SwipeRefreshLayout swip = s.findViewById(R.id.swip);
		AppTestSupport.waitFor(() -> !swip.isRefreshing());
		EditText box = (EditText) s.getSupportActionBar().getCustomView();
		box.setText(name);
		// Sends the search IME action, as the keyboard's search key would.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppTestSupport.waitFor(() -> !swip.isRefreshing());
		ListView found = s.findViewById(R.id.list_item);
		assertTrue(texts(found).contains(name));
		found.performItemClick(null, 0, 0);
		AppTestSupport.waitFor(s::isFinishing);
		// Returns SearchAll's own result code and Intent to the detail screen, which then shows
		// the code dialog that is filled in below.
		shadowOf(d).receiveResult(search, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.item_edit_competition_code)).setText(code);
		dialog.findViewById(R.id.dialog_yes).performClick();
	}

	/** The next screen of this kind started (others, like permission requests, are passed over). */
	private static Intent started(Activity a, Class<?> screen) {
		// Started Intents are consumed as they are read, so any that do not match, such as
		// permission requests, are lost to later calls.
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
				return i;
			}
		}
		throw new AssertionError(screen.getSimpleName() + " not started");
	}

	/** Taps a segment of the detail's tab bar. */
	private static void segment(LeagueDetail d, int index) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		SegmentControlView seg = d.findViewById(R.id.league_header_main_seg);
		// Aims at the centre of one of four equal segments. For example, a width of 400 and index
		// 2 give x = 400 × 2.5 / 4 = 250.
		float x = seg.getWidth() * (index + 0.5f) / 4;
		seg.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
		seg.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
	}

	private static void pickDate(Calendar day) {
		// Fills the date dialog most recently shown, then confirms it with the positive button.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		DatePicker picker = find(dialog.getWindow().getDecorView(), DatePicker.class);
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Fills a group's team slot through SelectTeamInLeague, as CreateGroup starts it. */
	private static void pickTeam(CreateGroup g, int slot, String name) {
		// Tapping the slot's competition_item starts SelectTeamInLeague, which is built from that
		// Intent.
		click(view(g.findViewById(R.id.list_item), R.id.competition_item, slot));
		Intent intent = started(g, SelectTeamInLeague.class);
		SelectTeamInLeague s = Robolectric.buildActivity(SelectTeamInLeague.class, intent).setup().get();
		ListView list = s.findViewById(R.id.list_item);
		AppTestSupport.waitFor(() -> texts(list).contains(name));
		// Scans rows from the top and clicks the first one whose texts contain the name.
		for (int i = 0; ; i++) {
			if (texts(list.getAdapter().getView(i, null, list)).contains(name)) {
				list.performItemClick(null, i, i);
				break;
			}
		}
		assertTrue(s.isFinishing());
		// The picker's own result is fed back to CreateGroup, and the slot must then show the
		// chosen name.
		shadowOf(g).receiveResult(intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		assertEquals(name, ((TextView) view(g.findViewById(R.id.list_item), R.id.competition_item, slot)).getText().toString());
	}

	/** A small JPEG standing in for a photo from the gallery. */
	private static String photo() throws Exception {
		// Writes a 60×60 bitmap as JPEG at quality 90 into the cache directory and returns its
		// path, as a gallery pick would.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "w9logo.jpg");
		Bitmap b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f.getAbsolutePath();
	}

	/** The n-th view with this id among a list's rows, as its adapter draws them. */
	private static View view(ListView list, int id, int n) {
		// Rows are built fresh with getView(i, null, list), so the returned view carries its
		// listeners without being on screen. Only rows holding the id are counted: with n = 2, the
		// third such row's view is returned.
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, list).findViewById(id);
			if (v != null && n-- == 0) {
				return v;
			}
		}
		throw new AssertionError("no row view " + id);
	}

	/** Every text a list's rows show. */
	private static String texts(ListView list) {
		// Each row's texts are followed by '|', so a name cannot run into the next row's text;
		// with no adapter the result is empty.
		StringBuilder b = new StringBuilder();
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			b.append(texts(a.getView(i, null, list))).append('|');
		}
		return b.toString();
	}

	private static String texts(View v) {
		// Walks the tree depth first and appends '|' after each TextView's text; a view that is
		// neither a TextView nor a ViewGroup adds nothing.
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder b = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			b.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return b.toString();
	}

	/**
	 * Returns the first view of the type in depth-first order, or null when the tree holds none.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null) {
				return t;
			}
		}
		return null;
	}
}
