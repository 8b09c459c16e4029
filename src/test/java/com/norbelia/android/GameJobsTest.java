/*
 * Drives the app's game, search, picker and personal-stats screens under Robolectric against the
 * local backend server that AppTestSupport starts. Each test first builds its own data by sending
 * API calls straight to that server with fresh accounts and names from uniq, since the server and
 * its data outlive each test. It then builds activities, clicks through them, and asserts on what
 * views show, which Intents were started and what the server stores afterwards. Screens are
 * chained by next, forResult and answer: a click records the started Intent on the caller's
 * shadow, the helper builds the target from that Intent, and for pickers the static request field
 * carries the request back to answer. Replies arrive off the main thread, so waitFor and settle
 * idle the main looper until the expected state shows, and settle also gets each tap past Util's
 * double-click guard.
 */
package com.norbelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norbelia.android.domain.TeamInfo;
import com.norbelia.android.fragments.IndexMainFragment;
import com.norbelia.android.fragments.LeagueDetailFragment;
import com.norbelia.android.fragments.MyDataFragment;
import com.norbelia.android.fragments.ProfileFragment;
import com.norbelia.android.fragments.ShareDialogFragment;
import com.norbelia.android.ui.CompetitionAll;
import com.norbelia.android.ui.CompetitionDetail;
import com.norbelia.android.ui.CompetitionPlayerData;
import com.norbelia.android.ui.CreateCompetition;
import com.norbelia.android.ui.LeagueDetail;
import com.norbelia.android.ui.MyData;
import com.norbelia.android.ui.SearchAll;
import com.norbelia.android.ui.SelectTeamInLeague;
import com.norbelia.android.ui.TeamDetail;
import com.norbelia.android.ui.UserProfile;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.SegmentControlView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/** Games, search and personal data, each from the screen that opens it. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
	/**
	 * Milliseconds in a day, 24 * 60 * 60 * 1000 = 86,400,000, used to place game and league times
	 * relative to now.
	 */
	private static final long DAY = 86_400_000L;
	/**
	 * Appended by uniq so two names made within the same nanosecond remainder still differ; it is
	 * static and is never reset between tests.
	 */
	private static int seq;
	/** The last picker a screen started for a result. */
	private static ShadowActivity.IntentForResult request;

	/**
	 * Runs before every test: the guard's last click time is pushed far into the past, and
	 * server() sets the server address property again.
	 */
	@Before
	public void resetClickGuard() throws Exception {
		AppTestSupport.resetClickGuard();
		// The NATIVE graphics test runs in a sandbox of its own, so the address property is set
		// again here rather than only once per class.
		AppTestSupport.server();
	}

	/**
	 * Starts the server before the first activity of the class is built, so the app's first
	 * requests have somewhere to go.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		AppTestSupport.server();
	}

	// ---- all games ----

	@Test
	public void allGamesListsFinishedThenPending() throws Exception {
		// The owner is only registered through the server, never logged into the app, so these
		// games are seen from another account.
		String owner = AppTestSupport.register(uniq("1310"), uniq("g13o")).get("token").getAsString();
		String pending = uniq("g13p"), finished = uniq("g13f");
		// Both teams get an empty code.
		long h = team(owner, uniq("g13h"), ""), v = team(owner, uniq("g13v"), "");
		// The pending game started three days ago and the finished one two days ago; only the
		// finished one is ended by the call below.
		game(owner, h, v, pending, System.currentTimeMillis() - 3 * DAY);
		long done = game(owner, h, v, finished, System.currentTimeMillis() - 2 * DAY);
		// Ends the game with a 21 to 19 score; the call helper fails the test unless the reply's
		// code is 0.
		call("abandonGame", "\"gameId\":" + done + ",\"hostScore\":21,\"guestScore\":19", owner);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The "all" header on the start screen records an Intent that next turns into the
		// CompetitionAll screen.
		click(main.findViewById(R.id.competition_header_all));
		CompetitionAll all = next(main, CompetitionAll.class);
		ListView list = all.findViewById(R.id.list_item);
		// The first tab lists finished games; the row's texts contain "|21|" because texts closes
		// every TextView's text with "|".
		AppTestSupport.waitFor(() -> row(list, finished) >= 0);
		assertTrue(rows(list)[row(list, finished)].contains("|21|"));
		assertEquals(-1, row(list, pending));
		// Segment 2 of 3 switches to pending games, where only the unfinished game appears.
		tapSegment(all.findViewById(R.id.action_bar_seg), 0, 2);
		AppTestSupport.waitFor(() -> row(list, pending) >= 0);
		assertEquals(-1, row(list, finished));
	}

	// ---- search games, leagues, teams and players, and an empty keyword ----

	@Test
	public void searchEveryTabThenEmptyKeywordListsPlayers() throws Exception {
		// One keyword is shared by a player, a team, a game and a league, so each tab should find
		// exactly one match; other is a player the keyword does not match.
		String kw = uniq("g15k"), other = uniq("g15o");
		JsonObject player = AppTestSupport.register(uniq("1150"), kw + "人");
		String token = player.get("token").getAsString();
		AppTestSupport.register(uniq("1151"), other);
		// The game starts 400 days ahead.
		game(token, team(token, kw + "队", ""), team(token, uniq("g15b"), ""), kw + "赛", System.currentTimeMillis() + 400 * DAY);
		league(token, kw + "联赛");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(fragment(main, IndexMainFragment.class).getView().findViewById(R.id.right_btn));
		SearchAll s = next(main, SearchAll.class);
		ListView list = s.findViewById(R.id.list_item);
		AppTestSupport.waitFor(() -> row(list, kw + "联赛") >= 0);      // the league page opens the league search
		// The search runs on the league tab first, so that tab's results are checked without a
		// tap.
		search(s, kw);
		String[] expected = {kw + "赛", kw + "联赛", kw + "队", kw + "人"};
		// The order of tabs visits the league tab, already searched, first; each other tab is
		// tapped, then the test waits until the refresh spinner stops.
		for (int tab : new int[]{1, 0, 2, 3}) {
			if (tab != 1) {
				tapSegment(s.findViewById(R.id.search_bar_seg), tab, 4);
				AppTestSupport.waitFor(() -> !((SwipeRefreshLayout) s.findViewById(R.id.swip)).isRefreshing());
			}
			// Exactly one row, because the keyword comes from uniq and no other account uses it.
			assertEquals(1, list.getAdapter().getCount());
			assertEquals(0, row(list, expected[tab]));
		}
		// An empty keyword must list players, so the second account, which never matched the
		// keyword, appears.
		search(s, "");
		assertTrue(row(list, other) >= 0);
		// Tapping the player's row opens UserProfile with that player's id as the "userId" extra.
		list.performItemClick(null, row(list, kw + "人"), 0);
		Intent profile = shadowOf(s).getNextStartedActivity();
		assertEquals(UserProfile.class.getName(), profile.getComponent().getClassName());
		assertEquals(player.getAsJsonObject("userInfo").get("userId").getAsString(), profile.getStringExtra("userId"));
	}

	// ---- select mode: a team for a league (checked first), a court (kept in history) ----

	@Test
	public void selectRefusesTeamAlreadyInLeagueAndOffersCourtHistory() throws Exception {
		// The league owner is the app's own user, so the league detail offers the edit menu.
		String me = AppTestSupport.loginApp(uniq("1160"), uniq("g16m"));
		String kw = uniq("g16t"), name = uniq("g16l");
		// Both teams share the keyword, so one search shows both; only the first joins the league.
		long in = team(me, kw + "甲", ""), out = team(me, kw + "乙", ""), l = league(me, name);
		call("addLeagueTeam", "\"leagueId\":" + l + ",\"teamId\":" + in, me);
		LeagueDetail d = leagueDetail(l, name);
		// The third popup row opens SearchAll as a team picker for a result.
		popup(d, R.id.action_bar_more_3);
		SearchAll s = forResult(d, SearchAll.class);
		search(s, kw);
		ListView list = s.findViewById(R.id.list_item);
		list.performItemClick(null, row(list, kw + "甲"), 0);
		// Choosing the team already in the league shows a toast and leaves the picker open.
		AppTestSupport.waitFor(() -> "球队已在联赛中".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(s.isFinishing());
		// The team not yet in the league is accepted and the picker finishes.
		list.performItemClick(null, row(list, kw + "乙"), 0);
		AppTestSupport.waitFor(s::isFinishing);
		// The result Intent carries the chosen TeamInfo.Team as a serializable "data" extra; its
		// id must be the team outside the league.
		assertEquals(out, ((TeamInfo.Team) shadowOf(s).getResultIntent().getSerializableExtra("data")).getId());

		String court = uniq("g16馆");
		CreateCompetition c = fanCreateGame();
		TextView courtView = c.findViewById(R.id.competition_court);
		click(courtView);
		// Type 1 is the court picker; row 0 is the add-court header, so the typed keyword becomes
		// a new court.
		pick(c, 1, court, 0);
		assertEquals(court, courtView.getText().toString());
		// The field is emptied so the check below can pass only if the court comes back from the
		// picker's history list.
		courtView.setText("");
		click(courtView);
		// This picker is not searched: the court chosen before already shows in its list.
		SearchAll history = forResult(c, SearchAll.class);
		ListView rows = history.findViewById(R.id.list_item);
		rows.performItemClick(null, row(rows, court), 0);
		// answer delivers the picker's result to the form, which writes the court back into the
		// field.
		answer(c, history);
		assertEquals(court, courtView.getText().toString());
	}

	// ---- my and another player's stats, shot chart, share as an image ----

	@Test
	public void myStatsAndAnotherPlayersStats() throws Exception {
		// The area string prefixes the accounts' mobiles and names, so each test using recorded
		// gets accounts of its own.
		Recorded r = recorded("119");
		MyData mine = myData(R.id.user_data_rl);
		AppTestSupport.waitFor(() -> "1胜".equals(text(mine, R.id.user_win)));
		// 5.0 matches the 5 points of the one recorded game, a 2 plus a 3.
		assertEquals("5.0", text(mine, R.id.user_text_01));
		// The first game row begins with the opponent team's name, then the 5 points.
		assertTrue(rows(table(mine, R.id.tableView))[0].startsWith(r.guestTeam + "|5|"));
		// The adapter before the refresh is kept so a reload can be seen as a new adapter
		// instance.
		ListAdapter shown = table(mine, R.id.tableView).getAdapter();
		((MyDataFragment) mine.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).onRefresh();
		// onRefresh is called on the fragment directly, and the test waits for the table to get a
		// new adapter.
		AppTestSupport.waitFor(() -> table(mine, R.id.tableView).getAdapter() != shown);
		table(mine, R.id.tableView).performItemClick(null, 0, 0);
		// Drains every started Intent until getNextStartedActivity returns null, skips those
		// without a component, and expects exactly one that opens CompetitionDetail.
		assertEquals(1, Stream.generate(shadowOf(mine)::getNextStartedActivity).takeWhile(Objects::nonNull)
				.filter(i -> i.getComponent() != null && i.getComponent().getClassName().equals(CompetitionDetail.class.getName())).count());



		// The other player's profile is built directly with his userId, as a tap on his name would
		// supply it.
		UserProfile p = Robolectric.buildActivity(UserProfile.class,
				new Intent(RuntimeEnvironment.getApplication(), UserProfile.class).putExtra("userId", r.guestPlayer)).setup().get();
		AppTestSupport.waitFor(() -> r.guestNick.equals(text(p, R.id.user_name)));
		click(p.findViewById(R.id.user_data_rl));
		MyData theirs = next(p, MyData.class);
		// The same game counts as a loss for the opponent.
		AppTestSupport.waitFor(() -> "1负".equals(text(theirs, R.id.user_lose)));
		assertEquals(r.guestNick, text(theirs, R.id.header_user_name));
	}

	@Test
	public void shotChartShowsMadeShotsByArea() throws Exception {
		// The user's two shots were each made from their own area, so each area reads one make out
		// of one try.
		recorded("120");
		MyData map = myData(R.id.user_map_rl);
		View court = map.findViewById(R.id.half_time_image);
		// drawn wraps every painted text in "|", so contains("|1/1|") matches only a whole painted
		// text.
		AppTestSupport.waitFor(() -> drawn(court).contains("|1/1|"));
		assertTrue(drawn(court).contains("|100.0%|"));
	}

	/** The zones show over the court's picture, drawn as the start draws them. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shotChartZonesShowOverTheCourt() throws Exception {
		// A new account has no shots, so every zone is drawn empty.
		AppTestSupport.loginApp(uniq("1200"), uniq("g20n"));
		View court = myData(R.id.user_map_rl).findViewById(R.id.half_time_image);
		// settle lets layout give the view a size; Bitmap.createBitmap throws on a zero width or
		// height.
		settle();
		Bitmap b = Bitmap.createBitmap(court.getWidth(), court.getHeight(), Bitmap.Config.ARGB_8888);
		// With NATIVE graphics real pixels are painted, unlike the recording canvas paint uses.
		court.draw(new Canvas(b));
		// One int per pixel, width times height, filled row by row.
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		assertTrue(IntStream.of(pixels).anyMatch(p -> p == 0xFFA2A6BA));      // an empty zone's grey
	}

	@Test
	public void shareMyDataAsImage() throws Exception {
		recorded("121");
		MyData mine = myData(R.id.user_data_rl);
		AppTestSupport.waitFor(() -> "1胜".equals(text(mine, R.id.user_win)));
		settle();
		// The menu item needs the options menu, which exists after settle has run the posted work.
		shadowOf(mine).clickMenuItem(R.id.action_share);
		AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareDialogFragment);
		// The share dialog's friend button sends a broadcast carrying the image path.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.pin_share_weixin_friend));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast sent is taken as the share request.
		Intent share = sent.get(sent.size() - 1);
		assertEquals("com.norbelia.android.share.information", share.getAction());
		// getIntExtra returns -1 when "shareType" is missing, which fails the check.
		assertEquals(1, share.getIntExtra("shareType", -1));
		byte[] png = Files.readAllBytes(new File(share.getStringExtra("imageUrl")).toPath());
		// Bytes 1 to 3 of a PNG file spell "PNG" in its standard signature, which shows a real PNG
		// image was written.
		assertEquals("PNG", new String(png, 1, 3, "ISO-8859-1"));
	}

	// ---- my games, games I recorded, my leagues, my teams ----

	@Test
	public void myGamesOpenDetail() throws Exception {
		// The host team name comes from uniq, so it finds only this game's row.
		String me = AppTestSupport.loginApp(uniq("1220"), uniq("g22m")), host = uniq("g22h");
		long g = game(me, team(me, host, ""), team(me, uniq("g22v"), ""), uniq("g22n"), System.currentTimeMillis() + DAY);
		// The tap goes to the row's team_rl view rather than the row itself.
		Intent detail = openFromMyList(R.id.user_competition_rl, host, R.id.team_rl);
		assertEquals(CompetitionDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(g, detail.getLongExtra("id", 0));
		// The app's user created the game, so the detail opens editable.
		assertTrue(detail.getBooleanExtra("canEdited", false));
	}

	@Test
	public void gamesIRecordedFromMyGamesMenu() throws Exception {
		// The game belongs to a registered account that is not logged into the app; it starts now.
		String owner = AppTestSupport.register(uniq("1231"), uniq("g23o")).get("token").getAsString();
		String host = uniq("g23h");
		long g = game(owner, team(owner, host, ""), team(owner, uniq("g23v"), ""), uniq("g23n"), System.currentTimeMillis());
		// The app's user logs in afterwards and applies the owner's stats code, so he records the
		// game without owning it.
		String me = AppTestSupport.loginApp(uniq("1230"), uniq("g23m"));
		call("applyStatsCode", "\"code\":\"" + statsCode(g, owner) + "\"", me);
		MyData games = myData(R.id.user_competition_rl);
		settle();
		// The menu item opens a second MyData listing only games the user recorded.
		shadowOf(games).clickMenuItem(R.id.action_code);
		MyData recorded = next(games, MyData.class);
		assertEquals("我录入的比赛", recorded.getSupportActionBar().getTitle());
		ListView list = recorded.findViewById(android.R.id.list);
		AppTestSupport.waitFor(() -> row(list, host) >= 0);
		// Exactly one row: the user recorded only this game.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void myLeaguesOpenLeagueDetail() throws Exception {
		String me = AppTestSupport.loginApp(uniq("1240"), uniq("g24m")), name = uniq("g24l");
		long l = league(me, name);
		// A view id of 0 makes openFromMyList tap the row itself.
		Intent detail = openFromMyList(R.id.user_league_rl, name, 0);
		assertEquals(LeagueDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(l, detail.getLongExtra("leagueId", 0));
	}

	@Test
	public void myTeamsOpenTeamDetail() throws Exception {
		String me = AppTestSupport.loginApp(uniq("1250"), uniq("g25m")), name = uniq("g25t");
		long t = team(me, name, "");
		Intent detail = openFromMyList(R.id.user_team_rl, name, 0);
		assertEquals(TeamDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(t, detail.getLongExtra("teamId", 0));
		assertTrue(detail.getBooleanExtra("canEdited", false));
	}

	// ---- create a single game (the guest team's code checked), a league game ----

	@Test
	public void createSingleGameChecksGuestCode() throws Exception {
		String me = AppTestSupport.loginApp(uniq("1440"), uniq("g44m"));
		String other = AppTestSupport.register(uniq("1441"), uniq("g44o")).get("token").getAsString();
		String host = uniq("g44h"), guest = uniq("g44v"), name = uniq("g44n");
		team(me, host, "");
		// The guest team belongs to another account and has the code "ab12", so choosing it asks
		// for that code.
		long guestId = team(other, guest, "ab12");
		CreateCompetition c = fanCreateGame();
		((EditText) c.findViewById(R.id.competition_name)).setText(name);
		click(c.findViewById(R.id.competition_host));
		chooseFirst(c);
		assertEquals(host, text(c, R.id.competition_host));
		// The wrong code is tried first, then the right one, each through the same picker and code
		// dialog.
		for (String code : new String[]{"zz99", "ab12"}) {
			click(c.findViewById(R.id.competition_guest));
			// Type 4 is the team picker; the guest name is unique, so row 0 is its only result.
			pick(c, 4, guest, 0);
			Dialog d = ShadowDialog.getLatestDialog();
			((EditText) d.findViewById(R.id.item_edit_competition_code)).setText(code);
			click(d.findViewById(R.id.dialog_yes));
			// The code check is a server reply; quiet waits until the loading dialog closes.
			quiet(c);
			if (code.equals("zz99")) {
				assertEquals("球队口令不正确", ShadowToast.getTextOfLatestToast());
				// After a wrong code the guest field stays empty.
				assertEquals("", text(c, R.id.competition_guest));
			}
		}
		assertEquals(guest, text(c, R.id.competition_guest));
		finishGameForm(c, "g44馆");
		// Creating a single game opens MyData from the form.
		assertEquals(MyData.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		// The newest pending game the app's user is part of comes first; its name, guest id and
		// court must match the form.
		JsonObject g = call("listBallerGames", "\"isPending\":true", me).getAsJsonArray("value").get(0).getAsJsonObject();
		assertEquals(name, g.get("name").getAsString());
		assertEquals(guestId, g.get("guestId").getAsLong());
		assertEquals("g44馆", g.get("court").getAsString());
	}

	@Test
	public void createLeagueGameInGroupFromLeagueDetail() throws Exception {
		String me = AppTestSupport.loginApp(uniq("1450"), uniq("g45m"));
		String host = uniq("g45h"), guest = uniq("g45v"), name = uniq("g45l");
		long h = team(me, host, ""), v = team(me, guest, ""), l = league(me, name);
		// Both teams join the league and form the only group, so each is offered when choosing a
		// league game's teams.
		call("addLeagueTeam", "\"leagueId\":" + l + ",\"teamId\":" + h, me);
		call("addLeagueTeam", "\"leagueId\":" + l + ",\"teamId\":" + v, me);
		// createGroup returns the new group's id in "value".
		long g = call("createGroup", "\"leagueId\":" + l + ",\"name\":\"" + uniq("g45组") + "\",\"teams\":[" + h + "," + v + "]", me)
				.get("value").getAsLong();
		LeagueDetail d = leagueDetail(l, name);
		// The second popup row opens CreateCompetition for a result, so a finished form returns to
		// the league detail.
		popup(d, R.id.action_bar_more_2);
		CreateCompetition c = forResult(d, CreateCompetition.class);
		// The period dialog's first choice is taken; with a single group in the league, the check
		// at the end expects the game in group g.
		click(c.findViewById(R.id.competition_period));
		chooseFirst(c);
		for (String team : new String[]{host, guest}) {
			click(c.findViewById(team.equals(host) ? R.id.competition_host : R.id.competition_guest));
			// In a league game each side is chosen in SelectTeamInLeague, then answer hands the
			// choice back to the form.
			SelectTeamInLeague s = forResult(c, SelectTeamInLeague.class);
			ListView list = s.findViewById(R.id.list_item);
			AppTestSupport.waitFor(() -> row(list, team) >= 0);
			list.performItemClick(null, row(list, team), 0);
			answer(c, s);
		}
		finishGameForm(c, "g45馆");
		// The form was started for a result, so finishing it sets RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		JsonObject game = call("listLeagueGames", "\"leagueId\":" + l, me).getAsJsonArray("value").get(0).getAsJsonObject();
		assertEquals(g, game.get("groupId").getAsLong());
		assertEquals(h, game.get("hostId").getAsLong());
		assertEquals(v, game.get("guestId").getAsLong());
	}

	// ---- edit and delete a game ----

	@Test
	public void editThenDeleteGameFromDetailMenu() throws Exception {
		String me = AppTestSupport.loginApp(uniq("1460"), uniq("g46m"));
		String host = uniq("g46h"), renamed = uniq("g46r");
		long g = game(me, team(me, host, ""), team(me, uniq("g46v"), ""), uniq("g46n"), System.currentTimeMillis() + DAY);
		// Opened as a game list opens it, on the info tab.
		CompetitionDetail d = detail(g, false);
		// The host's name shows once the first load has arrived; the edit menu is used only after
		// that.
		AppTestSupport.waitFor(() -> host.equals(text(d, R.id.team_01_name)));
		popup(d, R.id.action_bar_more);
		CreateCompetition edit = forResult(d, CreateCompetition.class);
		// The same form opens in edit mode, titled as an edit of the game.
		assertEquals("编辑比赛", edit.getSupportActionBar().getTitle());
		((EditText) edit.findViewById(R.id.competition_name)).setText(renamed);
		click(edit.findViewById(R.id.competition_accept));
		AppTestSupport.waitFor(edit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// The server must now hold the new name.
		assertEquals(renamed, call("loadGameInfo", "\"gameId\":" + g, me).getAsJsonObject("value").get("name").getAsString());

		// The popup is opened a second time; the new form is used only for its delete menu item.
		popup(d, R.id.action_bar_more);
		CreateCompetition del = forResult(d, CreateCompetition.class);
		settle();
		shadowOf(del).clickMenuItem(R.id.action_delete);
		// The delete asks for confirmation; the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor(del::isFinishing);
		// Deleting the game also finishes the detail screen that opened the form.
		assertTrue(d.isFinishing());
		// AppTestSupport.call is used directly, since the local call would fail on the non-zero
		// code a deleted game's lookup returns.
		assertTrue(AppTestSupport.call("loadGameInfo", "\"gameId\":" + g, me).get("code").getAsInt() > 0);
	}

	// ---- game detail with box score, quarters and shot chart; one player's game stats ----

	@Test
	public void gameDetailInfoBoxScoreAndShotChart() throws Exception {
		Recorded r = recorded("147");
		CompetitionDetail d = detail(r.game, false);
		// "g-court" is the court every game made by the game helper gets.
		AppTestSupport.waitFor(() -> "g-court".equals(text(d, R.id.competition_position)));
		SegmentControlView seg = d.findViewById(R.id.data_bar_seg);
		// Segment 1 of 3 shows the quarter table and box scores.
		tapSegment(seg, 1, 3);
		AppTestSupport.waitFor(() -> d.findViewById(R.id.tableView_quarter) != null);
		// The host row holds 2 and 3 in its first two cells and their sum 5 last; the guest row
		// has no points, as the opponent's only shot missed.
		assertEquals("2|3|-|-|5|,0|0|-|-|0|", String.join(",", rows(table(d, R.id.tableView_quarter))));
		// The player shows with number 7, set for every team member by the team helper.
		assertTrue(texts(d.findViewById(R.id.data_date_ll_host)).contains(r.nick + "/7号"));
		assertTrue(rows(table(d, R.id.tableView_team_one))[0].startsWith("5|"));
		assertTrue(texts(d.findViewById(R.id.star_ll)).contains("本场得分王"));
		click(((ViewGroup) d.findViewById(R.id.star_ll)).getChildAt(0));      // a leader card opens the player's stats in the game
		assertEquals(r.game, next(d, CompetitionPlayerData.class).getIntent().getLongExtra("gameId", 0));
		tapSegment(seg, 2, 3);
		// The third segment draws the shot chart; the test waits until it paints exactly two
		// circles.
		AppTestSupport.waitFor(() -> d.findViewById(R.id.shoot_chart_image) != null && circles(d.findViewById(R.id.shoot_chart_image)) == 2);
	}

	@Test
	public void playerGameStatsFromBoxScore() throws Exception {
		Recorded r = recorded("149");
		// formFinish true opens the detail as recording leaves for it, on the stats tab.
		CompetitionDetail d = detail(r.game, true);
		AppTestSupport.waitFor(() -> texts(d.findViewById(R.id.data_date_ll_host)).contains(r.nick));
		// The second child of the host list is tapped once the user's name shows in that list.
		click(((ViewGroup) d.findViewById(R.id.data_date_ll_host)).getChildAt(1));
		CompetitionPlayerData p = next(d, CompetitionPlayerData.class);
		AppTestSupport.waitFor(() -> r.nick.equals(text(p, R.id.header_user_name)));
		// The score reads 5 to 0, as the opponent scored nothing.
		assertEquals("5:0", text(p, R.id.score_info));
		assertEquals("5", text(p, R.id.user_text_01));
		// The player's chart paints his two shots as circles.
		AppTestSupport.waitFor(() -> circles(p.findViewById(R.id.shoot_chart_image)) == 2);
	}

	// ---- copy the stats code ----

	@Test
	public void copyStatsCodeOfGameNotStarted() throws Exception {
		String me = AppTestSupport.loginApp(uniq("1480"), uniq("g48m"));
		long g = game(me, team(me, uniq("g48h"), ""), team(me, uniq("g48v"), ""), uniq("g48n"), System.currentTimeMillis() + DAY);
		// The code is read from the server by the owner before the detail opens, so the screen's
		// value can be compared.
		String code = statsCode(g, me);
		CompetitionDetail d = detail(g, false);
		AppTestSupport.waitFor(() -> code.equals(text(d, R.id.competition_code)));
		// The second segment shows the code again, next to its copy button.
		tapSegment(d.findViewById(R.id.data_bar_seg), 1, 3);
		AppTestSupport.waitFor(() -> code.equals(text(d, R.id.competition_state_code)));
		click(d.findViewById(R.id.competition_state_code_copy));
		ClipboardManager clip = (ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copy puts the code as the clip's first item.
		assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("成功复制到剪切板", ShadowToast.getTextOfLatestToast());
	}

	// ---- fixtures, made through the replacement as other devices would ----

	static String uniq(String prefix) {
		// % binds before +, so the remainder is appended as a number: prefix "g13o", remainder
		// 123456 and seq 7 give "g13o1234567"; the same form serves as a mobile number when the
		// prefix is digits.
		return prefix + System.nanoTime() % 1000000 + (seq++);
	}

	static JsonObject call(String method, String members, String token) throws Exception {
		JsonObject r = AppTestSupport.call(method, members, token);
		// The reply's JSON is the failure message, so a failing call shows what the server said.
		assertEquals(r.toString(), 0, r.get("code").getAsInt());
		return r;
	}

	static long team(String token, String name, String code) throws Exception {
		// Number 7 is what the box score shows after the player's name; the new team's id comes
		// back in "value".
		return call("createTeam", "\"name\":\"" + name + "\",\"code\":\"" + code + "\",\"number\":7", token).get("value").getAsLong();
	}

	static long game(String token, long host, long guest, String name, long startTime) throws Exception {
		// Every game gets the same court name, courtId -1 and the "standard" scoring rule.
		return call("createSingleGame", "\"name\":\"" + name + "\",\"court\":\"g-court\",\"courtId\":-1,\"isFullCourt\":true,\"startTime\":"
				+ startTime + ",\"description\":\"\",\"hostId\":" + host + ",\"guestId\":" + guest + ",\"pointMappingShortName\":\"standard\"", token)
				.get("value").getAsLong();
	}

	static String statsCode(long game, String owner) throws Exception {
		// Read by the given account; another account can apply the code with applyStatsCode.
		return call("loadGameInfo", "\"gameId\":" + game, owner).getAsJsonObject("value").get("statsCode").getAsString();
	}

	static long league(String token, String name) throws Exception {
		// The league runs from one day ago to 30 days ahead, for 8 teams.
		long now = System.currentTimeMillis();
		return call("createLeague", "\"name\":\"" + name + "\",\"teamCount\":8,\"isFullCourt\":true,\"type\":1,\"city\":\"g城\",\"startTime\":"
				+ (now - DAY) + ",\"endTime\":" + (now + 30 * DAY) + ",\"description\":\"\",\"founder\":\"g主办\"", token).get("value").getAsLong();
	}

	/** A finished game the app's user played in: he scored a 2 (area 8) and a 3 (area 3), his opponent missed a 2. */
	static final class Recorded {
		/**
		 * nick is the app's user; guestPlayer is the opponent's userId, used in his shot and to
		 * open his profile.
		 */
		String nick, guestTeam, guestPlayer, guestNick;
		/**
		 * The id of the game played.
		 */
		long game;
	}

	static Recorded recorded(String area) throws Exception {
		Recorded r = new Recorded();
		r.nick = uniq("g" + area + "m");
		r.guestNick = uniq("g" + area + "o");
		r.guestTeam = uniq("g" + area + "v");
		// The app's user logs in first, so the host team and game are his and the app shows them
		// as his.
		String token = AppTestSupport.loginApp(uniq(area + "0"), r.nick);
		JsonObject other = AppTestSupport.register(uniq(area + "1"), r.guestNick);
		r.guestPlayer = other.getAsJsonObject("userInfo").get("userId").getAsString();
		long host = team(token, uniq("g" + area + "h"), ""), guest = team(other.get("token").getAsString(), r.guestTeam, "");
		// The game started an hour earlier: 3,600,000 ms is 60 minutes.
		r.game = game(token, host, guest, uniq("g" + area + "n"), System.currentTimeMillis() - 3_600_000L);
		// The logged-in user's id becomes the target of his two shots.
		String me = ((BallApplication) BallApplication.getContext()).getUserInfo().getUserId();
		// statsAuth is called before the settings and the sync.
		call("statsAuth", "\"gameId\":" + r.game, token);
		// Half court with the shooting chart on, so shot areas reach the charts.
		call("updateStatsSettings", "\"gameId\":" + r.game + ",\"versusMode\":1,\"isFullCourt\":false,\"pointMappingShortName\":\"standard\",\"isActiveShootingChart\":true", token);
		long t = System.currentTimeMillis();
		// The template fills type, trigger time, target user, team, horizontal offset and shot
		// area; the vertical offset is fixed at 0.3.
		String shot = "{\"type\":%d,\"triggerTime\":%d,\"pastTime\":30,\"params\":{\"targetUserId\":\"%s\",\"teamId\":%d,\"horizontalOffset\":\"%s\",\"verticalOffset\":\"0.3\",\"shootArea\":%d}}";
		// Trigger times rise by 1 ms per command from t, keeping them in order; the three shots
		// are the user's at area 8, his at area 3, and the opponent's at area 1, each with his own
		// team's id.
		String commands = "{\"type\":18,\"triggerTime\":" + t + ",\"pastTime\":0,\"params\":{}},"
				+ String.format(shot, 2, t + 1, me, host, "0.5", 8) + ",{\"type\":14,\"triggerTime\":" + (t + 2) + ",\"pastTime\":600,\"params\":{}},"
				+ String.format(shot, 4, t + 3, me, host, "0.1", 3) + "," + String.format(shot, 3, t + 4, r.guestPlayer, guest, "0.4", 1)
				+ ",{\"type\":20,\"triggerTime\":" + (t + 5) + ",\"pastTime\":40,\"params\":{}}";
		// All commands go in one sync, without an initial lineup.
		call("syncGame", "\"gameId\":" + r.game + ",\"needInitialLineup\":false,\"time\":" + t + ",\"executedCommands\":[" + commands + "]", token);
		return r;
	}

	// ---- driving the screens ----

	/** Runs posted and delayed work; the next tap then passes Util's double-click guard (whose time outlives a test). */
	static void settle() {
		// The loop ends on the first check that isFastDoubleClick answers false; the idle after it
		// puts 600 ms between that check and the next tap.
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		} while (Util.isFastDoubleClick());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	static void click(View v) {
		// Settling first gets the tap past the double-click guard.
		settle();
		// performClick returns true only when a click listener ran, so a view with none fails
		// here.
		assertTrue(v.performClick());
		// Settling again runs the work the click posted, such as starting another screen.
		settle();
	}

	/** Waits for the reply that closes the screen's loading dialog. */
	static void quiet(BaseActivityNoResult a) {
		// The dialog field is null before the first load and hidden once the reply has arrived.
		AppTestSupport.waitFor(() -> a.dialog == null || !a.dialog.isShowing());
	}

	/** The first row of the single-choice dialog the screen opens once its list has arrived. */
	static void chooseFirst(BaseActivityNoResult a) {
		quiet(a);
		// The list dialog shows once its list has arrived, which quiet waits for.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
	}

	/** Builds the activity that the last click started, with the Intent its caller built. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// The first Intent is taken; the loop skips Intents with no component.
		Intent i = shadowOf(from).getNextStartedActivity();
		while (i != null && i.getComponent() == null) {      // the permission request the start screen makes
			i = shadowOf(from).getNextStartedActivity();
		}
		// The Intent is the failure message; no Intent at all fails with a null class name.
		assertEquals(String.valueOf(i), cls.getName(), i == null ? null : i.getComponent().getClassName());
		// The target is built with the caller's own Intent, so it sees the extras the caller set.
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Builds the picker the caller just started for a result. */
	static <T extends Activity> T forResult(Activity caller, Class<T> cls) {
		// Kept in the static field so answer and pick can reach the request; one picker is handled
		// at a time.
		request = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(cls.getName(), request.intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, request.intent).setup().get();
	}

	/** Hands the finished picker's result back to its caller. */
	static void answer(Activity caller, Activity picker) {
		assertTrue(picker.isFinishing());
		// The caller receives the picker's result code and Intent against the request's Intent.
		shadowOf(caller).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		settle();
	}

	/** SearchAll as a picker: searches the keyword and taps a row (0 is the "add court" header on the court tab). */
	static void pick(Activity caller, int type, String keyword, int row) {
		SearchAll search = forResult(caller, SearchAll.class);
		// The "type" extra tells the picker what to list; a missing one reads as 0 and fails the
		// check.
		assertEquals(type, request.intent.getIntExtra("type", 0));
		search(search, keyword);
		((ListView) search.findViewById(R.id.list_item)).performItemClick(null, row, 0);
		answer(caller, search);
	}

	/** Types the keyword into the action bar's search box and waits for the results. */
	static void search(SearchAll search, String keyword) {
		SwipeRefreshLayout swip = search.findViewById(R.id.swip);
		// A missing "type" extra is read as 2, so only the court picker skips the first wait.
		if (search.getIntent().getIntExtra("type", 2) != 1) {        // courts load nothing at first
			AppTestSupport.waitFor(() -> !swip.isRefreshing());
		}
		// The search box is the action bar's custom view.
		EditText box = (EditText) search.getSupportActionBar().getCustomView();
		box.setText(keyword);
		// The search action starts the query; the wait below ends when the refresh spinner stops.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppTestSupport.waitFor(() -> !swip.isRefreshing());
	}

	static void tapSegment(SegmentControlView seg, int index, int count) {
		settle();
		// The centre of the segment: a width of 300 with 3 segments puts index 2 at 300 * 2.5 / 3
		// = 250.
		float x = seg.getWidth() * (index + 0.5f) / count;
		// A down and an up at the same point make a tap; y is 5 pixels from the top.
		seg.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
		seg.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
	}

	static <T> T fragment(FragmentActivity a, Class<T> cls) {
		// The first fragment of the class; get() throws when the activity has none.
		return cls.cast(a.getSupportFragmentManager().getFragments().stream().filter(cls::isInstance).findFirst().get());
	}

	/** The Profile tab's row, and the MyData screen it opens. */
	static MyData myData(int row) {
		// The "mCurrentItem" extra 3 opens the start screen on the tab that holds ProfileFragment.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("mCurrentItem", 3)).setup().get();
		click(fragment(main, ProfileFragment.class).getView().findViewById(row));
		return next(main, MyData.class);
	}

	/** Opens a "my ..." list from the Profile tab and taps the row showing the text (on its view, when given). */
	static Intent openFromMyList(int profileRow, String text, int view) {
		MyData my = myData(profileRow);
		ListView list = my.findViewById(android.R.id.list);
		AppTestSupport.waitFor(() -> row(list, text) >= 0);
		// Settle so the row tap passes the double-click guard.
		settle();
		if (view == 0) {
			list.performItemClick(null, row(list, text), 0);
		} else {
			// A fresh row view comes from the adapter, and its inner view's click listener is
			// triggered.
			list.getAdapter().getView(row(list, text), null, list).findViewById(view).performClick();
		}
		// The screen that the tap started is returned without building it.
		return shadowOf(my).getNextStartedActivity();
	}

	/** "+" then "创建比赛" on the start screen. */
	static CreateCompetition fanCreateGame() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first tap opens the "+" menu; the second picks its create-game item.
		click(main.findViewById(R.id.id_indicator_video));
		click(main.findViewById(R.id.imageView2));
		return next(main, CreateCompetition.class);
	}

	/** The picker's time (now), a new court, the first scoring rule, then "create"; waits for the screen to close. */
	static void finishGameForm(CreateCompetition c, String court) {
		click(c.findViewById(R.id.competition_time));
		// The time picker opens on the current time; the positive button accepts it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(c.findViewById(R.id.competition_court));
		// Row 0 on the court tab is the add-court header, so the court is new and named by the
		// keyword.
		pick(c, 1, court, 0);
		click(c.findViewById(R.id.competition_point_map));
		// The first scoring rule in the list that arrives from the server.
		chooseFirst(c);
		click(c.findViewById(R.id.competition_accept));
		AppTestSupport.waitFor(c::isFinishing);
	}

	/** LeagueDetail as the league lists open it, once its info (and so its edit menu) has arrived. */
	static LeagueDetail leagueDetail(long id, String name) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LeagueDetail.class).putExtra("leagueId", id)
				.putExtra("leagueName", name).putExtra("canEdited", true);
		LeagueDetail d = Robolectric.buildActivity(LeagueDetail.class, i).setup().get();
		// The edit menu appears only once the fragment holds the league info.
		AppTestSupport.waitFor(() -> fragment(d, LeagueDetailFragment.class).getLeagueInfo() != null);
		return d;
	}

	/** A game's detail as the game lists open it (formFinish: as recording leaves for it, on the stats tab). */
	static CompetitionDetail detail(long game, boolean formFinish) {
		CompetitionDetail d = Robolectric.buildActivity(CompetitionDetail.class, new Intent(RuntimeEnvironment.getApplication(),
				CompetitionDetail.class).putExtra("id", game).putExtra("formFinish", formFinish)).setup().get();
		settle();      // its first load starts 100 ms later
		return d;
	}

	/** A row of an edit menu's popup. */
	static void popup(Activity a, int row) {
		settle();
		shadowOf(a).clickMenuItem(R.id.action_edit);
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(row));
	}

	// ---- what the user sees ----

	static String text(Activity a, int id) {
		TextView v = a.findViewById(id);
		// A missing view reads as an empty string, so waits on it keep going until it appears.
		return v == null ? "" : v.getText().toString();
	}

	/** Every text in a view, each followed by "|". */
	static String texts(View v) {
		if (v instanceof TextView) {
			// An EditText is also a TextView, so typed text counts too.
			return ((TextView) v).getText() + "|";
		}
		StringBuilder b = new StringBuilder();
		// A view that is neither a TextView nor a ViewGroup adds nothing: a row with texts "A" and
		// "5" gives "A|5|".
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			b.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return b.toString();
	}

	/** The texts of every row a list shows. */
	static String[] rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// A list with no adapter yields an empty array.
		return IntStream.range(0, a == null ? 0 : a.getCount()).mapToObj(i -> texts(a.getView(i, null, list))).toArray(String[]::new);
	}

	/** The first row showing the text, or -1. */
	static int row(ListView list, String text) {
		String[] rows = rows(list);
		// contains matches part of a row's text, so a unique name finds its row.
		return IntStream.range(0, rows.length).filter(i -> rows[i].contains(text)).findFirst().orElse(-1);
	}

	/** The data rows of a table (below its header). */
	static ListView table(Activity a, int id) {
		// Child 0 is the table's header; child 1 is the list of data rows.
		return (ListView) ((ViewGroup) a.findViewById(id)).getChildAt(1);
	}

	/** What a custom-drawn view paints on its canvas. */
	static ShadowCanvas paint(View v) {
		// Sizes are at least 1, since Bitmap.createBitmap rejects a zero width or height before
		// layout.
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888));
		v.draw(canvas);
		// The shadow canvas records every draw call for the checks below.
		return shadowOf(canvas);
	}

	/** The texts painted, each between "|". */
	static String drawn(View v) {
		ShadowCanvas c = paint(v);
		// The leading "|" bounds every text on both sides: "1/1" and "100.0%" give "|1/1|100.0%|".
		return "|" + IntStream.range(0, c.getTextHistoryCount()).mapToObj(i -> c.getDrawnTextEvent(i).text + "|").collect(Collectors.joining());
	}

	/** The shots a shot chart paints. */
	static int circles(View v) {
		// Counts every circle painted on the recording canvas.
		return paint(v).getCirclePaintHistoryCount();
	}
}
