/*
 * Checks the widget behaviour that the app's jobs depend on, against the shared test server. Two
 * tests open city dialogs by clicking a TextView, find the NumberPickers inside the dialog's
 * window, turn them by hand and press dialog buttons, then read the text back and reopen the
 * dialog to see the earlier pick restored; the first also saves a team and reads it back from the
 * server. The third builds a lineup RecyclerView wired with ItemDragHelperCallback and sends a
 * touch sequence to see a swap reach the adapter's listener. Every click, button press and touch
 * is followed by idling the main looper so posted work runs before the next assert.
 */
package com.norbelia.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norbelia.android.domain.StateInfo;
import com.norbelia.android.ui.ActivityRegisterProfile;
import com.norbelia.android.ui.CreateTeam;
import com.norbelia.android.widget.recyclerview.MyGridLayoutManager;
import com.norbelia.android.widget.recyclerview.StatePlayerSetAdapter;
import com.norbelia.android.widget.recyclerview.helper.ItemDragHelperCallback;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The widget rules that jobs rest on (choose dialogs, lineup drag). */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {
	@Before
	public void resetClickGuard() throws Exception {
		AppTestSupport.resetClickGuard();
	}

	@BeforeClass
	public static void startServer() throws Exception {
		// Called once before any test so the server is up before an activity or a login talks to
		// it.
		AppTestSupport.server();
	}

	/** CreateTeam: the two-level city dialog and the type dialog hand their picks back; the team gets them. */
	@Test
	public void createTeamCityAndTypeDialogsHandBackPicks() throws Exception {
		// The token is kept to ask the server, at the end, for the team this screen creates.
		String token = AppTestSupport.loginApp("13913000501", "w13建队");
		CreateTeam create = Robolectric.buildActivity(CreateTeam.class, new Intent()).setup().get();
		((EditText) create.findViewById(R.id.team_name)).setText("w13城市队");
		((EditText) create.findViewById(R.id.team_number)).setText("8");
		TextView city = create.findViewById(R.id.team_city);
		click(city);
		NumberPicker[] p = pickers(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(2, p.length);
		pick(p[0], 2);   // 广东省: the city column follows
		// Picking 广东省 refilled the city column; this only happens because pick calls the picker's
		// listener.
		assertArrayEquals(new String[]{"广州市", "深圳市", "珠海市"}, p[1].getDisplayedValues());
		pick(p[1], 1);
		button(DialogInterface.BUTTON_POSITIVE);
		// Province and city are joined with a hyphen.
		assertEquals("广东省-深圳市", city.getText().toString());
		click(city);   // opens on the current choice
		p = pickers(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(2, p[0].getValue());
		assertEquals(1, p[1].getValue());
		button(DialogInterface.BUTTON_NEGATIVE);

		TextView type = create.findViewById(R.id.team_type);
		click(type);
		AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(0, types.getListView().getCheckedItemPosition());   // the shown type is checked
		// Position 2 is 民间; a click on an item closes the single-choice dialog without any confirm
		// button.
		shadowOf(types).clickOnItem(2);
		assertFalse(types.isShowing());
		assertEquals("民间", type.getText().toString());

		click(create.findViewById(R.id.team_accept));
		// Saving goes through the server and the screen finishes when it's done, so the team is
		// queried only after that.
		AppTestSupport.waitFor(create::isFinishing);
		// The first team in the owned list is taken as the one just created.
		long id = AppTestSupport.call("listOwnedTeams", "", token).getAsJsonArray("value").get(0).getAsJsonObject().get("id").getAsLong();
		JsonObject team = AppTestSupport.call("loadTeamStats", "\"teamId\":" + id, token).getAsJsonObject("value");
		assertEquals("广东省-深圳市", team.get("city").getAsString());
		assertEquals(3, team.get("teamType").getAsInt());   // ChooseOneUtil hands back a 1-based position
	}

	/** The register profile's three-level dialog: a new city refills the districts; city and district show. */
	@Test
	public void threeLevelCityDialogFollowsTheCity() {
		Intent intent = new Intent().putExtra("phone", "13913000502").putExtra("pwd", "secret1").putExtra("verify", "1234");
		ActivityRegisterProfile profile = Robolectric.buildActivity(ActivityRegisterProfile.class, intent).setup().get();
		TextView city = profile.findViewById(R.id.user_city);
		click(city);
		NumberPicker[] p = pickers(ShadowAlertDialog.getLatestAlertDialog());
		// Three columns here: province, city, district.
		assertEquals(3, p.length);
		pick(p[0], 2);
		// Changing the province also refills the district column for that province's first city;
		// 越秀区 is a district of 广州市.
		assertEquals("越秀区", p[2].getDisplayedValues()[0]);
		pick(p[1], 1);
		assertArrayEquals(new String[]{"罗湖区", "福田区", "南山区", "宝安区"}, p[2].getDisplayedValues());
		pick(p[2], 2);
		button(DialogInterface.BUTTON_POSITIVE);
		// Only city and district are shown, without the province.
		assertEquals("深圳市-南山区", city.getText().toString());
		click(city);
		p = pickers(ShadowAlertDialog.getLatestAlertDialog());
		// Reopening restores all three columns from the shown choice.
		assertArrayEquals(new int[]{2, 1, 2}, new int[]{p[0].getValue(), p[1].getValue(), p[2].getValue()});
	}

	/** Dragging a starter's jersey onto the next starter reaches the lineup adapter through ItemDragHelperCallback. */
	@Test
	public void dragOnLineupReachesAdapterMove() {
		// A host lineup with two starters at spots 1 and 2 and a guest team with no players.
		StateInfo.State session = new Gson().fromJson("{\"versusMode\":2,\"hostTeam\":{\"name\":\"w13主\",\"color\":\"#df4242\",\"players\":["
				+ "{\"userId\":\"a\",\"name\":\"w13甲\",\"onCourt\":true,\"spot\":1},{\"userId\":\"b\",\"name\":\"w13乙\",\"onCourt\":true,\"spot\":2}]},"
				+ "\"guestTeam\":{\"name\":\"w13客\",\"color\":\"#179de1\",\"players\":[]}}", StateInfo.State.class);
		// A bare Activity hosts the list, so no app screen takes part.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RecyclerView rv = new RecyclerView(activity);
		activity.setContentView(rv);
		rv.setLayoutManager(new MyGridLayoutManager(activity, 5));   // wired as StateTeamPlayerSet does
		ItemTouchHelper helper = new ItemTouchHelper(new ItemDragHelperCallback());
		helper.attachToRecyclerView(rv);
		// The ItemTouchHelper is handed to the adapter, which starts a drag itself from a touch on
		// the jersey.
		StatePlayerSetAdapter adapter = new StatePlayerSetAdapter(activity, (BallApplication) activity.getApplication(), helper, session);
		List<String> swaps = new ArrayList<>();
		adapter.setOnPlayerItemDragListener(new StatePlayerSetAdapter.OnPlayerItemDragListener() {
			public void onHostDrag(StateInfo.StatePlayerInfo a, StateInfo.StatePlayerInfo b) { swaps.add("drag"); }
			public void onGuestDrag(StateInfo.StatePlayerInfo a, StateInfo.StatePlayerInfo b) { swaps.add("drag"); }
			public void onHostDragSwap(StateInfo.StatePlayerInfo a, StateInfo.StatePlayerInfo b) { swaps.add(a.getName() + ">" + b.getName()); }
			public void onGuestDragSwap(StateInfo.StatePlayerInfo a, StateInfo.StatePlayerInfo b) { swaps.add("guest"); }
		});
		rv.setAdapter(adapter);
		// Lets the first layout bind the view holders before they are looked up.
		idle(50);

		// The first starter sits at adapter position 1, not 0.
		View first = rv.findViewHolderForAdapterPosition(1).itemView;
		View jersey = first.findViewById(R.id.state_player_jersey);
		// Jersey centre in RecyclerView coordinates: the item's offset plus the jersey's offset
		// inside the item.
		float x = first.getLeft() + jersey.getLeft() + jersey.getWidth() / 2f, y = first.getTop() + jersey.getTop() + jersey.getHeight() / 2f;
		float w = first.getWidth();
		touch(rv, MotionEvent.ACTION_DOWN, x, y);
		touch(rv, MotionEvent.ACTION_MOVE, x + 10, y);   // the adapter starts the drag
		touch(rv, MotionEvent.ACTION_MOVE, x + 20, y);
		// Moving 1.3 item widths puts the finger past the middle of the next cell, so the helper
		// asks for a move there.
		touch(rv, MotionEvent.ACTION_MOVE, x + w * 1.3f, y);
		touch(rv, MotionEvent.ACTION_UP, x + w * 1.3f, y);
		// Exactly one swap, dragged starter first; neither a plain drag nor a guest callback
		// fires.
		assertEquals(List.of("w13甲>w13乙"), swaps);
	}

	// ---- helpers ----

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Taps past the app's double-tap guard. */
	private static void click(View v) {
		// 600 ms of idling lets the guard's window pass before the tap; the 50 ms after lets the
		// click's posted work run.
		idle(600);
		v.performClick();
		idle(50);
	}

	/** The latest dialog's button; its listener runs from the main looper. */
	private static void button(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle(50);
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now; meta state is 0.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		idle(50);
	}

	/** Turns a picker as a user's fling does: the value changes and the picker's listener hears it. */
	private static void pick(NumberPicker p, int value) {
		int old = p.getValue();
		p.setValue(value);
		// setValue alone doesn't call the value-change listener, so it is called here with the old
		// and new values, as a user's turn would.
		shadowOf(p).getOnValueChangeListener().onValueChange(p, old, value);
	}

	private static NumberPicker[] pickers(AlertDialog d) {
		List<NumberPicker> found = new ArrayList<>();
		// Depth-first from the decor view, so pickers come in child order; the tests index them as
		// province, city, district.
		collect(d.getWindow().getDecorView(), found);
		return found.toArray(new NumberPicker[0]);
	}

	private static void collect(View v, List<NumberPicker> found) {
		// A picker's own children aren't searched.
		if (v instanceof NumberPicker) {
			found.add((NumberPicker) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), found);
			}
		}
	}
}
