/*
 * Exercises the message screens end to end with Robolectric, against a server started once for the
 * class. Each test first builds its accounts, teams and requests through direct API calls, then
 * drives the UI, either the message tab inside MainActivity or a MessageActivity list opened from
 * it. It checks the rendered rows and also re-reads server state to confirm what a tap did. The
 * helpers share two habits: every click idles the main looper 600 ms before and after, and rows
 * are found by rendering adapter views and matching their visible text.
 */
package com.norbelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norbelia.android.fragments.MessageFragment;
import com.norbelia.android.ui.LeagueDetail;
import com.norbelia.android.ui.MessageActivity;
import com.norbelia.android.ui.UserProfile;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Message jobs: the lists behind the Messages tab and answering requests, with two accounts. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
	/**
	 * Runs before every test, so a click recorded by an earlier test in the same class does not
	 * count against this test's first click.
	 */
	@Before
	public void resetClickGuard() throws Exception {
		AppTestSupport.resetClickGuard();
	}

	@BeforeClass
	public static void startServer() throws Exception {
		// One server serves every test in the class, so each test registers its own phone numbers
		// and names to keep their data apart.
		AppTestSupport.server();
	}

	/** join and bind requests reach the owner's team list; accept one, refuse the other. */
	@Test
	public void teamListAcceptsJoinAndRefusesBind() throws Exception {
		// The app itself is logged in as this owner, so the team message list opened below is the
		// owner's.
		String owner = AppTestSupport.loginApp("13912000011", "w12队长");
		long team = team(owner, "w12审核球队");
		// The roster player created here has no account behind it; the bind request below targets
		// its id.
		String spare = memberId(owner, team, "w12替补甲");
		JsonObject joinerAccount = AppTestSupport.register("13912000012", "w12申请甲");
		String joiner = joinerAccount.get("token").getAsString();
		String binder = AppTestSupport.register("13912000013", "w12申请乙").get("token").getAsString();
		// Both requests go straight to the server as the applicants, so they exist before the
		// owner's list first loads.
		AppTestSupport.call("applyJoinTeam", "\"teamId\":" + team, joiner);
		AppTestSupport.call("applyBindMember", "\"teamId\":" + team + ",\"targetUserId\":\"" + spare + "\"", binder);

		// The team row must start MessageActivity with dataType 257 and the title given here.
		MessageActivity activity = openList(R.id.message_user_ll, 257, "球队消息");
		ListView list = activity.findViewById(R.id.list_item);
		// The list fills asynchronously; positions are read only after the join row appears, and
		// the bind row is expected to be loaded by then.
		AppTestSupport.waitFor(() -> positionOf(list, "球员w12申请甲申请加入球队w12审核球队") >= 0);
		int join = positionOf(list, "球员w12申请甲申请加入球队w12审核球队");
		int bind = positionOf(list, "申请绑定队内球员w12替补甲的个人数据");
		assertTrue(bind >= 0);
		// row() inflates a fresh view for the position, and its avatar click is expected to start
		// the applicant's profile.
		click(row(list, join).findViewById(R.id.message_logo));   // the applicant's avatar opens the profile
		Intent profile = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserProfile.class.getName(), profile.getComponent().getClassName());
		// The profile is keyed by the joiner's userId taken from the register response's userInfo.
		assertEquals(joinerAccount.getAsJsonObject("userInfo").get("userId").getAsString(), profile.getStringExtra("userId"));

		click(row(list, join).findViewById(R.id.message_action_agree));
		// The agree button turning GONE is the sign the answer went through; row() is re-rendered
		// on each check, so it reflects the adapter's current data.
		AppTestSupport.waitFor(() -> row(list, join).findViewById(R.id.message_action_agree).getVisibility() == View.GONE);
		click(row(list, bind).findViewById(R.id.message_action_refuse));
		AppTestSupport.waitFor(() -> row(list, bind).findViewById(R.id.message_action_refuse).getVisibility() == View.GONE);

		// Accepting adds the joiner to the roster, refusing keeps the binder out, and the target
		// roster player stays unbound.
		String roster = members(team).toString();
		assertTrue(roster.contains("w12申请甲"));
		assertFalse(roster.contains("w12申请乙"));
		assertFalse(member(team, "w12替补甲").get("bind").getAsBoolean());
	}

	/** the system list shows the league approval, clears the unread mark, and its logo opens the league. */
	@Test
	public void systemListShowsLeagueApprovalAndOpensLeague() throws Exception {
		String token = AppTestSupport.loginApp("13912000021", "w12联赛主");
		// createLeague returns the new league id in "value", compared later with the intent extra.
		long league = AppTestSupport.call("createLeague", "\"name\":\"w12审核联赛\"", token).get("value").getAsLong();

		// The system row must start MessageActivity with dataType 256.
		MessageActivity activity = openList(R.id.message_system_ll, 256, "系统消息");
		ListView list = activity.findViewById(R.id.list_item);
		AppTestSupport.waitFor(() -> positionOf(list, "你创建的联赛w12审核联赛已审核通过") >= 0);
		// Opening the system list is expected to mark its messages read, so checkMessage then
		// returns an empty array.
		assertEquals(0, AppTestSupport.call("checkMessage", "", token).getAsJsonArray("value").size());

		click(row(list, positionOf(list, "w12审核联赛")).findViewById(R.id.message_logo));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LeagueDetail.class.getName(), next.getComponent().getClassName());
		assertEquals(league, next.getLongExtra("leagueId", 0));
		// canEdited must be true because the logged-in account created the league.
		assertTrue(next.getBooleanExtra("canEdited", false));
	}

	/** from the tab's preview row refuse an invitation, then accept an invitation to claim a member. */
	@Test
	public void previewRefusesInviteAndAcceptsClaimInvite() throws Exception {
		AppTestSupport.loginApp("13912000031", "w12受邀人");
		// The invitee's userId is read from the application's user info, filled by the app login
		// above.
		String me = ((BallApplication) BallApplication.getContext()).getUserInfo().getUserId();
		String owner = AppTestSupport.register("13912000032", "w12邀请队长").get("token").getAsString();
		long team = team(owner, "w12邀请球队");
		String spare = memberId(owner, team, "w12替补乙");
		// The invitation is sent before MainActivity is built, so the tab's first load already
		// carries it.
		AppTestSupport.call("inviteJoinTeam", "\"teamId\":" + team + ",\"targetUserId\":\"" + me + "\"", owner);

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		View page = messageTab(main.get());
		// Both the text and a visible refuse button are awaited, because the row can show before
		// its action buttons do.
		AppTestSupport.waitFor(() -> text(page).contains("球员w12邀请队长邀请你加入球队w12邀请球队")
				&& page.findViewById(R.id.message_action_refuse).getVisibility() == View.VISIBLE);
		click(page.findViewById(R.id.message_action_refuse));
		AppTestSupport.waitFor(() -> page.findViewById(R.id.message_action_refuse).getVisibility() == View.GONE);
		assertFalse(members(team).toString().contains("w12受邀人"));

		AppTestSupport.call("inviteBindMember", "\"teamId\":" + team + ",\"invitedUserId\":\"" + me
				+ "\",\"targetUserId\":\"" + spare + "\"", owner);
		// Pausing and resuming the activity is what makes the tab reload and pick up the second
		// invitation.
		main.pause().resume();
		AppTestSupport.waitFor(() -> text(page).contains("并绑定队内球员w12替补乙的个人数据")
				&& page.findViewById(R.id.message_action_agree).getVisibility() == View.VISIBLE);
		click(page.findViewById(R.id.message_action_agree));
		AppTestSupport.waitFor(() -> page.findViewById(R.id.message_action_agree).getVisibility() == View.GONE);
		// Accepting a bind invitation marks the spare roster player as bound.
		assertTrue(member(team, "w12替补乙").get("bind").getAsBoolean());
	}

	// ---- helpers ----

	/** Lets Util.isFastDoubleClick's 500 ms pass, clicks, and lets posted work run. */
	private static void click(View v) {
		// 600 ms is past the 500 ms click guard; the second idle lets work posted by the click
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// performClick returns true only when a click listener is attached, so a dead button fails
		// here.
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** A team that needs verification, owned by token, with one unbound roster player. */
	private static long team(String token, String name) throws Exception {
		// needVerify true makes joining go through a request the owner must answer.
		return AppTestSupport.call("createTeam", "\"name\":\"" + name + "\",\"needVerify\":true,\"number\":7", token).get("value").getAsLong();
	}

	/** The owner adds an unbound player to the roster; returns its id. */
	private static String memberId(String owner, long team, String name) throws Exception {
		// The member is created with an empty position and jersey 23; its id is then found by
		// name, since this call's response is not read.
		AppTestSupport.call("createTeamMembers", "\"teamId\":" + team + ",\"members\":[{\"userName\":\"" + name
				+ "\",\"position\":\"\",\"jerseyNumber\":23}]", owner);
		return member(team, name).get("userId").getAsString();
	}

	private static JsonArray members(long team) throws Exception {
		// The roster is read without a token, owner included, first 20 rows, which is enough for
		// these small teams.
		return AppTestSupport.call("listTeamMembers", "\"teamId\":" + team + ",\"containsOwner\":true,\"firstResult\":0,\"maxResults\":20", null)
				.getAsJsonArray("value");
	}

	/**
	 * Returns the first roster entry whose userName matches, or fails the test with an
	 * AssertionError.
	 */
	private static JsonObject member(long team, String name) throws Exception {
		for (JsonElement e : members(team)) {
			if (name.equals(e.getAsJsonObject().get("userName").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		throw new AssertionError("no member " + name);
	}

	/** Taps the tab's row (system or team) and opens the MessageActivity it starts. */
	private static MessageActivity openList(int rowId, int dataType, String title) {
		// A new MainActivity is built on each call, so tests do not share tab state.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(messageTab(main).findViewById(rowId));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(dataType, intent.getIntExtra("dataType", 0));
		// Robolectric does not launch started activities, so MessageActivity is built here from
		// the captured intent.
		MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
		assertEquals(title, activity.getSupportActionBar().getTitle());
		return activity;
	}

	private static View messageTab(MainActivity main) {
		// Idling first lets the main activity attach its fragments before the message fragment is
		// looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MessageFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no MessageFragment");
	}

	/**
	 * A null convertView makes the adapter inflate a new row each call, so a view held from an
	 * earlier call can be stale.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static int positionOf(ListView list, String text) {
		// Before the list loads its adapter can be null, in which case the loop ends and -1 is
		// returned.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (text(row(list, i)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** The visible texts under v. */
	private static String text(View v) {
		StringBuilder b = new StringBuilder();
		// A view that is not VISIBLE contributes nothing, nor does its subtree, so hidden buttons
		// and rows are left out of the text.
		if (v.getVisibility() == View.VISIBLE) {
			if (v instanceof TextView) {
				b.append(((TextView) v).getText()).append('\n');
			} else if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					b.append(text(((ViewGroup) v).getChildAt(i)));
				}
			}
		}
		return b.toString();
	}
}
