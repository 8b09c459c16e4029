/*
 * Runs Robolectric tests of MainActivity: its launch reply, its tabs, its permission prompts, its
 * "+" button when logged out, and the services the application starts. Each test seeds server data
 * through AppTestSupport with tokens from register or loginApp. It then builds the screen with
 * launch and drives it with click or direct taps while idling the main looper. Results are read
 * from views: fragment finds a tab's fragment through nested fragment managers, shows and
 * positionOf search text through adapters, and tip reads an indicator's badge count.
 */
package com.norbelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norbelia.android.data.BLDBManager;
import com.norbelia.android.domain.StateInfoAuth;
import com.norbelia.android.domain.UserInfo;
import com.norbelia.android.event.NetWorkStateReceiver;
import com.norbelia.android.fragments.DiscoveryFragment;
import com.norbelia.android.fragments.IndexCompetitionFragment;
import com.norbelia.android.fragments.IndexLeagueFragment;
import com.norbelia.android.fragments.MessageFragment;
import com.norbelia.android.fragments.ProfileFragment;
import com.norbelia.android.service.SystemTimeSynchronizationService;
import com.norbelia.android.ui.ActivityLogin;
import com.norbelia.android.ui.LeagueDetail;
import com.norbelia.android.ui.TeamDetail;
import com.norbelia.android.utils.Util;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The start: MainActivity, its four tabs and what they open on the first screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Before every test, AppTestSupport.resetClickGuard is called and AppTestSupport.server() is
	 * obtained, in that order.
	 */
	@Before
	public void resetClickGuard() throws Exception {
		AppTestSupport.resetClickGuard();
		AppTestSupport.server();
	}

	@BeforeClass
	public static void startServer() throws Exception {
		AppTestSupport.server();
	}

	/** appLaunch stores the server clock and lights the version and message tab dots. */
	@Test
	public void appLaunchSetsServerClockAndTabDots() throws Exception {
		// loginApp also sets the app's logged-in user, so MainActivity launches with a session.
		String token = AppTestSupport.loginApp("13906000091", "w6启动");
		AppTestSupport.call("createLeague", "\"name\":\"w6启动联赛\"", token);   // leaves an unread system message
		// The latest version is raised for this test only; the finally block puts back "1.2.3", so
		// later tests do not see it.
		AppTestSupport.server().setLatestVersion("9.0.0", 900, false);
		BallApplication app = (BallApplication) RuntimeEnvironment.getApplication();
		// The cached user gets an outdated nickname; the launch reply must replace it with the
		// server's value.
		UserInfo stale = app.getUserInfo();
		stale.setNickName("w6旧名");
		app.setUserInfo(stale);
		try {
			MainActivity activity = launch(null).get();
			// Waits until the server time is stored and the fourth tab's badge count reads 0.
			AppTestSupport.waitFor(() -> Util.getBallData(activity, "data_server_time") != null && tip(activity, R.id.id_indicator_four) == 0);
			assertEquals("w6启动", app.getUserInfo().getNickName());

			assertNotNull(Util.getBallData(activity, "data_server_time_write_time"));
			assertTrue(Util.getBallData(activity, "data_version_info").contains("9.0.0"));
			assertEquals(0, tip(activity, R.id.id_indicator_three));
		} finally {
			AppTestSupport.server().setLatestVersion("1.2.3", 123, false);
		}
	}

	/** the home page lists the server's public leagues; a tap opens the league. */
	@Test
	public void homeListsPublicLeagues() throws Exception {
		// register only returns a token, so the app stays logged out while listing public leagues.
		String token = AppTestSupport.register("13906000111", "w6联赛主").get("token").getAsString();
		long id = AppTestSupport.call("createLeague", "\"name\":\"w6公开联赛\",\"startTime\":4102444800000", token).get("value").getAsLong();
		MainActivity activity = launch(null).get();
		IndexLeagueFragment page = fragment(activity, IndexLeagueFragment.class);
		AppTestSupport.waitFor(() -> shows(page.getView(), "w6公开联赛"));
		ListView list = page.getView().findViewById(android.R.id.list);
		// Finds the row by building it through the adapter; the position is passed as both
		// position and id.
		int position = positionOf(list, "w6公开联赛");
		list.performItemClick(null, position, position);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LeagueDetail.class.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getLongExtra("leagueId", 0));
	}

	/** the games page shows finished games first and pending ones after the toggle; it settles as the start draws it. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void homeGamesTogglePendingAndFinished() throws Exception {
		String token = AppTestSupport.register("13906000121", "w6比赛主").get("token").getAsString();
		long a = team(token, "w6主队甲", false), b = team(token, "w6客队乙", false), c = team(token, "w6客队丙", false);
		AppTestSupport.call("createSingleGame", "\"hostId\":" + a + ",\"guestId\":" + b + ",\"startTime\":978393600000", token);
		// Of the two games, only this one is ended, by abandonGame with a 20–11 score. The
		// finished view must show it, and the pending view the other.
		long done = AppTestSupport.call("createSingleGame", "\"hostId\":" + a + ",\"guestId\":" + c + ",\"startTime\":4070908800000", token).get("value").getAsLong();
		AppTestSupport.call("abandonGame", "\"gameId\":" + done + ",\"hostScore\":20,\"guestScore\":11", token);
		AppTestSupport.call("createLeague", "\"name\":\"w6比赛页联赛\",\"startTime\":4102444800000", token);   // both home pages hold rows
		MainActivity activity = launch(null).get();
		IndexCompetitionFragment page = fragment(activity, IndexCompetitionFragment.class);
		// The tab is tapped directly, without click's idling, so assertSettles sees every task the
		// switch schedules.
		activity.findViewById(R.id.tv_tab_2).performClick();
		assertSettles(page.getView(), "w6客队丙");
		assertFalse(shows(page.getView(), "w6客队乙"));
		click(page.getView().findViewById(R.id.status_pending_yes));
		AppTestSupport.waitFor(() -> shows(page.getView(), "w6客队乙"));
		assertFalse(shows(page.getView(), "w6客队丙"));
	}

	/** the discovery tab lists the server's teams and players, drawn; a team tap opens it. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void discoveryListsTeamsAndPlayers() throws Exception {
		String token = AppTestSupport.register("13906000141", "w6发现球员").get("token").getAsString();
		long id = team(token, "w6发现球队", false);
		MainActivity activity = launch(null).get();
		// Switches to the discovery tab before its fragment's view is read.
		click(activity.findViewById(R.id.id_indicator_two));
		View page = fragment(activity, DiscoveryFragment.class).getView();
		AppTestSupport.waitFor(() -> shows(page, "w6发现球队") && shows(page, "w6发现球员"));
		// The first child of the horizontal team list is a row; the first item inside it holds
		// team_ll.
		ViewGroup row = (ViewGroup) ((ViewGroup) page.findViewById(R.id.horizontal_listview_team)).getChildAt(0);
		click(((ViewGroup) row.getChildAt(0)).findViewById(R.id.team_ll));
		// Under native graphics a drawn item has a real size; a zero width or height means it was
		// never laid out.
		assertTrue(row.getChildAt(0).getWidth() > 0 && row.getChildAt(0).getHeight() > 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TeamDetail.class.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getLongExtra("teamId", 0));
	}

	/** the profile tab shows the nick name the server holds (changed on another device). */
	@Test
	public void profileShowsServerNickName() throws Exception {
		String token = AppTestSupport.loginApp("13906000171", "w6旧名");
		// The nickname is changed on the server after login, so only a fresh load from the server
		// can show it.
		AppTestSupport.call("updateUserInfo", "\"nickName\":\"w6新名\"", token);
		MainActivity activity = launch(null).get();
		click(activity.findViewById(R.id.id_indicator_four));
		View page = fragment(activity, ProfileFragment.class).getView();
		AppTestSupport.waitFor(() -> "w6新名".equals(((TextView) page.findViewById(R.id.user_name)).getText().toString()));
	}

	/** another account's join request shows in the message overview, with the dots. */
	@Test
	public void messageOverviewShowsJoinRequest() throws Exception {
		String owner = AppTestSupport.loginApp("13906000601", "w6队长");
		// A team with needVerify true makes the other account's apply a join request that the
		// owner sees.
		long id = team(owner, "w6消息球队", true);
		String other = AppTestSupport.register("13906000602", "w6申请人").get("token").getAsString();
		AppTestSupport.call("applyJoinTeam", "\"teamId\":" + id, other);
		MainActivity activity = launch(null).get();
		View page = fragment(activity, MessageFragment.class).getView();
		AppTestSupport.waitFor(() -> shows(page, "球员w6申请人申请加入球队w6消息球队"));   // loaded on resume
		// The tab's check hides the dots and shows them again from checkMessage; the clock stays
		// put so its reply comes before the page's delayed first load, as on a device.
		activity.findViewById(R.id.id_indicator_three).performClick();
		AppTestSupport.waitFor(() -> page.findViewById(R.id.message_dot_user).getVisibility() == View.VISIBLE && tip(activity, R.id.id_indicator_three) == 0);
		// The request row must offer the agree action.
		assertEquals(View.VISIBLE, page.findViewById(R.id.message_action_agree).getVisibility());
	}

	/** onResume asks for the permissions; rationale, denial and never-ask are handled. */
	@Test
	public void permissionsAskedOnResume() {
		ActivityController<MainActivity> controller = launch(null);
		MainActivity activity = controller.get();
		// On first resume CAMERA is requested first. Denying it without a rationale shows the
		// never-ask toast.
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
		activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals(activity.getString(R.string.permission_camera_never_askagain), ShadowToast.getTextOfLatestToast());

		// The other two permissions are granted so that only CAMERA is left to ask for. A
		// rationale flag is set for it, so the next resume shows the rationale dialog.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
		controller.pause().resume();
		AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button of the rationale dialog leads to the permission-denied toast.
		rationale.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
		controller.pause().resume();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
		assertNotSame(asked, again);
		assertEquals(Manifest.permission.CAMERA, again.requestedPermissions[0]);
	}

	/** The "+" button while logged out opens the login screen. */
	@Test
	public void plusWhileLoggedOutOpensLogin() {
		// No login happens in this test, so the "+" indicator leads to ActivityLogin, whose layout
		// holds fragment_container.
		MainActivity activity = launch(null).get();
		click(activity.findViewById(R.id.id_indicator_video));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
		assertNotNull(Robolectric.buildActivity(ActivityLogin.class, next).setup().get().findViewById(R.id.fragment_container));
	}

	/** BallApplication starts the clock service (its appLaunch) and the sync receiver, which uploads an offline session. */
	@Test
	public void applicationStartsClockServiceAndSyncReceiver() throws Exception {
		BallApplication app = (BallApplication) BallApplication.getContext();
		// The first service the application started must be the clock service; running its start
		// command triggers the launch call whose reply stores message info and the server time.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(SystemTimeSynchronizationService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(SystemTimeSynchronizationService.class, started).create().startCommand(0, 1);
		AppTestSupport.waitFor(() -> Util.getBallData(app, "data_message_info") != null && Util.getBallData(app, "data_server_time") != null);

		NetWorkStateReceiver receiver = null;
		// Picks the NetWorkStateReceiver from all the application's registered receivers and
		// checks that it holds this application.
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (w.broadcastReceiver instanceof NetWorkStateReceiver) {
				receiver = (NetWorkStateReceiver) w.broadcastReceiver;
			}
		}
		assertSame(app, receiver.mApplication);
		String token = AppTestSupport.loginApp("13906000011", "w6同步");
		long game = AppTestSupport.call("createSingleGame", "\"hostId\":" + team(token, "w6同步甲", false)
				+ ",\"guestId\":" + team(token, "w6同步乙", false), token).get("value").getAsLong();
		// The stats auth reply is parsed into StateInfoAuth and written into the local database,
		// so an unsynced session waits there for upload.
		StateInfoAuth auth = new Gson().fromJson(AppTestSupport.call("statsAuth", "\"gameId\":" + game, token), StateInfoAuth.class);
		BLDBManager db = BLDBManager.getInstance(app);
		db.syncCheckStatGameWithGameStatAuth(auth);
		db.updateLocalSessionWithGameSession(auth.getValue().getSession(), true);
		// A connectivity broadcast starts the upload; the test waits until no unsynced sessions
		// remain.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppTestSupport.waitFor(() -> db.getUnSyncSessions().isEmpty());
		// After the upload, the server no longer asks for initial settings for this game.
		assertFalse(AppTestSupport.call("statsAuth", "\"gameId\":" + game, token).getAsJsonObject("value").get("needInitialSettings").getAsBoolean());
	}

	// ---- helpers ----

	private static ActivityController<MainActivity> launch(Intent intent) {
		// setup runs the usual lifecycle up to resume; the 600 ms idle then lets posted startup
		// work run.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		return c;
	}

	/** Taps a view as a user would: past the app's double-tap guard, then lets posted work run. */
	private static void click(View v) {
		// Idles 600 ms before the tap so the app's double-tap guard window has passed, and 600 ms
		// after so work posted by the tap runs. performClick's return value is not checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		v.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/**
	 * Runs the main looper's tasks as they come due until the page shows the text with no task left: a window
	 * that lays itself out again every frame never gets there.
	 */
	private static void assertSettles(View page, String text) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		boolean settled = false;
		// Runs one due task while any task is scheduled, and checks the text only when the queue
		// is empty. It stops after 3000 rounds; if no task is ever due, that is about 60 s of 20
		// ms sleeps.
		for (int i = 0; i < 3000 && !settled; i++) {
			if (!looper.getNextScheduledTaskTime().isZero()) {
				looper.runOneTask();
			} else if (!(settled = shows(page, text))) {
				Thread.sleep(20);      // a reply on its way
			}
		}
		assertTrue(settled);
	}

	private static int tip(MainActivity activity, int id) {
		// Reads the indicator view's private mTipNum field through reflection, since the badge
		// count is not exposed.
		return ReflectionHelpers.getField(activity.findViewById(id), "mTipNum");
	}

	private static long team(String token, String name, boolean verify) throws Exception {
		// Every team is created with number 7; verify decides whether joining needs the owner's
		// approval.
		JsonObject r = AppTestSupport.call("createTeam", "\"name\":\"" + name + "\",\"needVerify\":" + verify + ",\"number\":7", token);
		return r.get("value").getAsLong();
	}

	private static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
		return find(activity.getSupportFragmentManager(), type);
	}

	/**
	 * Searches each fragment, then its child fragments, depth first, and returns the first
	 * instance of the type, or null.
	 */
	private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
		for (Fragment f : fm.getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
			T child = find(f.getChildFragmentManager(), type);
			if (child != null) {
				return child;
			}
		}
		return null;
	}

	/** Whether a visible text under v (list rows included, through their adapter) contains text. */
	private static boolean shows(View v, String text) {
		// A view that is not VISIBLE hides its whole subtree, so text under it never counts.
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		// AdapterViews are searched through their adapter rather than their children, so rows not
		// on screen are found too.
		if (v instanceof AdapterView) {
			return positionOf((AdapterView<?>) v, text) >= 0;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static int positionOf(AdapterView<?> list, String text) {
		Adapter adapter = list.getAdapter();
		// Each row is built fresh with getView(i, null, list) and searched with shows; the result
		// is -1 when no row matches or there is no adapter.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (shows(adapter.getView(i, null, list), text)) {
				return i;
			}
		}
		return -1;
	}
}
