/*
 * Runs the live stat-entry screen for a two-team basketball game. It shows the scoreboard, the
 * quarter clock and each side's players, and turns taps on players, the court image and the footer
 * buttons into numbered statistic commands. Recording an action first changes the shared `session`
 * object (scores, fouls, timeouts, quarter, clock), then updateSession saves it locally and
 * redraws through initData, and pushCommand hands a JSON command to StateActionProcessor, whose
 * finish listener reacts to some command codes. Player actions travel over an EventBus: dialog
 * fragments post StatePlayerActionEvent codes, onEventPlayerAction routes them, and the ask
 * dialog's selection callback ends in sendStateWithActionPlayer. Network replies arrive on
 * DataHandler and are routed by the method name of the last request, while the session is reloaded
 * from StatisticsActionDataSourceHelper in onResume and written back there and to the local
 * database in onPause.
 */
package com.norbelia.android.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelia.android.BaseActivity;
import com.norbelia.android.BaseService;
import com.norbelia.android.R;
import com.norbelia.android.data.BLDBManager;
import com.norbelia.android.data.BLOfflineSyncGameHelper;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.data.StatisticsActionDataSourceHelper;
import com.norbelia.android.domain.PostMessage;
import com.norbelia.android.domain.StateCommand;
import com.norbelia.android.domain.StateInfo;
import com.norbelia.android.domain.StateInfoAuth;
import com.norbelia.android.domain.StatePlayerActionWithType;
import com.norbelia.android.domain.StatePlayerSetInfo;
import com.norbelia.android.event.StatePlayerActionEvent;
import com.norbelia.android.fragments.StatePlayerActionAskDialogFragment;
import com.norbelia.android.fragments.StatePlayerActionDialogFragment;
import com.norbelia.android.fragments.StatePlayerActionShotDialogFragment;
import com.norbelia.android.fragments.StatePlayerActionShotNoChartDialogFragment;
import com.norbelia.android.log.Logger;
import com.norbelia.android.utils.StateActionProcessor;
import com.norbelia.android.utils.StateScoreUtil;
import com.norbelia.android.utils.StatusBarUtil;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.BabyDialogBuilder;
import com.norbelia.android.widget.MyImageView;
import com.norbelia.android.widget.TouchImageView;
import com.norbelia.android.widget.recyclerview.StatePlayerActionAdapter;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own click listener, so every clickable view, including inflated player rows
 * and popup buttons, ends up in the single onClick switch keyed by view id; player rows have no
 * fixed id and are caught by the default branch.
 */
public class StateMain extends BaseActivity implements View.OnClickListener {
    /**
     * Used as the log tag and as the key under which onCreate registers this activity with
     * BaseService.
     */
    private static final String TAG = StateMain.class.getSimpleName();

    /**
     * Created at field initialisation so it exists before onCreate runs; it receives both network
     * results (what 1 and 2) and the once-a-second clock messages posted from the timer thread.
     */
    private final DataHandler myHandler = new DataHandler(this);
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so
     * onEventPlayerAction only receives player-action events while the screen is in the
     * foreground; the same bus is handed to every action dialog fragment.
     */
    private EventBus mEventBus;

    private ViewGroup parent;

    /**
     * Message code the timer task sends to DataHandler so the title clock is redrawn on the main
     * thread rather than on the Timer thread.
     */
    private static final int TIME_POST_PAST        = 0x1111;
    /**
     * Request code used when opening StateTeamPlayerSet; onActivityResult matches on it.
     */
    private static final int PLAYER_SET            = 0x000c;

    // 菜单
    private PopupWindow        popUp;
    /**
     * Score-adjust popup built by showActionScore; while it is showing, onClick and
     * dispatchTouchEvent close it on most touches. The menu popup above it is built by
     * showActionMore.
     */
    private PopupWindow teamScorePopUp;

    /**
     * Read from the "id" intent extra with 0 as default; loadData and intentSwapPlayer send this
     * value, while commands and rollback requests use session.getGameId().
     */
    private long                gameId;
    /**
     * The single mutable game state every handler reads and changes; it is replaced in onResume,
     * after a successful auth reply and after an undo, so no other object should hold on to an old
     * instance.
     */
    private StateInfo.State        session;
    /**
     * Holds the last parsed reply of a rollback or abandon request; only its code and memo are
     * read.
     */
    private PostMessage<Integer> postMessage;
    /**
     * Last parsed "statsAuth" reply; a code above 0 means an error whose memo is shown, otherwise
     * its session replaces the current one.
     */
    private StateInfoAuth        info;

    // 页面
    private ImageButton        title_bar_back, title_bar_clear, title_state_team_start_tip_btn;
    private TextView             title_bar_title, title_state_team_start_tip;
    private TextView             state_title_host_name, state_title_guest_name, state_title_host_score,
            state_title_guest_score, state_title_host_info, state_title_guest_info;
    private TextView             state_footer_quarter_over, state_footer_pause_team_host,
            state_footer_pause_team_guest, state_footer_all_over;
    private ImageButton        state_footer_pause;
    private MyImageView state_header_bg;
    private TouchImageView     state_touch_image;
    private RelativeLayout     state_content_rl;
    private LinearLayout        state_title_score_ll, players_content_host, players_content_guest;
    private LinearLayout        state_footer_ll, state_player_content_ll;
    private ImageButton        state_swap_player_host, state_swap_player_guest;
    private View                 state_disable_rl, state_title_host_bg, state_title_guest_bg;
    private RelativeLayout        title_state_team_rl, title_state_team_info_rl;
    /**
     * Court geometry filled in by setupTouchImageViewPosition and used by the court touch listener
     * to turn raw touch coordinates into fractions of the half court.
     */
    private int                     touchViewTop = 0, halfCourtX, halfCourtY;

    private boolean isViewMeasured = false;

    // 触发动作
    private StatePlayerActionAskDialogFragment playerActionAskDialogFragment;
    /**
     * Action code of the pending or last sent command. showPlayerActionAsk stores the tapped
     * action here so sendStateWithActionPlayer knows which branch to build, and pushCommand
     * overwrites it with every command sent, so the undo button always targets the most recent
     * command.
     */
    private int preActionType = 0;
    /**
     * Trigger time of the last command sent through pushCommand; undo and the game rollback
     * request send it to identify that command.
     */
    private long preTriggerTime = 0;
    /**
     * Fractions of the court width and height as text, written by the court touch listener; they
     * stay null until the first court touch and are only sent for shots while the shooting chart
     * is active.
     */
    private String horizontalOffset = null;
    private String verticalOffset = null;
    /**
     * Area number reported by TouchImageView for the last court touch, sent with shots as
     * "shootArea".
     */
    private int shootArea = 0;
    /**
     * Remembers whether the last text set through setUpTopText allowed the undo button, so a later
     * call with null text shows the button again only if that text did.
     */
    private boolean preCanCancel = true;

    // 比赛计时
    private int                 stateTimePast = 0;
    /**
     * One Timer for the activity's lifetime, created in onCreate and cancelled in onDestroy; the
     * elapsed seconds live in stateTimePast, which is reloaded from the session on every redraw.
     */
    private Timer                 stateTimeTimer;
    /**
     * Null whenever the clock is stopped; startPastTimer only schedules when it is null, which
     * prevents two ticking tasks at once.
     */
    private TimerTask         stateTimeTimerTask = null;

    /**
     * Score popup buttons, null until showActionScore first runs; they are disabled after each
     * manual adjustment and enabled again when the processor reports success for command 17.
     */
    private ImageButton        team_score_host_plus, team_score_host_minus;
    private ImageButton        team_score_guest_plus, team_score_guest_minus;
    private TextView         team_score_host, team_score_guest;

    // 标识
    private boolean needSetupHost = true;
    /**
     * Both flags start true and are cleared by addPlayersToContent once that team has any player
     * at all; nothing sets them back, and while either is true the pause button refuses to start
     * the clock.
     */
    private boolean needSetupGuest = true;

    // 选择的球员提交
    private StateInfo.StatePlayerInfo actionPlayer;
    /**
     * Jersey colour string of the selected player's team, looked up from the session when a player
     * row is tapped and used to pick the jersey drawable for the action dialogs; cleared together
     * with actionPlayer above.
     */
    private String                actionPlayerColor;
    /**
     * Chooses whose score, fouls and team id an action uses. It keeps its value from the last
     * player tap even after actionPlayer is cleared, so sendStateWithPlayerObject reads whatever
     * tap came last.
     */
    private boolean                isPlayerActionHost;
    /**
     * Secondary players (assist, fouler, rebounder, blocker, steal target) chosen in the ask
     * dialog and delivered through mOnActionPlayerSelected just before sendStateWithActionPlayer
     * reads them.
     */
    private ArrayList<StatePlayerActionWithType> actionWithTypeArrayList;

    // 弹出字段
    private StatePlayerActionDialogFragment playerActionDialogFragment;
    /**
     * Shot dialog opened by a court touch while a player is selected; a later court touch only
     * updates its shot zone if it is still showing.
     */
    private StatePlayerActionShotDialogFragment playerActionShotDialogFragment;
    private StatePlayerActionShotNoChartDialogFragment playerActionShotNoChartDialogFragment;

    /**
     * Wires views and listeners and loads the session from the intent; the screen content itself
     * is only drawn later by initData from onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the activity with BaseService under TAG.
        BaseService.addActivity(this, TAG);
        setContentView(R.layout.fragment_state_main);
        parent = (ViewGroup) findViewById(R.id.container);

        mEventBus = new EventBus("playerAction");
        gameId = getIntent().getLongExtra("id", 0);
        // The serialised session from the intent is pushed into StatisticsActionDataSourceHelper
        // right away because onResume replaces `session` with the helper's copy; without this the
        // first redraw would read whatever the helper held before.
        session = (StateInfo.State) getIntent().getSerializableExtra("gameSession");

        StatisticsActionDataSourceHelper.getInstance().setGameSession(session);
        // Starts the offline sync timer here; onDestroy removes it, so it runs for the activity's
        // whole lifetime, not just while it is resumed.
        BLOfflineSyncGameHelper.getInstance(getApplicationContext()).startOfflineTimer();

        title_bar_back = (ImageButton) findViewById(R.id.title_bar_back);
        title_bar_clear = (ImageButton) findViewById(R.id.title_bar_clear);
        title_bar_title = (TextView) findViewById(R.id.title_bar_title);
        state_header_bg = (MyImageView) findViewById(R.id.state_header_bg);
        state_touch_image = (TouchImageView) findViewById(R.id.state_touch_image);
        state_content_rl = (RelativeLayout) findViewById(R.id.state_content_rl);
        state_title_host_bg = findViewById(R.id.state_title_host_bg);
        state_title_guest_bg = findViewById(R.id.state_title_guest_bg);
        title_state_team_rl = (RelativeLayout) findViewById(R.id.title_state_team_rl);
        title_state_team_info_rl = (RelativeLayout) findViewById(R.id.title_state_team_info_rl);

        state_title_score_ll = (LinearLayout) findViewById(R.id.state_title_score_ll);
        state_title_host_name = (TextView) findViewById(R.id.state_title_host_name);
        state_title_guest_name = (TextView) findViewById(R.id.state_title_guest_name);
        state_title_host_score = (TextView) findViewById(R.id.state_title_host_score);
        state_title_guest_score = (TextView) findViewById(R.id.state_title_guest_score);
        state_title_host_info = (TextView) findViewById(R.id.state_title_host_info);
        state_title_guest_info = (TextView) findViewById(R.id.state_title_guest_info);

        title_state_team_start_tip = (TextView) findViewById(R.id.title_state_team_start_tip);
        title_state_team_start_tip_btn = (ImageButton) findViewById(R.id.title_state_team_start_tip_btn);

        state_player_content_ll = (LinearLayout) findViewById(R.id.state_player_content_ll);
        players_content_host = (LinearLayout) findViewById(R.id.players_content_host);
        players_content_guest = (LinearLayout) findViewById(R.id.players_content_guest);
        state_swap_player_host = (ImageButton) findViewById(R.id.state_swap_player_host);
        state_swap_player_guest = (ImageButton) findViewById(R.id.state_swap_player_guest);

        state_footer_ll = (LinearLayout) findViewById(R.id.state_footer_ll);
        state_footer_quarter_over = (TextView) findViewById(R.id.state_footer_quarter_over);
        state_footer_pause_team_host = (TextView) findViewById(R.id.state_footer_pause_team_host);
        state_footer_pause_team_guest = (TextView) findViewById(R.id.state_footer_pause_team_guest);
        state_footer_all_over = (TextView) findViewById(R.id.state_footer_all_over);
        state_footer_pause = (ImageButton) findViewById(R.id.state_footer_pause);

        state_disable_rl = findViewById(R.id.state_disable_rl);

        title_bar_back.setOnClickListener(this);
        title_bar_clear.setOnClickListener(this);
        state_disable_rl.setOnClickListener(this);
        title_state_team_start_tip_btn.setOnClickListener(this);
        state_title_score_ll.setOnClickListener(this);
        state_footer_quarter_over.setOnClickListener(this);
        state_footer_pause_team_host.setOnClickListener(this);
        state_footer_pause_team_guest.setOnClickListener(this);
        state_footer_all_over.setOnClickListener(this);
        state_footer_pause.setOnClickListener(this);

        state_swap_player_host.setOnClickListener(this);
        state_swap_player_guest.setOnClickListener(this);

        // The court image ignores touches until a player is selected while the shooting chart is
        // active.
        state_touch_image.setCanTouch(false);
        state_touch_image.setOnTouchViewListener(mOnTouchViewListener);

        stateTimeTimer = new Timer();
        // Marks a game as in progress on the application object; destroyActivity clears it just
        // before finishing.
        mApplication.setGaming(true);
    }

    /**
     * Measures the court each time the window gains focus: once right away with the current sizes
     * and again after the next global layout pass; the listener removes itself so it runs only
     * once per registration.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ViewTreeObserver vto = state_header_bg.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    setupTouchImageViewPosition();

                    ViewTreeObserver obs = state_header_bg.getViewTreeObserver();
                    obs.removeOnGlobalLayoutListener(this);
                }

            });
            setupTouchImageViewPosition();
        }
    }

    /**
     * Derives the court's drawing origin and scale. Example: header height 500 px and dip2px(26) =
     * 52 give touchViewTop 448; an image 1080 px wide and 1048 px tall then gives halfCourtX 1080
     * and halfCourtY round((1048 − 448) / 2) = 300.
     */
    private void setupTouchImageViewPosition() {
        touchViewTop = this.state_header_bg.getHeight()
                - StringUtils.dip2px(StateMain.this, 26);
        halfCourtX = this.state_touch_image.getWidth();
        halfCourtY = (int) Math
                .round((this.state_touch_image.getHeight() - touchViewTop)
                        * 1.0 / 2);

        Logger.i(TAG, "onGlobalLayout state_header_bg.getHeight(1) : "
                + touchViewTop + " , halfCourtY : " + halfCourtY);

        // Tells the image where the court area starts below the header so its drawing lines up
        // with the same offset used to scale touches.
        state_touch_image.setTwoPointPaintMarginTop(touchViewTop);

        // Centres the score block vertically: topMargin = (header height − dip2px(36) − bottom
        // edge of the team row on screen) / 2. Example: header 500, dip2px(36) = 72 and team row
        // bottom 128 give (500 − 72 − 128) / 2 = 150.
        int[] location = new int[2];
        title_state_team_rl.getLocationOnScreen(location);

        int title_state_team_rl_bottom = location[1]
                + title_state_team_rl.getMeasuredHeight();
        int scoreMarginTop = (state_header_bg.getMeasuredHeight()
                - StringUtils.dip2px(StateMain.this, 36) - title_state_team_rl_bottom) / 2;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) title_state_team_info_rl
                .getLayoutParams();
        layoutParams.topMargin = scoreMarginTop;
        title_state_team_info_rl.setLayoutParams(layoutParams);
    }

    /**
     * Re-registers for events, reloads the session, closes any leftover dialog and redraws
     * everything; this is the point where returning from the lineup screen picks up a changed
     * session.
     */
    @Override
    public void onResume() {
        super.onResume();
        mEventBus.register(this);

        session = StatisticsActionDataSourceHelper.getInstance()
                .getGameSession();

        Logger.i(TAG, "session : " + session);

        // Called for its side effect: it closes whichever popup or action dialog is still open and
        // restores the player list; the return value is ignored here.
        getIsActionDialogShow();

        // StateActionProcessor is obtained through getInstance, so the listener is set again on
        // each resume to make sure command results reach this activity.
        StateActionProcessor.getInstance(this).setOnProcessFinishedListener(mOnProcessFinishedListener);

        initData();
    }

    /**
     * The clock task is cancelled without touching session.isPausing, so a running game stays
     * marked as running and setTitleAlive restarts the clock on resume from session.getPastTime.
     */
    @Override
    public void onPause() {
        super.onPause();
        mEventBus.unregister(this);
        if (stateTimeTimerTask != null) {
            stateTimeTimerTask.cancel();
            stateTimeTimerTask = null;
        }
        // Shows the tip line again without changing its text.
        setUpTopText(true, true, null);
        getIsActionDialogShow();

        // Saves the session to the helper and the local database so it survives the activity being
        // stopped or killed.
        StatisticsActionDataSourceHelper.getInstance().setGameSession(session);
        BLDBManager.getInstance(getApplicationContext()).
                updateLocalSessionWithGameSession(session);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the whole Timer, after which no task can be scheduled on it; a new activity
        // instance creates its own.
        stateTimeTimer.cancel();
        BLOfflineSyncGameHelper.getInstance(getApplicationContext()).removeOfflineTimer();
    }

    /**
     * Receives codes posted by the action dialog fragments. The event player is only used by the
     * direct actions; the ask path uses the player stored in actionPlayer.
     */
    @Subscribe
    public void onEventPlayerAction(StatePlayerActionEvent event) {
        Logger.i(TAG,
                "onEventPlayerAction : " + event.getPlayer().toString());
        Logger.i(TAG,
                "onEventPlayerAction : " + event.getPlayerAction());
        // Codes 1–5, 10 and 13 need secondary players and open the ask dialog; 6–9, 11 and 12 are
        // recorded at once for the event's player; 1000, 1001 and 1003 restore the player list and
        // lock the court; any other code is ignored.
        switch (event.getPlayerAction()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 10:
            case 13:
                // 展示操作选择框
                showPlayerActionAsk(event.getPlayerAction());
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
            case 12:
                sendStateWithPlayerObject(event.getPlayerAction(),
                        event.getPlayer());
                break;
            case 1000:
                state_player_content_ll.setVisibility(View.VISIBLE);
                state_touch_image.setCanTouch(false);
                setUpTopText(true, true, null);
                break;
            case 1001:
                state_player_content_ll.setVisibility(View.VISIBLE);
                state_touch_image.setCanTouch(false);
                setUpTopText(true, true, null);
                break;
            // Acts only if the player list is still visible: it hides the list and unlocks the
            // court only when the shooting chart is active, so repeated 1002 events change
            // nothing.
            case 1002:
                if (state_player_content_ll.getVisibility() != View.GONE) {
                    if (session.isActiveShootingChart()) {
                        state_touch_image.setCanTouch(true);
                        state_player_content_ll.setVisibility(View.GONE);
                        setUpTopText(false, true, null);
                    } else {
                        state_touch_image.setCanTouch(false);
                        state_player_content_ll.setVisibility(View.GONE);
                        setUpTopText(false, true, null);
                    }
                }
                break;
            case 1003:
                state_player_content_ll.setVisibility(View.VISIBLE);
                state_touch_image.setCanTouch(false);
                setUpTopText(true, true, null);
                break;
            default:
                break;
        }
    }

    /**
     * Every redraw starts by locking the court and reshowing the tip; a session that still needs a
     * starting lineup gets the lineup prompt, otherwise the scoreboard and player rows are
     * rebuilt. updateSession calls this after every change, so all rows are recreated each time.
     */
    private void initData() {
        state_touch_image.setCanTouch(false);
        setUpTopText(true, true, null);
        // While the session needs an initial lineup, the clock, scores and player list stay
        // inactive and only the starting layout is shown.
        if (session.isNeedInitialLineup()) {
            setTitleAlive(false);
            setStateStarting();
        } else {
            setTitleAlive(true);
            initPlayersIntoContent();
        }
    }

    /**
     * Brings the title, clock and tip in line with the session. With pastTime 0 the clock is
     * stopped with a start prompt for the quarter; with pastTime above 0 and a pause set it is
     * stopped with a reason from pausedBy; otherwise it is started.
     */
    private void setTitleAlive(boolean alive) {
        if (alive) {
            // Locks the same monitor as the synchronized tickPastTime, because the timer thread
            // increments this counter while the main thread reloads it here.
            synchronized (this) {
                stateTimePast = session.getPastTime();
            }
            state_title_host_bg.setBackgroundColor(getTeamColorRes(session
                    .getHostTeam().getColor()));
            state_title_guest_bg
                    .setBackgroundColor(getTeamColorRes(session
                            .getGuestTeam().getColor()));
            state_title_host_info.setText(getStateTeamInfo(session
                    .getHostTeam()));
            state_title_guest_info.setText(getStateTeamInfo(session
                    .getGuestTeam()));

            // 刚开赛，准备第一节开赛或者加时赛
            if (stateTimePast == 0) {
                // Quarters 1–4 get their own start prompt; any other number, such as 5 for the
                // first extra period, gets the overtime prompt.
                switch (session.getQuarterNumber()) {
                    case 1:
                        setUpTopText(true, false, "请开始本场比赛");
                        break;
                    case 2:
                        setUpTopText(true, false, "请开始第2节比赛");
                        break;
                    case 3:
                        setUpTopText(true, false, "请开始第3节比赛");
                        break;
                    case 4:
                        setUpTopText(true, false, "请开始第4节比赛");
                        break;
                    default:
                        setUpTopText(true, false, "请开始加时赛");
                        break;
                }
                // Stopping here also marks the session as pausing and shows the overlay, so the
                // quarter-over and timeout buttons stay inactive until the clock is started.
                sendStartPauseState(false);
            } else if (stateTimePast > 0 && session.isPausing()) {
                // 暂停中
                sendStartPauseState(false);

                // pausedBy 1 is a clock stop, 2 a host timeout, 3 a guest timeout; any other value
                // leaves the tip text unchanged.
                switch (session.getPausedBy()) {
                    case 1:
                        setUpTopText(true, false,
                                "第" + session.getQuarterNumber() + "节比赛停表");
                        break;
                    case 2:
                        setUpTopText(true, false,
                                "球队 " + session.getHostTeam().getName() + " 在第"
                                        + session.getQuarterNumber() + "节比赛叫暂停");
                        break;
                    case 3:
                        setUpTopText(true, false,
                                "球队 " + session.getGuestTeam().getName() + " 在第"
                                        + session.getQuarterNumber() + "节比赛叫暂停");
                        break;
                }
            } else {
                // The "quarter continues" text is only written when the tip is empty, so the
                // description of the last recorded action stays visible after each redraw.
                if (StringUtils.isEmpty(title_state_team_start_tip.getText().toString())) {
                    setUpTopText(true, false, "第" + session.getQuarterNumber() + "节比赛继续");
                }
                // Starting is idempotent while a task exists, so redraws during play do not reset
                // or double the clock.
                sendStartPauseState(true);
            }

        } else {
            // Without a lineup the team backgrounds and stats are replaced by a placeholder hint
            // and the lineup prompt; this path does not start or stop the clock.
            state_title_host_bg.setBackgroundColor(getResources().getColor(
                    R.color.light_gray));
            state_title_host_info.setText(R.string.text_state_title_info_tip);
            state_title_guest_info.setText(R.string.text_state_title_info_tip);
            setUpTopText(true, false, "请设置首发阵容");
        }

        updateTimePast();
        state_title_host_name.setText(session.getHostTeam().getName());
        state_title_guest_name.setText(session.getGuestTeam().getName());
        setTitleTeamScore();
    }

    /**
     * The popup's score views exist only after showActionScore has run, hence the null check; both
     * popup views are assigned together, so checking one covers the other.
     */
    private void setTitleTeamScore() {
        state_title_host_score.setText(session.getHostTeam().getScore() + "");
        state_title_guest_score
                .setText(session.getGuestTeam().getScore() + "");

        if (team_score_host != null) {
            team_score_host.setText(session.getHostTeam().getScore() + "");
            team_score_guest.setText(session.getGuestTeam().getScore() + "");
        }
    }

    /**
     * Rules: hiding hides both tip and undo button. With text, the text is replaced and canCancel
     * decides the button and is remembered in preCanCancel. With null text, the old text stays and
     * canCancel is ignored. Example: (true, false, "X") hides the button, and a later (true, true,
     * null) keeps it hidden.
     */
    private void setUpTopText(boolean isVisibility, boolean canCancel,
                              String text) {
        Logger.d(TAG, "isVisibility : " + isVisibility + " ， canCancel : " + canCancel + " , text :" + text);
        if (!isVisibility) {
            title_state_team_start_tip.setVisibility(View.GONE);
            title_state_team_start_tip_btn.setVisibility(View.GONE);
        } else {
            title_state_team_start_tip.setVisibility(View.VISIBLE);
            if (text == null) {
                if (preCanCancel) {
                    title_state_team_start_tip_btn.setVisibility(View.VISIBLE);
                }
            } else {
                preCanCancel = canCancel;
                if (canCancel) {
                    title_state_team_start_tip_btn.setVisibility(View.VISIBLE);
                } else {
                    title_state_team_start_tip_btn.setVisibility(View.GONE);
                }
                title_state_team_start_tip.setText(text);
            }
        }
    }

    /**
     * Handles the single start/pause button in three states. pastTime 0 starts the quarter with
     * code 18; a running clock pauses with code 19; a paused clock resumes with code 18 after a
     * clock stop or code 16 with the team id after a timeout. Because the clock starts before the
     * command is built and ticks once at once, starting at 0 sends pastTime 1.
     */
    private void startPauseState() {
        if (session.getPastTime() == 0) {
            // 开始比赛
            session.setStating(true);
            sendStartPauseState(true);
            setUpTopText(true, false,
                    "第" + session.getQuarterNumber() + "节比赛开始");
            sendStateWithNoObject(18, 0l);
        } else if (!session.isPausing()) {
            // 暂停
            Logger.d(TAG, "暂停");
            sendStartPauseState(false);
            sendStateWithNoObject(19, 0l);
            setUpTopText(true, false,
                    "第" + session.getQuarterNumber() + "节比赛停表");
        } else {
            // 开始
            Logger.d(TAG, "开始");
            // Resuming always restarts the clock, but a pausedBy value other than 1, 2 or 3 sends
            // no command.
            sendStartPauseState(true);

            Logger.i(TAG,
                    "session.getPausedBy() : " + session.getPausedBy());
            switch (session.getPausedBy()) {
                case 1:
                    sendStateWithNoObject(18, 0l);
                    break;
                case 2:
                    sendStateWithNoObject(16,
                            session.getHostTeam().getId());
                    break;
                case 3:
                    sendStateWithNoObject(16,
                            session.getGuestTeam().getId());
                    break;
            }
            // Set after the command because sendStateWithNoObject redraws through initData, which
            // may write its own tip; this call decides the final text.
            setUpTopText(true, false,
                    "第" + session.getQuarterNumber() + "节比赛继续");
        }
    }

    /**
     * Keeps four things in step: the button icon, the clock task, session.isPausing and the
     * overlay, which is visible exactly while stopped. The quarter-over and team timeout buttons
     * read the overlay's visibility to refuse while the clock is stopped.
     */
    private void sendStartPauseState(boolean isStart) {
        if (isStart) {
            state_footer_pause.setImageResource(R.drawable.ic_state_main_pause);
            startPastTimer();
            session.setPausing(false);
        } else {
            state_footer_pause.setImageResource(R.drawable.ic_state_main_start);
            pausePastTimer();
            session.setPausing(true);
        }
        state_disable_rl.setVisibility(isStart ? View.GONE : View.VISIBLE);
    }

    /**
     * Maps an event code to the ask dialog's action constant: 2 and 4 share the made-shot prompt,
     * 3 and 5 the missed-shot prompt. A code with no mapping leaves playerAction 0, and nothing is
     * shown or stored.
     */
    private void showPlayerActionAsk(int action) {
        int playerAction = 0;
        switch (action) {
            case 1:
                playerAction = StatePlayerActionAdapter.ACTION_FOUL;
                break;
            case 2:
            case 4:
                playerAction = StatePlayerActionAdapter.ACTION_SHOT_MADE;
                break;
            case 3:
            case 5:
                playerAction = StatePlayerActionAdapter.ACTION_SHOT_MISS;
                break;
            case 10:
                playerAction = StatePlayerActionAdapter.ACTION_STEAL;
                break;
            case 13:
                playerAction = StatePlayerActionAdapter.ACTION_FREE_THROW_MISS;
                break;
        }
        if (playerAction != 0) {
            // Stored before the dialog opens so that sendStateWithActionPlayer, run from the
            // selection callback, knows which action to build.
            preActionType = action;

            // 提交动作前选择
            playerActionAskDialogFragment = new StatePlayerActionAskDialogFragment(
                    this, // 上下文
                    mEventBus, // 接收事件
                    session, // 当前比赛信息
                    actionPlayer, // 当前球员信息
                    isPlayerActionHost, // 是否主队
                    playerAction, // 当前动作
                    (StringUtils.getScreenHeightPixels(this)
                            - state_header_bg.getMeasuredHeight() + StringUtils
                            .dip2px(this, 86)));

            // When the user confirms in the dialog, mOnActionPlayerSelected stores the chosen
            // players and sends the action.
            playerActionAskDialogFragment
                    .setOnActionPlayerSelected(mOnActionPlayerSelected);
            // 显示
            playerActionAskDialogFragment.show();
        }
    }

    /**
     * Records a one-player action right away. The team shown in the text is found from the
     * player's user id, while the team id in the JSON and the team that gets the free-throw point
     * come from isPlayerActionHost.
     */
    private void sendStateWithPlayerObject(int action,
                                           StateInfo.StatePlayerInfo player) {
        StateInfo.StateTeamInfo teamInfo = getTeamByUserId(player.getUserId());
        String playerName = teamInfo.getName() + " "
                + player.getJerseyNumber() + "号 ";

        switch (action) {
            case 6:
                setUpTopText(true, true, playerName + "抢到前场篮板");
                break;
            case 7:
                setUpTopText(true, true, playerName + "抢到后场篮板");
                break;
            case 8:
                setUpTopText(true, true, playerName + "助攻");
                break;
            case 9:
                setUpTopText(true, true, playerName + "盖帽");
                break;
            case 11:
                setUpTopText(true, true, playerName + "失误");
                break;
            // Only the made free throw changes a score; the other direct actions only update the
            // tip text before being saved and sent.
            case 12:
                if (isPlayerActionHost) {
                    session.getHostTeam().setScore(
                            session.getHostTeam().getScore()
                                    + StateScoreUtil.score(session,
                                    4099));
                } else {
                    session.getGuestTeam().setScore(
                            session.getGuestTeam().getScore()
                                    + StateScoreUtil.score(session,
                                    4099));
                }
                setUpTopText(true, true, playerName + "罚球命中");
                break;
        }

        // Saved and redrawn before the JSON is built, so pastTime in the command is the value
        // after any change above.
        updateSession();

        // The same timestamp is sent with the command and kept by pushCommand for a later undo.
        long triggerTime = StringUtils.getServerTime(this);
        StateInfo.StateTeamInfo info = isPlayerActionHost ? session.getHostTeam() : session.getGuestTeam();
        // Example result:
        // {"dataObj":{"targetUserId":"u7","teamId":42},"typeCode":6,"triggerTime":T,"pastTime":125};
        // the user id is quoted and the team id is a bare number.
        String params = "{\"dataObj\":{\"targetUserId\":\"" + player.getUserId() + "\",\"teamId\":" + info.getId()
                + "},\"typeCode\":" + action
                + ",\"triggerTime\":" + triggerTime
                + ",\"pastTime\":"
                + session.getPastTime() + "}";

        pushCommand(triggerTime, params, action);
    }

    /**
     * Records a game-level command with no player, updating the session first. teamId is only put
     * into the JSON when it is above 0; callers pass 0 for quarter and game commands.
     */
    private void sendStateWithNoObject(int action, long teamId) {
        ArrayList<StateInfo.StatePlayerInfo> hostPlayers = session.getHostTeam()
                .getPlayers();
        ArrayList<StateInfo.StatePlayerInfo> guestPlayers = session.getGuestTeam()
                .getPlayers();
        StateInfo.StatePlayerInfo playerInfo;
        int hostPlayersCount = hostPlayers.size();
        int guestPlayersCount = guestPlayers.size();

        switch (action) {
            case 18:
                // 开始本节
                if (session.isNeedInitialLineup()) {
                    // The first start of play turns every on-court player of both teams into a
                    // starter and clears the initial-lineup flag, so later starts skip this block.
                    for (int i = 0; i < hostPlayersCount; i++) {
                        playerInfo = hostPlayers.get(i);
                        if (playerInfo.isOnCourt()) {
                            session.getHostTeam().getPlayers().get(i)
                                    .setStartLineup(true);
                        }
                    }
                    for (int i = 0; i < guestPlayersCount; i++) {
                        playerInfo = guestPlayers.get(i);
                        if (playerInfo.isOnCourt()) {
                            session.getGuestTeam().getPlayers().get(i)
                                    .setStartLineup(true);
                        }
                    }
                    session.setNeedInitialLineup(false);
                    session.setStating(true);
                }
                // Every start or resume clears the pause reason, whether or not a lineup was just
                // fixed.
                session.setPausedBy(0);
                session.setPausing(false);
                break;
            case 19:
                // 暂停本节
                session.setPausedBy(1);
                session.setPausing(true);
                break;
            case 14:
                // 结束本节
                session.getHostTeam().setFouls(0);
                // Ending a quarter resets both teams' per-quarter fouls and timeouts but leaves
                // the totals. Example: quarter 2 with 4 host fouls becomes quarter 3 with 0 fouls
                // and pastTime 0; the local counter is reloaded as 0 by the redraw in
                // updateSession.
                session.getHostTeam().setTimeouts(0);
                session.getGuestTeam().setFouls(0);
                session.getGuestTeam().setTimeouts(0);

                session.setQuarterNumber(session.getQuarterNumber() + 1);
                session.setPastTime(0);
                break;
            case 15:
                // 队伍叫停
                if (teamId == session.getHostTeam().getId()) {
                    // Any team id that is not the host's is counted as a guest timeout. Both
                    // per-quarter and total timeouts go up by one and pausedBy becomes 2 or 3,
                    // which decides the resume command later.
                    session.getHostTeam().setTimeouts(
                            session.getHostTeam().getTimeouts() + 1);
                    session.getHostTeam()
                            .setTotalTimeouts(
                                    session.getHostTeam().getTotalTimeouts()
                                            + 1);
                    session.setPausedBy(2);
                } else {
                    session.getGuestTeam().setTimeouts(
                            session.getGuestTeam().getTimeouts() + 1);
                    session.getGuestTeam().setTotalTimeouts(
                            session.getGuestTeam().getTotalTimeouts() + 1);
                    session.setPausedBy(3);
                }
                session.setPausing(true);
                break;
            // Cancelling a timeout clears the pause reason the same way starting a quarter does.
            case 16:
                // 队伍取消叫停
                session.setPausedBy(0);
                session.setPausing(false);
                break;
        }

        // Codes without a case here, such as 20 for the end of the game, are still saved and sent
        // unchanged.
        updateSession();

        long triggerTime = StringUtils.getServerTime(this);
        String teamIdStr = "";
        // With teamId 0 the dataObj is empty, e.g.
        // {"dataObj":{},"typeCode":19,"triggerTime":T,"pastTime":300}.
        if (teamId > 0) {
            teamIdStr = "\"teamId\":" + teamId;
        }
        String params = "{\"dataObj\":{"
                + teamIdStr
                + "},\"typeCode\":" + action
                + ",\"triggerTime\":" + triggerTime
                + ",\"pastTime\":" + session.getPastTime() + "}";
        pushCommand(triggerTime, params, action);
    }

    /**
     * 手动调分
     *
     * @param isHost       是否是主队加分
     * @param scoreAdjusts 调整分值
     */
    private void sendTeamScoreAdjust(boolean isHost, int scoreAdjusts) {
        // A change is applied only if it keeps that team's score at 0 or above. Example: guest 0
        // with −1 leaves adjustGuestScore 0, so the score stays 0 and a command with guestScore 0
        // is still sent.
        int adjustHostScore = 0;
        int adjustGuestScore = 0;
        if (isHost && session.getHostTeam().getScore() + scoreAdjusts >= 0) {
            adjustHostScore = scoreAdjusts;
        }
        if (!isHost && session.getGuestTeam().getScore() + scoreAdjusts >= 0) {
            adjustGuestScore = scoreAdjusts;
        }

        session.getHostTeam().setScore(
                session.getHostTeam().getScore() + adjustHostScore);
        session.getGuestTeam().setScore(
                session.getGuestTeam().getScore() + adjustGuestScore);

        updateSession();
        setTitleTeamScore();

        // All four buttons stay disabled until the processor reports success for command 17, which
        // allows one adjustment at a time.
        team_score_host_plus.setEnabled(false);
        team_score_host_minus.setEnabled(false);
        team_score_guest_plus.setEnabled(false);
        team_score_guest_minus.setEnabled(false);
        setUpTopText(true, false, "手动调整比分为" + session.getHostTeam().getScore()
                + "：" + session.getGuestTeam().getScore());

        long triggerTime = StringUtils.getServerTime(this);
        // The JSON carries the change, not the new total: host 10 plus one sends hostScore 1 and
        // guestScore 0.
        String params = "{\"dataObj\":{\"hostScore\":" + adjustHostScore
                + ",\"guestScore\":" + adjustGuestScore + "},\"typeCode\":"
                + 17
                + ",\"triggerTime\":" + triggerTime + ",\"pastTime\":"
                + session.getPastTime() + "}";
        pushCommand(triggerTime, params,
                17);
    }

    /**
     * 更新session
     */
    private void updateSession() {
        // This flag makes later abandon, clear and game-end paths sync the game before deleting it
        // or leaving.
        session.setHasModifyedInOffline(true);
        StatisticsActionDataSourceHelper.getInstance().setGameSession(session);
        BLDBManager.getInstance(getApplicationContext())
                .updateLocalSessionWithGameSession(session);
        // The redraw after every change reloads the clock counter from the session, rebuilds all
        // player rows and may restart the clock or rewrite the tip.
        initData();
    }

    /**
     * 发送带球员的动作
     */
    private void sendStateWithActionPlayer() {
        // Only acts while a player is selected; the secondary players come from
        // actionWithTypeArrayList, which must have been set by the ask dialog callback just
        // before.
        if (actionPlayer != null) {
            long triggerTime = StringUtils.getServerTime(this);
            String targetUserId = actionPlayer.getUserId();
            // teamId is the acting player's side and teamIdOppo the other side; fouls and blocks
            // are charged to the opposing team id.
            long teamId = isPlayerActionHost ? session.getHostTeam().getId() : session
                    .getGuestTeam().getId();
            long teamIdOppo = !isPlayerActionHost ? session.getHostTeam().getId() : session
                    .getGuestTeam().getId();
            String teamName = isPlayerActionHost ? session.getHostTeam().getName() : session
                    .getGuestTeam().getName();
            String teamNameOppo = !isPlayerActionHost ? session.getHostTeam().getName() : session
                    .getGuestTeam().getName();
            String dateObj = "";
            int actionWithTypeArrayListCount = actionWithTypeArrayList.size();

            StatePlayerActionWithType actionWithType;

            String actionPosition = "";
            String playerName = teamName + " " + actionPlayer.getJerseyNumber() + "号 ";

            ArrayList<StateInfo.StatePlayerInfo> hostPlayers = session.getHostTeam()
                    .getPlayers();
            ArrayList<StateInfo.StatePlayerInfo> guestPlayers = session.getGuestTeam()
                    .getPlayers();
            StateInfo.StatePlayerInfo playerInfo;
            int i;
            int hostPlayersCount = hostPlayers.size();
            int guestPlayersCount = guestPlayers.size();

            // Court position is only added for made and missed shots, and only while the shooting
            // chart is active.
            if (session.isActiveShootingChart()) {
                actionPosition = ",\"horizontalOffset\":\"" + horizontalOffset
                        + "\",\"verticalOffset\":\"" + verticalOffset + "\",\"shootArea\":" + shootArea;
            }

            switch (preActionType) {
                // Each loop over the selected players keeps the last entry of a matching type, so
                // if a type appears twice only the later player is sent.
                case 10:
                    // 抢断
                    String stealObject = "";
                    StateInfo.StatePlayerInfo toStealPlayer = null;
                    for (i = 0; i < actionWithTypeArrayListCount; i++) {
                        actionWithType = actionWithTypeArrayList.get(i);

                        if (actionWithType.getType() == StatePlayerActionAdapter.ACTION_STEAL_PLAYER) {
                            toStealPlayer = actionWithType.getPlayer();
                            stealObject = ",\"stealTo\":\"" + toStealPlayer.getUserId() + "\"";
                        }
                    }
                    if (toStealPlayer != null) {
                        setUpTopText(true, true, playerName + "抢断 " + teamNameOppo + " " + toStealPlayer.getJerseyNumber() + "号");
                    } else {
                        setUpTopText(true, true, playerName + "抢断");
                    }

                    dateObj = "\"targetUserId\":\"" + targetUserId
                            + "\",\"teamId\":" + teamId + stealObject;
                    break;
                // A foul raises the acting team's per-quarter and total fouls and the acting
                // player's personal count, found by matching user id within that team's list.
                case 1:
                    // 犯规
                    String foulPlayerObject = "";
                    StateInfo.StatePlayerInfo toFoulPlayer = null;
                    for (i = 0; i < actionWithTypeArrayListCount; i++) {
                        actionWithType = actionWithTypeArrayList.get(i);

                        if (actionWithType.getType() == StatePlayerActionAdapter.ACTION_FOUL_PLAYER) {
                            toFoulPlayer = actionWithType.getPlayer();
                            foulPlayerObject = ",\"foulTo\":\"" + toFoulPlayer.getUserId() + "\"";
                        }
                    }
                    if (toFoulPlayer != null) {
                        setUpTopText(true, true, playerName + "对 " + teamNameOppo + " " + toFoulPlayer.getJerseyNumber() + "号 犯规");
                    } else {
                        setUpTopText(true, true, playerName + "犯规");
                    }

                    if (isPlayerActionHost) {
                        session.getHostTeam().setFouls(session.getHostTeam().getFouls() + 1);
                        session.getHostTeam().setTotalFouls(session.getHostTeam().getTotalFouls() + 1);
                        for (i = 0; i < hostPlayersCount; i++) {
                            playerInfo = hostPlayers.get(i);
                            if (playerInfo.getUserId().equals(targetUserId)) {
                                session.getHostTeam().getPlayers().get(i).setFouls(playerInfo.getFouls() + 1);
                                break;
                            }
                        }
                    } else {
                        session.getGuestTeam().setFouls(session.getGuestTeam().getFouls() + 1);
                        session.getGuestTeam().setTotalFouls(session.getGuestTeam().getTotalFouls() + 1);
                        for (i = 0; i < guestPlayersCount; i++) {
                            playerInfo = guestPlayers.get(i);
                            if (playerInfo.getUserId().equals(targetUserId)) {
                                session.getGuestTeam().getPlayers().get(i).setFouls(playerInfo.getFouls() + 1);
                                break;
                            }
                        }
                    }
                    dateObj = "\"targetUserId\":\"" + targetUserId
                            + "\",\"teamId\":" + teamId + foulPlayerObject;
                    break;
                // Codes 2 and 4 share this branch; preActionType chooses score(session, 4097) for
                // 2 and score(session, 4098) for 4, used both in the tip text and in the points
                // added.
                case 2:
                case 4:
                    // 投篮命中
                    String assistObject = "";
                    String foulObject = "";
                    StateInfo.StatePlayerInfo assetPlayer = null;
                    StateInfo.StatePlayerInfo foulPlayer = null;
                    for (i = 0; i < actionWithTypeArrayListCount; i++) {
                        actionWithType = actionWithTypeArrayList.get(i);

                        if (actionWithType.getType() == StatePlayerActionAdapter.ACTION_SHOT_MADE_ASSET) {
                            assetPlayer = actionWithType.getPlayer();
                            assistObject = ",\"assistBy\":\"" + assetPlayer.getUserId() + "\"";
                        }

                        if (actionWithType.getType() == StatePlayerActionAdapter.ACTION_SHOT_MADE_FOUL) {
                            foulPlayer = actionWithType.getPlayer();
                            foulObject = ",\"foulBy\":\"" + foulPlayer.getUserId()
                                    + "\",\"foulTeamId\":" + teamIdOppo;
                        }
                    }

                    // A foul drawn on the shot is charged to the opposing team and to the fouling
                    // player found in that team's list.
                    if (foulPlayer != null) {
                        if (!isPlayerActionHost) {
                            session.getHostTeam().setFouls(session.getHostTeam().getFouls() + 1);
                            session.getHostTeam().setTotalFouls(session.getHostTeam().getTotalFouls() + 1);
                            StateInfo.StatePlayerInfo playerInfoHost;
                            for (i = 0; i < hostPlayersCount; i++) {
                                playerInfoHost = hostPlayers.get(i);
                                if (playerInfoHost.getUserId().equals(foulPlayer.getUserId())) {
                                    session.getHostTeam().getPlayers().get(i).setFouls(playerInfoHost.getFouls() + 1);
                                    break;
                                }
                            }
                        } else {
                            session.getGuestTeam().setFouls(session.getGuestTeam().getFouls() + 1);
                            session.getGuestTeam().setTotalFouls(session.getGuestTeam().getTotalFouls() + 1);
                            StateInfo.StatePlayerInfo playerInfoGuest;
                            for (i = 0; i < guestPlayersCount; i++) {
                                playerInfoGuest = guestPlayers.get(i);
                                if (playerInfoGuest.getUserId().equals(foulPlayer.getUserId())) {
                                    session.getGuestTeam().getPlayers().get(i).setFouls(playerInfoGuest.getFouls() + 1);
                                    break;
                                }
                            }
                        }
                    }

                    // The tip text covers four cases: assist and foul, assist only, foul only, or
                    // a plain make.
                    if (assetPlayer != null && foulPlayer != null) {
                        // 出手命中带助攻并被犯规
                        if (preActionType == 2) {
                            setUpTopText(true, true, playerName + StateScoreUtil.score(session, 4097)
                                    + "分命中，由 " + assetPlayer.getJerseyNumber() + "号 助攻，并造成 "
                                    + teamNameOppo + " " + foulPlayer.getJerseyNumber() + "号 犯规");
                        } else if (preActionType == 4) {
                            setUpTopText(true, true, playerName + StateScoreUtil.score(session, 4098)
                                    + "分命中，由 " + assetPlayer.getJerseyNumber() + "号 助攻，并造成 "
                                    + teamNameOppo + " " + foulPlayer.getJerseyNumber() + "号 犯规");
                        }
                    } else if (assetPlayer != null) {
                        // 出手命中并助攻
                        if (preActionType == 2) {
                            setUpTopText(true, true, playerName + StateScoreUtil.score(session, 4097)
                                    + "分命中，由 " + assetPlayer.getJerseyNumber() + "号 助攻");
                        } else if (preActionType == 4) {
                            setUpTopText(true, true, playerName + StateScoreUtil.score(session, 4098)
                                    + "分命中，由 " + assetPlayer.getJerseyNumber() + "号 助攻");
                        }
                    } else if (foulPlayer != null) {
                        // 出手命中并被犯规
                        if (preActionType == 2) {
                            setUpTopText(true, true, playerName + StateScoreUtil.score(session, 4097)
                                    + "分命中，并造成 " + teamNameOppo + " " + foulPlayer.getJerseyNumber() + "号 犯规");
                        } else if (preActionType == 4) {
                            setUpTopText(true, true, playerName + StateScoreUtil.score(session, 4098)
                                    + "分命中，并造成 " + teamNameOppo + " " + foulPlayer.getJerseyNumber() + "号 犯规");
                        }
                    } else {
                        // 出手命中
                        if (preActionType == 2) {
                            setUpTopText(true, true, playerName + StateScoreUtil.score(session, 4097) + "分命中");
                        } else if (preActionType == 4) {
                            setUpTopText(true, true, playerName + StateScoreUtil.score(session, 4098) + "分命中");
                        }
                    }
                    if (preActionType == 2) {
                        if (isPlayerActionHost) {
                            session.getHostTeam().setScore(session.getHostTeam().getScore() + StateScoreUtil.score(session, 4097));
                        } else {
                            session.getGuestTeam().setScore(session.getGuestTeam().getScore() + StateScoreUtil.score(session, 4097));
                        }
                    } else if (preActionType == 4) {
                        if (isPlayerActionHost) {
                            session.getHostTeam().setScore(session.getHostTeam().getScore() + StateScoreUtil.score(session, 4098));
                        } else {
                            session.getGuestTeam().setScore(session.getGuestTeam().getScore() + StateScoreUtil.score(session, 4098));
                        }
                    }

                    // Field order in dataObj is targetUserId, teamId, then the optional assist,
                    // foul and court-position fields.
                    dateObj = "\"targetUserId\":\""
                            + targetUserId
                            + "\",\"teamId\":"
                            + teamId + assistObject + foulObject + actionPosition;
                    break;
                // The rebounder after a missed free throw may be on either side; that player's own
                // team decides the team name shown and the reboundTeamId sent.
                case 13:
                    // 罚球不中
                    String reboundObjectFreeThrow = "";
                    StateInfo.StatePlayerInfo freeThrowPlayer = null;

                    String missReboundTeamName = teamName;
                    long teamID;
                    for (i = 0; i < actionWithTypeArrayListCount; i++) {
                        actionWithType = actionWithTypeArrayList.get(i);

                        if (actionWithType.getType() == StatePlayerActionAdapter.ACTION_FREE_THROW_MISS_PLAYER) {
                            freeThrowPlayer = actionWithType.getPlayer();
                            teamID = getTeamByUserId(actionWithType.getPlayer().getUserId()).getId();

                            if (teamID == teamId) {
                                missReboundTeamName = teamName;
                            } else {
                                missReboundTeamName = teamNameOppo;
                            }
                            reboundObjectFreeThrow = ",\"reboundBy\":\"" + freeThrowPlayer.getUserId()
                                    + "\",\"reboundTeamId\":" + teamID;
                        }
                    }

                    if (freeThrowPlayer != null) {
                        setUpTopText(true, true, playerName + "罚球不中，" + missReboundTeamName + " " + freeThrowPlayer.getJerseyNumber() + "号 抢到篮板");
                    } else {
                        setUpTopText(true, true, playerName + "罚球不中");
                    }

                    dateObj = "\"targetUserId\":\"" + targetUserId
                            + "\",\"teamId\":" + teamId + reboundObjectFreeThrow;
                    break;
                // Codes 3 and 5 share this branch: 3 uses score(session, 4097) for the point label
                // and 5 uses score(session, 4098). No score changes here, only fouls.
                case 5:
                case 3:
                    // 出手不中
                    String mainPoint;
                    String mainPointFoul;

                    String reboundObjectMiss = "";
                    String foulObjectMiss = "";
                    String blockObjectMiss = "";

                    StateInfo.StatePlayerInfo reboundPlayer = null;
                    StateInfo.StatePlayerInfo foulMissPlayer = null;
                    StateInfo.StatePlayerInfo blockPlayer = null;

                    String missThreeReboundTeamName = teamName;
                    long reboundTeamID;
                    for (i = 0; i < actionWithTypeArrayListCount; i++) {
                        actionWithType = actionWithTypeArrayList.get(i);
                        Logger.d(TAG, "actionWithType : " + actionWithType.toString());
                        if (actionWithType.getType() == StatePlayerActionAdapter.ACTION_SHOT_MISS_REBOUND) {
                            reboundPlayer = actionWithType.getPlayer();
                            reboundTeamID = getTeamByUserId(reboundPlayer.getUserId()).getId();

                            if (reboundTeamID == teamId) {
                                missThreeReboundTeamName = teamName;
                            } else {
                                missThreeReboundTeamName = teamNameOppo;
                            }
                            reboundObjectMiss = ",\"reboundBy\":\"" + reboundPlayer.getUserId()
                                    + "\",\"reboundTeamId\":"
                                    + getTeamByUserId(reboundPlayer.getUserId()).getId();
                        }
                        if (actionWithType.getType() == StatePlayerActionAdapter.ACTION_SHOT_MISS_FOUL) {
                            foulMissPlayer = actionWithType.getPlayer();
                            foulObjectMiss = ",\"foulBy\":\"" + foulMissPlayer.getUserId() + "\",\"foulTeamId\":" + teamIdOppo;
                        }
                        if (actionWithType.getType() == StatePlayerActionAdapter.ACTION_SHOT_MISS_BLOCK) {
                            blockPlayer = actionWithType.getPlayer();
                            blockObjectMiss = ",\"blockBy\":\"" + blockPlayer.getUserId() + "\",\"blockTeamId\":" + teamIdOppo;
                        }
                    }

                    dateObj = "\"targetUserId\":\"" + targetUserId + "\",\"teamId\":" + teamId + reboundObjectMiss
                            + foulObjectMiss + blockObjectMiss + actionPosition;

                    // The label starts from score(session, 4097) and only code 5 switches it to
                    // score(session, 4098).
                    String point = StateScoreUtil.score(session, 4097) + "分";
                    if (preActionType == 3) {
                        point = StateScoreUtil.score(session, 4097) + "分";
                    } else if (preActionType == 5) {
                        point = StateScoreUtil.score(session, 4098) + "分";
                    }
                    mainPoint = playerName + point + "不中";
                    mainPointFoul = playerName + point + "投篮时";

                    // As for made shots, a foul on the missed shot is charged to the opposing team
                    // and the fouling player.
                    if (foulMissPlayer != null) {
                        if (!isPlayerActionHost) {
                            session.getHostTeam().setFouls(session.getHostTeam().getFouls() + 1);
                            session.getHostTeam().setTotalFouls(session.getHostTeam().getTotalFouls() + 1);
                            StateInfo.StatePlayerInfo playerInfoHost;
                            for (i = 0; i < hostPlayersCount; i++) {
                                playerInfoHost = hostPlayers.get(i);
                                if (playerInfoHost.getUserId().equals(foulMissPlayer.getUserId())) {
                                    session.getHostTeam().getPlayers().get(i).setFouls(playerInfoHost.getFouls() + 1);
                                    break;
                                }
                            }
                        } else {
                            session.getGuestTeam().setFouls(session.getGuestTeam().getFouls() + 1);
                            session.getGuestTeam().setTotalFouls(session.getGuestTeam().getTotalFouls() + 1);
                            StateInfo.StatePlayerInfo playerInfoGuest;
                            for (i = 0; i < guestPlayersCount; i++) {
                                playerInfoGuest = guestPlayers.get(i);
                                if (playerInfoGuest.getUserId().equals(foulMissPlayer.getUserId())) {
                                    session.getGuestTeam().getPlayers().get(i).setFouls(playerInfoGuest.getFouls() + 1);
                                    break;
                                }
                            }
                        }
                    }

                    // Whenever a foul was chosen the tip shows only the foul, whatever rebound or
                    // block was also chosen; without a foul it lists rebound and block, either
                    // one, or just the miss.
                    if (reboundPlayer != null && foulMissPlayer != null && blockPlayer != null) {
                        setUpTopText(true, true, mainPointFoul + "，被 " + teamNameOppo + " " + foulMissPlayer.getJerseyNumber() + "号 犯规");
                    } else if (foulMissPlayer != null && blockPlayer != null) {
                        setUpTopText(true, true, mainPointFoul + "，被 " + teamNameOppo + " " + foulMissPlayer.getJerseyNumber() + "号 犯规");
                    } else if (reboundPlayer != null && blockPlayer != null) {
                        setUpTopText(true, true, mainPoint + "，" + missThreeReboundTeamName + " " + reboundPlayer.getJerseyNumber() + "号 抢到篮板，" + teamNameOppo + " " + blockPlayer.getJerseyNumber() + "号 盖帽");
                    } else if (reboundPlayer != null && foulMissPlayer != null) {
                        setUpTopText(true, true, mainPointFoul + "，被 " + teamNameOppo + " " + foulMissPlayer.getJerseyNumber() + "号 犯规");
                    } else if (reboundPlayer != null) {
                        setUpTopText(true, true, mainPoint + "，" + missThreeReboundTeamName + " " + reboundPlayer.getJerseyNumber() + "号 抢到篮板");
                    } else if (foulMissPlayer != null) {
                        setUpTopText(true, true, mainPointFoul + "，被 " + teamNameOppo + " " + foulMissPlayer.getJerseyNumber() + "号 犯规");
                    } else if (blockPlayer != null) {
                        setUpTopText(true, true, mainPoint + "，" + teamNameOppo + " " + blockPlayer.getJerseyNumber() + "号 盖帽");
                    } else {
                        setUpTopText(true, true, mainPoint);
                    }
                    break;
            }

            // Saved and redrawn before the JSON so pastTime matches the stored session.
            updateSession();

            String params = "{\"dataObj\":{" + dateObj + "},\"typeCode\":" + preActionType + ",\"triggerTime\":"
                    + triggerTime + ",\"pastTime\":" + session.getPastTime() + "}";
            pushCommand(triggerTime, params, preActionType);

            // After sending, the player list returns, the court locks and the selection is
            // cleared, so a new tap is needed for the next action.
            state_player_content_ll.setVisibility(View.VISIBLE);
            state_touch_image.setCanTouch(false);
            actionPlayer = null;
            actionPlayerColor = null;
        }
    }

    /**
     * 执行请求
     *
     * @param triggerTime 触发时间
     * @param params      参数
     * @param commandId   命令编码
     */
    private void pushCommand(long triggerTime, String params, int commandId) {
        // Kept for undo: the undo button and the game rollback read these two fields, so they
        // always describe the last command pushed from any path.
        preActionType = commandId;
        preTriggerTime = triggerTime;
        StateCommand command = new StateCommand();
        command.setCommand(commandId);
        command.setAction("statsBatch");
        command.setParams(params);
        command.setTriggerTime(triggerTime);

        // StateActionProcessor processes the command; its result comes back through
        // mOnProcessFinishedListener with the same command object.
        StateActionProcessor.getInstance(this).pushProcessCommand(command);
    }

    private void startPastTimer() {
        if (stateTimeTimerTask == null) {
            tickPastTime();
            // The task runs on the Timer's own thread, so it only updates the counter and posts
            // TIME_POST_PAST; the title is redrawn on the main thread by DataHandler.
            stateTimeTimerTask = new TimerTask() {
                @Override
                public void run() {
                    tickPastTime();
                    myHandler.sendEmptyMessage(TIME_POST_PAST);
                }
            };
            // A cancelled TimerTask cannot be scheduled again, so pausePastTimer drops the
            // reference and every start builds a new task. The first tick runs at once on the
            // calling thread. Resuming at 125 s shows 126 immediately, then adds 1 every 1000 ms.
            stateTimeTimer.schedule(stateTimeTimerTask, 1000, 1000);
        }
    }

    /**
     * Synchronized on the activity, the same lock setTitleAlive uses when it reloads the counter,
     * so a reload and a tick cannot interleave.
     */
    private synchronized void tickPastTime() {
        stateTimePast++;
        session.setPastTime(stateTimePast);
    }

    /**
     * A cancelled TimerTask cannot be scheduled again, so the reference is dropped and the next
     * start builds a new task.
     */
    private void pausePastTimer() {
        if (stateTimeTimerTask != null) {
            stateTimeTimerTask.cancel();
            stateTimeTimerTask = null;
        }
    }

    private void updateTimePast() {
        // Before the lineup is set the title shows a fixed "not started 00:00" text; afterwards it
        // shows the quarter and the past time from the session, formatted with the CHINA locale.
        if (session.isNeedInitialLineup()) {
            title_bar_title.setText("未开始 00:00");
        } else {
            int quarterNumber = session.getQuarterNumber();
            title_bar_title
                    .setText(String.format(Locale.CHINA, getResources().getString(R.string.text_state_title_time_past),
                            quarterNumber, StringUtils.friendly_past_time(session.getPastTime())));
        }
    }

    /**
     * Shows the starting-lineup layout instead of the player list; both halves of it open the
     * lineup screen through onClick.
     */
    private void setStateStarting() {
        state_content_rl.setVisibility(View.VISIBLE);
        state_player_content_ll.setVisibility(View.GONE);

        state_swap_player_host.setVisibility(View.GONE);
        state_swap_player_guest.setVisibility(View.GONE);

        View mView = View.inflate(this, R.layout.item_state_set_starting, null);
        final LinearLayout state_starting_ll_left = (LinearLayout) mView
                .findViewById(R.id.state_starting_ll_left);
        final LinearLayout state_starting_ll_right = (LinearLayout) mView
                .findViewById(R.id.state_starting_ll_right);

        state_starting_ll_left.setOnClickListener(this);
        state_starting_ll_right.setOnClickListener(this);

        removeContentView(mView);
    }

    /**
     * Shows the player rows of both teams and the swap buttons; if a team still has no players,
     * the lineup prompt is shown.
     */
    private void initPlayersIntoContent() {
        state_content_rl.setVisibility(View.GONE);
        state_player_content_ll.setVisibility(View.VISIBLE);

        state_swap_player_host.setVisibility(View.VISIBLE);
        state_swap_player_guest.setVisibility(View.VISIBLE);

        addPlayersToContent(players_content_host, session.getHostTeam(), true);
        addPlayersToContent(players_content_guest, session.getGuestTeam(), false);

        if (needSetupHost || needSetupGuest) {
            setUpTopText(true, false, "请设置首发阵容");
        }
    }

    /**
     * Builds one row per player in two passes, on-court players first and bench players after, so
     * on-court players always sit at the top of each column.
     */
    private void addPlayersToContent(LinearLayout layout,
                                     StateInfo.StateTeamInfo team, boolean isHost) {
        layout.removeAllViews();

        StateInfo.StatePlayerInfo player = null;
        int playerCount = team.getPlayers().size();
        int i;

        for (i = 0; i < playerCount; i++) {
            player = team.getPlayers().get(i);

            // Any player, on court or not, clears that team's setup flag, so the flags only stay
            // true for a team with an empty player list.
            if (player.isOnCourt()) {
                if (isHost) {
                    needSetupHost = false;
                } else {
                    needSetupGuest = false;
                }
                View mView = null;
                if (isHost) {
                    mView = View.inflate(this, R.layout.item_state_player_host,
                            null);
                } else {
                    mView = View.inflate(this,
                            R.layout.item_state_player_guest, null);
                }

                TextView state_player_jersey_tip = (TextView) mView
                        .findViewById(R.id.state_player_jersey_tip);
                TextView state_player_jersey_num = (TextView) mView
                        .findViewById(R.id.state_player_jersey_num);
                TextView state_player_jersey_name = (TextView) mView
                        .findViewById(R.id.state_player_jersey_name);
                MyImageView state_player_jersey = (MyImageView) mView
                        .findViewById(R.id.state_player_jersey);

                initPlayerColor(state_player_jersey, team);

                state_player_jersey_name.setText(player.getName());
                state_player_jersey_num
                        .setText(player.getJerseyNumber() + "");

                // The badge shows the personal foul count and is hidden at 0.
                int fouls = player.getFouls();
                if (fouls > 0) {
                    state_player_jersey_tip.setVisibility(View.VISIBLE);
                    state_player_jersey_tip.setText(fouls + "");
                } else {
                    state_player_jersey_tip.setVisibility(View.GONE);
                }

                // The row carries its player and side as tags; onClick's default branch reads them
                // back when the row is tapped.
                mView.setTag(R.id.action_player_tag, player);
                mView.setTag(R.id.action_player_is_host_tag, isHost);
                mView.setOnClickListener(this);

                layout.addView(mView);

                // Params are set after addView; host rows align top-right so the host column hugs
                // the centre line.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.bottomMargin = StringUtils.dip2px(this, 20);
                if (isHost) {
                    layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                }
                mView.setLayoutParams(layoutParams);
            }
        }

        // The second pass repeats the row building for players not on court.
        for (i = 0; i < playerCount; i++) {
            player = team.getPlayers().get(i);
            String s = session.getGameId() + "-" + team.getId();
            if (!player.isOnCourt()) {
                if (isHost) {
                    needSetupHost = false;
                } else {
                    needSetupGuest = false;
                }
                View mView = null;
                if (isHost) {
                    mView = View.inflate(this, R.layout.item_state_player_host,
                            null);
                } else {
                    mView = View.inflate(this,
                            R.layout.item_state_player_guest, null);
                }

                TextView state_player_jersey_tip = (TextView) mView
                        .findViewById(R.id.state_player_jersey_tip);
                TextView state_player_jersey_num = (TextView) mView
                        .findViewById(R.id.state_player_jersey_num);
                TextView state_player_jersey_name = (TextView) mView
                        .findViewById(R.id.state_player_jersey_name);
                MyImageView state_player_jersey = (MyImageView) mView
                        .findViewById(R.id.state_player_jersey);

                initPlayerColor(state_player_jersey, team);

                state_player_jersey_name.setText(player.getName());
                state_player_jersey_num
                        .setText(player.getJerseyNumber() + "");

                int fouls = player.getFouls();
                if (fouls > 0) {
                    state_player_jersey_tip.setVisibility(View.VISIBLE);
                    state_player_jersey_tip.setText(fouls + "");
                } else {
                    state_player_jersey_tip.setVisibility(View.GONE);
                }

                mView.setTag(R.id.action_player_tag, player);
                mView.setTag(R.id.action_player_is_host_tag, isHost);
                mView.setOnClickListener(this);

                layout.addView(mView);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.bottomMargin = StringUtils.dip2px(this, 20);
                if (isHost) {
                    layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                }
                mView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Clears the content area and, if given a view, adds it filling the area; the cast works
     * because a child added to a RelativeLayout without params receives
     * RelativeLayout.LayoutParams.
     */
    private void removeContentView(View viewToAdd) {
        state_content_rl.removeAllViews();
        if (viewToAdd != null) {
            state_content_rl.addView(viewToAdd);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewToAdd
                    .getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            viewToAdd.setLayoutParams(layoutParams);
        }
    }

    private void initPlayerColor(MyImageView imageView, StateInfo.StateTeamInfo team) {
        // 紫色
        if (StringUtils.equals(team.getColor(), "#ba77ff")) {
            // Eight fixed colour strings map to jersey drawables; any other value falls back to
            // the red jersey.
            imageView.setImageResource(R.drawable.ic_jersey_zi);
        } else if (StringUtils.equals(team.getColor(), "#ffcc00")) {
            // 黄色
            imageView.setImageResource(R.drawable.ic_jersey_huang);
        } else if (StringUtils.equals(team.getColor(), "#ffffff")) {
            // 白色
            imageView.setImageResource(R.drawable.ic_jersey_bai);
        } else if (StringUtils.equals(team.getColor(), "#333333")) {
            // 黑色
            imageView.setImageResource(R.drawable.ic_jersey_hei);
        } else if (StringUtils.equals(team.getColor(), "#179de1")) {
            // 蓝色
            imageView.setImageResource(R.drawable.ic_jersey_lan);
        } else if (StringUtils.equals(team.getColor(), "#6fb620")) {
            // 绿色
            imageView.setImageResource(R.drawable.ic_jersey_lv);
        } else if (StringUtils.equals(team.getColor(), "#ec8b00")) {
            // 橙色
            imageView.setImageResource(R.drawable.ic_jersey_cheng);
        } else if (StringUtils.equals(team.getColor(), "#df4242")) {
            // 红色
            imageView.setImageResource(R.drawable.ic_jersey_hong);
        } else {
            imageView.setImageResource(R.drawable.ic_jersey_hong);
        }
    }

    private void processingDataTeam(String result) {
        Logger.d(TAG, "auth:" + result);
        // A null result triggers a new "statsAuth" request, and each further null reply asks
        // again.
        if (result == null) {
            loadData();
        } else {
            Gson gson = new Gson();
            info = gson.fromJson(result, StateInfoAuth.class);
            // A code above 0 is an error whose memo is shown; otherwise the server's session
            // replaces the local one and the screen is redrawn.
            if (info.getCode() > 0) {
                toast(info.getMemo());
            } else {
                session = info.getValue().getSession();
                String strSession = gson.toJson(session, StateInfo.State.class);
                initData();
            }
        }
    }

    /**
     * Handles a "rollbackStats" reply: null, error and success all end in a fresh "statsAuth"
     * load, and success also shows the undo text.
     */
    private void processingDataRoolBack(String result) {
        Logger.d(TAG, "roolBack:" + result);
        if (result == null) {
            loadData();
        } else {
            Gson gson = new Gson();
            Type mType = new TypeToken<PostMessage>() {
            }.getType();
            postMessage = gson.fromJson(result, mType);
            if (postMessage.getCode() > 0) {
                toast(postMessage.getMemo());
                loadData();
            } else {
                setUpTopText(true, false, "撤销了上次动作");
                loadData();
            }
        }
    }

    /**
     * On success opens the game detail screen with the session, then destroyActivity syncs when
     * online and finishes.
     */
    private void processingDataGameRollBack(String result) {
        Logger.d(TAG, "roolBack:" + result);
        if (result == null) {
            loadData();
        } else {
            Gson gson = new Gson();
            Type mType = new TypeToken<PostMessage>() {
            }.getType();
            postMessage = gson.fromJson(result, mType);
            if (postMessage.getCode() > 0) {
                toast(postMessage.getMemo());
                loadData();
            } else {
                // 成功
                Intent intent = new Intent(this, CompetitionDetail.class);
                intent.putExtra("id", session.getGameId());
                intent.putExtra("formFinish", true);
                intent.putExtra("session", session);
                startActivity(intent);

                destroyActivity();
            }
        }
    }

    /**
     * Same flow for an "abandonGame" reply: errors reload the game and success leaves for the
     * detail screen.
     */
    private void processingDataGameAbandon(String result) {
        Logger.d(TAG, "processingDataGameAbandom:" + result);
        if (result == null) {
            loadData();
        } else {
            Gson gson = new Gson();
            Type mType = new TypeToken<PostMessage>() {
            }.getType();
            postMessage = gson.fromJson(result, mType);
            if (postMessage.getCode() > 0) {
                toast(postMessage.getMemo());
                loadData();
            } else {
                // 成功
                Intent intent = new Intent(this, CompetitionDetail.class);
                intent.putExtra("id", session.getGameId());
                intent.putExtra("formFinish", true);
                intent.putExtra("session", session);
                startActivity(intent);

                destroyActivity();
            }
        }
    }

    /**
     * read the data from net.
     */
    public void loadData() {
        // The reply comes back on DataHandler as method "statsAuth" and goes to
        // processingDataTeam.
        String params = "\"gameId\":" + gameId;
        getData(myHandler, "statsAuth", DataParamsUtil.params(this, params));
    }

    /**
     * Static and holding only a WeakReference, so pending messages do not keep a finished activity
     * alive; messages arriving after it is collected are dropped.
     */
    private static class DataHandler extends Handler {
        private final WeakReference<StateMain> mActivity;

        public DataHandler(StateMain activity) {
            mActivity = new WeakReference<StateMain>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            StateMain activity = mActivity.get();
            if (activity != null) {
                String dataType;
                // Runs for every message, clock ticks included, so a loading dialog is also closed
                // by the next clock tick.
                activity.dismissLoadingDialog();
                switch (msg.what) {
                    case 1:
                        // Result messages carry no payload; the request name and body are read
                        // from the activity's last request, so the reply is matched by method
                        // name.
                        dataType = activity.getMethod();
                        if (dataType.equals("statsAuth")) {
                            activity.processingDataTeam(activity.getResultStr());
                        } else if (dataType.equals("rollbackStats")) {
                            activity.processingDataRoolBack(activity
                                    .getResultStr());
                        } else if (dataType.equals("rollbackGame")) {
                            activity.processingDataGameRollBack(activity
                                    .getResultStr());
                        } else if (dataType.equals("abandonGame")) {
                            activity.processingDataGameAbandon(activity
                                    .getResultStr());
                        }
                        break;
                    // What 2 only shows a network error toast and does not retry.
                    case 2:
                        activity.toast("网络错误，请稍后再试");
                        break;
                    case TIME_POST_PAST:
                        activity.updateTimePast();
                        break;
                }
            }
        }
    }

    /**
     * Per-quarter timeouts in blue and per-quarter fouls in red, separated by ten non-breaking
     * spaces, rendered through Html.fromHtml.
     */
    private Spanned getStateTeamInfo(StateInfo.StateTeamInfo team) {
        return Html.fromHtml("节暂停：" + "<font color='#398BFB'>" + team.getTimeouts()
                + "</font>" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
                + "节犯规：" + "<font color='#DF4242'>" + team.getFouls()
                + "</font>");
    }

    private int getTeamColorRes(String color) {
        // 紫色
        if (StringUtils.equals(color, "#ba77ff")) {
            // Same eight-colour mapping as initPlayerColor, but to colour resources for the title
            // backgrounds; unknown values fall back to red.
            return getResources().getColor(R.color.co_jersey_zi);
        } else if (StringUtils.equals(color, "#ffcc00")) {
            // 黄色
            return getResources().getColor(R.color.co_jersey_huang);
        } else if (StringUtils.equals(color, "#ffffff")) {
            // 白色
            return getResources().getColor(R.color.co_jersey_bai);
        } else if (StringUtils.equals(color, "#333333")) {
            // 黑色
            return getResources().getColor(R.color.co_jersey_hei);
        } else if (StringUtils.equals(color, "#179de1")) {
            // 蓝色
            return getResources().getColor(R.color.co_jersey_lan);
        } else if (StringUtils.equals(color, "#6fb620")) {
            // 绿色
            return getResources().getColor(R.color.co_jersey_lv);
        } else if (StringUtils.equals(color, "#ec8b00")) {
            // 橙色
            return getResources().getColor(R.color.co_jersey_cheng);
        } else if (StringUtils.equals(color, "#df4242")) {
            // 红色
            return getResources().getColor(R.color.co_jersey_hong);
        } else {
            return getResources().getColor(R.color.co_jersey_hong);
        }
    }

    private int getTeamJerseyDrawable(String color) {
        // Same mapping as initPlayerColor, returning the drawable id for the dialog fragments
        // instead of setting it.
        int drawable = 0;
        // 紫色
        if (StringUtils.equals(color, "#ba77ff")) {
            drawable = R.drawable.ic_jersey_zi;
        } else if (StringUtils.equals(color, "#ffcc00")) {
            // 黄色
            drawable = R.drawable.ic_jersey_huang;
        } else if (StringUtils.equals(color, "#ffffff")) {
            // 白色
            drawable = R.drawable.ic_jersey_bai;
        } else if (StringUtils.equals(color, "#333333")) {
            // 黑色
            drawable = R.drawable.ic_jersey_hei;
        } else if (StringUtils.equals(color, "#179de1")) {
            // 蓝色
            drawable = R.drawable.ic_jersey_lan;
        } else if (StringUtils.equals(color, "#6fb620")) {
            // 绿色
            drawable = R.drawable.ic_jersey_lv;
        } else if (StringUtils.equals(color, "#ec8b00")) {
            // 橙色
            drawable = R.drawable.ic_jersey_cheng;
        } else if (StringUtils.equals(color, "#df4242")) {
            // 红色
            drawable = R.drawable.ic_jersey_hong;
        } else {
            drawable = R.drawable.ic_jersey_hong;
        }
        return drawable;
    }

    private StateInfo.StateTeamInfo getTeamByUserId(String userId) {
        ArrayList<StateInfo.StatePlayerInfo> hostPlayers = session.getHostTeam()
                .getPlayers();
        ArrayList<StateInfo.StatePlayerInfo> guestPlayers = session.getGuestTeam()
                .getPlayers();
        StateInfo.StatePlayerInfo playerInfo;
        int hostPlayersCount = hostPlayers.size();
        int guestPlayersCount = guestPlayers.size();
        // Searches the host list first, then the guest list, and returns the team whose player
        // matches the user id.
        for (int i = 0; i < hostPlayersCount; i++) {
            playerInfo = hostPlayers.get(i);
            if (userId.equals(playerInfo.getUserId())) {
                return session.getHostTeam();
            }
        }
        for (int i = 0; i < guestPlayersCount; i++) {
            playerInfo = guestPlayers.get(i);
            if (userId.equals(playerInfo.getUserId())) {
                return session.getGuestTeam();
            }
        }
        // Reached only when neither team has a player with this user id.
        return null;
    }

    private void finishThisGame() {
        // Stops the clock and marks the session paused before sending code 20; leaving the screen
        // happens later, when the processor reports success for that command.
        sendStartPauseState(false);
        setUpTopText(true, false, "本场比赛结束");
        state_footer_pause.setImageResource(R.drawable.ic_state_main_start);
        pausePastTimer();
        session.setPausing(true);
        sendStateWithNoObject(20, 0l);
    }

    private void finishThisQuarter() {
        // The number is read before code 14 raises it, so ending quarter 2 still shows "quarter 2
        // ended" while the session already holds quarter 3.
        int endedQuarter = session.getQuarterNumber();
        sendStartPauseState(false);
        sendStateWithNoObject(14, 0l);
        setUpTopText(true, false, "第" + endedQuarter + "节比赛结束");
    }

    /**
     * Opens the menu with the abandon and clear entries near the right edge: xoff = screen width −
     * dip2px(100).
     */
    private void showActionMore(View pView) {
        View layout = View.inflate(this, R.layout.item_state_main_more, null);

        TextView action_bar_more = (TextView) layout
                .findViewById(R.id.action_bar_more);
        TextView action_bar_more_2 = (TextView) layout
                .findViewById(R.id.action_bar_more_2);

        action_bar_more.setOnClickListener(this);
        action_bar_more_2.setOnClickListener(this);

        popUp = new PopupWindow(layout,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int screenWidth = StringUtils.getScreenWidthPixels(this);
        int xoff = screenWidth - StringUtils.dip2px(this, 100);
        popUp.showAsDropDown(pView, xoff, 0);
    }

    @Override
    public void onClick(View v) {
        // Double taps within Util's interval are dropped before anything else.
        if (Util.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        // While the score popup is open, any click other than its four buttons only closes it.
        if (teamScorePopUp != null && teamScorePopUp.isShowing()
                && id != R.id.team_score_host_plus
                && id != R.id.team_score_host_minus
                && id != R.id.team_score_guest_plus
                && id != R.id.team_score_guest_minus) {
            teamScorePopUp.dismiss();
        } else {


            switch (id) {
                // These entries only act when no dialog was open; getIsActionDialogShow closes an
                // open one and returns true, so the first tap just closes it.
                case R.id.action_bar_more:
                    if (!getIsActionDialogShow()) {
                        // 弃权
                        popUp.dismiss();
                        showAbandonDialog();
                    }
                    break;
                case R.id.action_bar_more_2:
                    if (!getIsActionDialogShow()) {
                        // 清空
                        popUp.dismiss();
                        showClearDialog();
                    }
                    break;
                case R.id.title_bar_back:
                    if (!getIsActionDialogShow()) {
                        showCloseDialog();
                    }
                    break;
                case R.id.title_bar_clear:
                    if (!getIsActionDialogShow()) {
                        showActionMore(title_bar_clear);
                    }
                    break;
                // Manual score changes need a fixed lineup and a started game.
                case R.id.state_title_score_ll:
                    // 比分点击
                    Logger.d(TAG, "修改比分");
                    if (session.isNeedInitialLineup()) {
                        toast("请设置首发阵容");
                    } else if (!session.isStating()) {
                        toast("请开始比赛");
                    } else {
                        showActionScore(v);
                    }
                    break;
                case R.id.title_state_team_start_tip_btn:
                    // 撤销
                    Logger.d(TAG, "撤销上次动作");
                    String s = "\"time\":" + preTriggerTime + ",\"gameId\":"
                            + session.getGameId() + ",\"type\":"
                            + preActionType;

                    // Undo rolls back the last pushed command by type and trigger time, then reads
                    // the session back from StatisticsActionDataSourceHelper and redraws from it.
                    BLDBManager.getInstance(getApplicationContext())
                            .rollbackCommandWithType(preActionType,
                                    session.getGameId(), preTriggerTime, true,
                                    System.currentTimeMillis(), session);
                    setUpTopText(true, false, "撤销了上次动作");

                    session = StatisticsActionDataSourceHelper.getInstance()
                            .getGameSession();

                    initData();

                    break;
                case R.id.state_disable_rl:
                    // 禁止UI
                    Logger.d(TAG, "点击禁止UI");
                    break;
                // Both swap buttons and both halves of the starting layout open the same lineup
                // screen.
                case R.id.state_swap_player_host:
                case R.id.state_swap_player_guest:
                case R.id.state_starting_ll_left:
                case R.id.state_starting_ll_right:
                    // 替换准备
                    intentSwapPlayer();
                    break;
                case R.id.state_footer_quarter_over:
                    // 本节结束
                    Logger.d(TAG, "本节结束");
                    // Quarter end and team timeouts only work with a lineup set and the clock
                    // running, which is what a hidden overlay means; Util.showDialog sends what 1
                    // when the user confirms.
                    if (!session.isNeedInitialLineup()
                            && state_disable_rl.getVisibility() != View.VISIBLE) {
                        Util.showDialog(this, "提示", "确定结束第"
                                        + session.getQuarterNumber() + "节比赛吗？", null, 2,
                                null, null, new Handler() {
                                    @Override
                                    public void dispatchMessage(Message msg) {
                                        if (msg.what == 1) {
                                            finishThisQuarter();
                                        }
                                    }
                                });
                    }
                    break;
                case R.id.state_footer_pause_team_host:
                    // 主队
                    Logger.d(TAG, "主队暂停");
                    if (!session.isNeedInitialLineup()
                            && state_disable_rl.getVisibility() != View.VISIBLE) {
                        Util.showDialog(this, "提示", "确定主队暂停？", null,
                                2, null, null,
                                new Handler() {
                                    @Override
                                    public void dispatchMessage(Message msg) {
                                        if (msg.what == 1) {
                                            // The pause reason is set before stopping so a later
                                            // resume sends code 16 with the host id; code 15 then
                                            // adds the timeout.
                                            session.setPausedBy(2);
                                            sendStartPauseState(false);
                                            sendStateWithNoObject(
                                                    15,
                                                    session.getHostTeam()
                                                            .getId());
                                            setUpTopText(
                                                    true,
                                                    false,
                                                    "球队 "
                                                            + session
                                                            .getHostTeam()
                                                            .getName()
                                                            + " 在第"
                                                            + session
                                                            .getQuarterNumber()
                                                            + "节比赛叫暂停");
                                        }
                                    }
                                });
                    }
                    break;
                case R.id.state_footer_pause_team_guest:
                    // 客队
                    Logger.d(TAG, "客队暂停");
                    if (!session.isNeedInitialLineup()
                            && state_disable_rl.getVisibility() != View.VISIBLE) {
                        Util.showDialog(this, "提示", "确定客队暂停？", null,
                                2, null, null,
                                new Handler() {
                                    @Override
                                    public void dispatchMessage(Message msg) {
                                        if (msg.what == 1) {
                                            session.setPausedBy(3);
                                            sendStartPauseState(false);
                                            sendStateWithNoObject(
                                                    15,
                                                    session.getGuestTeam()
                                                            .getId());
                                            setUpTopText(
                                                    true,
                                                    false,
                                                    "球队 "
                                                            + session
                                                            .getGuestTeam()
                                                            .getName()
                                                            + " 在第"
                                                            + session
                                                            .getQuarterNumber()
                                                            + "节比赛叫暂停");
                                        }
                                    }
                                });
                    }
                    break;
                case R.id.state_footer_all_over:
                    // 全部结束
                    Logger.d(TAG, "全部结束");
                    // Ending the game only needs a lineup; it is allowed with the clock stopped.
                    if (!session.isNeedInitialLineup()) {
                        Util.showDialog(this, "提示", "确定结束此比赛吗？", null,
                                2, null, null,
                                new Handler() {
                                    @Override
                                    public void dispatchMessage(Message msg) {
                                        if (msg.what == 1) {
                                            finishThisGame();
                                        }
                                    }
                                });
                    }
                    break;
                case R.id.state_footer_pause:
                    // The clock cannot start until the lineup is set and both teams have players.
                    if (session.isNeedInitialLineup()) {
                        setUpTopText(true, false, "请设置首发阵容");
                        toast("请设置首发阵容");
                        break;
                    }
                    if (needSetupHost || needSetupGuest) {
                        setUpTopText(true, false, "请设置首发阵容");
                        toast("请设置首发阵容");
                        break;
                    }
                    // A pause made with this button is recorded as a clock stop (pausedBy 1), so
                    // resuming sends code 18.
                    if (!session.isPausing()) {
                        session.setPausedBy(1);
                    }
                    startPauseState();
                    break;
                // Each button moves the score by one; sendTeamScoreAdjust keeps scores at 0 or
                // above.
                case R.id.team_score_host_plus:
                    // 主队加分
                    Logger.d(TAG, "主队加分");
                    sendTeamScoreAdjust(true, 1);
                    break;
                case R.id.team_score_host_minus:
                    // 主队减分
                    Logger.d(TAG, "主队减分");
                    sendTeamScoreAdjust(true, -1);
                    break;
                case R.id.team_score_guest_plus:
                    // 客队加分
                    Logger.d(TAG, "客队加分");
                    sendTeamScoreAdjust(false, 1);
                    break;
                case R.id.team_score_guest_minus:
                    // 客队减分
                    Logger.d(TAG, "客队减分");
                    sendTeamScoreAdjust(false, -1);
                    break;
                // Handles taps on player rows, which are the only RelativeLayout views routed
                // here: any open action dialog is closed, the tapped player and side are read from
                // the row's tags, and the list is hidden while the dialog is up.
                default:
                    // 队员选中
                    if (v instanceof RelativeLayout) {
                        if (playerActionDialogFragment != null
                                && playerActionDialogFragment.isShowing()) {
                            playerActionDialogFragment.dismissWithNoShot();
                            playerActionDialogFragment = null;
                        }
                        if (playerActionShotNoChartDialogFragment != null
                                && playerActionShotNoChartDialogFragment
                                .isShowing()) {
                            playerActionShotNoChartDialogFragment
                                    .dismissWithNoShot();
                            playerActionShotNoChartDialogFragment = null;
                        }
                        actionPlayer = (StateInfo.StatePlayerInfo) v
                                .getTag(R.id.action_player_tag);
                        isPlayerActionHost = (Boolean) v
                                .getTag(R.id.action_player_is_host_tag);

                        if (isPlayerActionHost) {
                            actionPlayerColor = session.getHostTeam().getColor();
                        } else {
                            actionPlayerColor = session.getGuestTeam().getColor();
                        }

                        // With the shooting chart the court unlocks and the general action dialog
                        // opens; without it the court stays locked and the no-chart dialog opens
                        // with action 0.
                        if (session.isActiveShootingChart()) {
                            // 展示动作选择框
                            state_touch_image.setCanTouch(true);
                            state_player_content_ll.setVisibility(View.GONE);
                            setUpTopText(false, true, null);
                            playerActionDialogFragment = new StatePlayerActionDialogFragment(this,
                                    mEventBus, actionPlayer,
                                    getTeamJerseyDrawable(actionPlayerColor));
                            playerActionDialogFragment.show();
                        } else {
                            // 展示动作选择框
                            state_touch_image.setCanTouch(false);
                            state_player_content_ll.setVisibility(View.GONE);
                            setUpTopText(false, true, null);
                            playerActionShotNoChartDialogFragment = new StatePlayerActionShotNoChartDialogFragment(this, // 上下文
                                    mEventBus, // 接收事件
                                    actionPlayer,// 当前球员信息
                                    getTeamJerseyDrawable(actionPlayerColor),// 图标
                                    0);// 当前动作
                            playerActionShotNoChartDialogFragment.show();

                        }
                    }
                    break;
            }
        }
    }

    /**
     * Builds a new popup and new button fields on every open, enables the buttons and centres the
     * 220 dp popup under the anchor: xOff = (anchor width − dip2px(220)) / 2, e.g. (600 − 440) / 2
     * = 80, raised by dip2px(16).
     */
    private void showActionScore(View pView) {
        View layout = View.inflate(this, R.layout.ui_state_action_team_score,
                null);

        team_score_host_plus = (ImageButton) layout
                .findViewById(R.id.team_score_host_plus);
        team_score_host_minus = (ImageButton) layout
                .findViewById(R.id.team_score_host_minus);
        team_score_guest_plus = (ImageButton) layout
                .findViewById(R.id.team_score_guest_plus);
        team_score_guest_minus = (ImageButton) layout
                .findViewById(R.id.team_score_guest_minus);

        team_score_host = (TextView) layout.findViewById(R.id.team_score_host);
        team_score_guest = (TextView) layout
                .findViewById(R.id.team_score_guest);

        team_score_host.setText(session.getHostTeam().getScore() + "");
        team_score_guest.setText(session.getGuestTeam().getScore() + "");

        team_score_host_plus.setEnabled(true);
        team_score_host_minus.setEnabled(true);
        team_score_guest_plus.setEnabled(true);
        team_score_guest_minus.setEnabled(true);

        team_score_host_plus.setOnClickListener(this);
        team_score_host_minus.setOnClickListener(this);
        team_score_guest_plus.setOnClickListener(this);
        team_score_guest_minus.setOnClickListener(this);

        teamScorePopUp = new PopupWindow(layout,
                StringUtils.dip2px(this, 220), ViewGroup.LayoutParams.WRAP_CONTENT);

        int xOff = (pView.getWidth() - StringUtils.dip2px(this, 220)) / 2;
        int yOff = StringUtils.dip2px(this, -16);
        teamScorePopUp.showAsDropDown(pView, xOff, yOff);
    }

    /**
     * Sends the game id, the lineup flag and the versus mode to the lineup screen; the returned
     * extras are only logged, and the redraw comes from onResume reloading the session from the
     * helper.
     */
    private void intentSwapPlayer() {
        Gson gson = new Gson();
        String strSession = gson.toJson(session, StateInfo.State.class);
        Intent intent = new Intent(this, StateTeamPlayerSet.class);
        intent.putExtra("id", gameId);
        intent.putExtra("needInitialLineup", session.isNeedInitialLineup());
        intent.putExtra("mode", session.getVersusMode());
        startActivityForResult(intent, PLAYER_SET);
    }

    /**
     * Closes the score popup as a side effect and reports whether it was open; dispatchTouchEvent
     * relies on both.
     */
    public boolean getIsPopUpShow() {
        boolean isShow = false;
        if (teamScorePopUp != null && teamScorePopUp.isShowing()) {
            teamScorePopUp.dismiss();
            isShow = true;
        }
        return isShow;
    }

    /**
     * Closes at most one item per call, in this order: score popup, action dialog, shot dialog,
     * no-chart dialog, ask dialog; it returns true if one was closed, so back and menu taps first
     * close overlays.
     */
    public boolean getIsActionDialogShow() {
        Logger.d(TAG, "getIsActionDialogShow--------");
        boolean isShow = false;
        if (teamScorePopUp != null && teamScorePopUp.isShowing()) {
            teamScorePopUp.dismiss();
            showPlayersVisibile();
            isShow = true;
        } else if (playerActionDialogFragment != null
                && playerActionDialogFragment.isShowing()) {
            playerActionDialogFragment.dismissWithNoShot();
            playerActionDialogFragment = null;
            showPlayersVisibile();
            isShow = true;
        } else if (playerActionShotDialogFragment != null
                && playerActionShotDialogFragment.isShowing()) {
            playerActionShotDialogFragment.dismissWithNoShot();
            playerActionShotDialogFragment = null;
            showPlayersVisibile();
            isShow = true;
        } else if (playerActionShotNoChartDialogFragment != null
                && playerActionShotNoChartDialogFragment.isShowing()) {
            playerActionShotNoChartDialogFragment.dismissWithNoShot();
            playerActionShotNoChartDialogFragment = null;
            showPlayersVisibile();
            isShow = true;
        } else if (playerActionAskDialogFragment != null
                && playerActionAskDialogFragment.isShowing()) {
            playerActionAskDialogFragment.dismissWithNoShot();
            playerActionAskDialogFragment = null;
            showPlayersVisibile();
            isShow = true;
        }
        return isShow;
    }

    /**
     * Returns to the player-list state: list shown, court locked, no player selected, tip shown
     * again.
     */
    private void showPlayersVisibile() {
        Logger.d(TAG, "showPlayersVisibile----------");
        state_player_content_ll.setVisibility(View.VISIBLE);
        state_touch_image.setCanTouch(false);
        actionPlayer = null;
        actionPlayerColor = null;
        setUpTopText(true, true, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK result is handled; the lineup result is logged and not applied here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PLAYER_SET:
                    StatePlayerSetInfo hostInfo = (StatePlayerSetInfo) data
                            .getSerializableExtra("hostPlayer");
                    StatePlayerSetInfo guestInfo = (StatePlayerSetInfo) data
                            .getSerializableExtra("guestPlayer");
                    Logger.d(TAG, "hostInfo : " + hostInfo);
                    Logger.d(TAG, "guestInfo : " + guestInfo);
                    break;

                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * On confirmation destroyActivity runs, which may sync before finishing.
     */
    public void showCloseDialog() {
        Util.showDialog(this, "提示", "是否中止录入？", null,
                2, null, null,
                new Handler() {
                    @Override
                    public void dispatchMessage(Message msg) {
                        if (msg.what == 1) {
                            destroyActivity();
                        }
                    }
                });
    }

    /**
     * On confirmation the whole game is rolled back on the server through rollbackGame.
     */
    private void showClearDialog() {
        Util.showDialog(this, "提示", "将清除本场比赛已录入数据和相关记录，并退出录入？", null,
                2, null, null,
                new Handler() {
                    @Override
                    public void dispatchMessage(Message msg) {
                        if (msg.what == 1) {
                            rollbackGame();
                        }
                    }
                });
    }

    /**
     * Pre-fills the final score with the current scores; clearing FLAG_ALT_FOCUSABLE_IM after show
     * lets the text fields inside the dialog bring up the soft keyboard.
     */
    private void showAbandonDialog() {
        View mView = View.inflate(this, R.layout.item_state_main_abandon, null);

        TextView team_name_host = (TextView) mView
                .findViewById(R.id.team_name_host);
        TextView team_name_guest = (TextView) mView
                .findViewById(R.id.team_name_guest);

        final EditText team_score_host = (EditText) mView
                .findViewById(R.id.team_score_host);
        final EditText team_score_guest = (EditText) mView
                .findViewById(R.id.team_score_guest);

        team_name_host.setText(session.getHostTeam().getName());
        team_name_guest.setText(session.getGuestTeam().getName());

        team_score_host.setText(session.getHostTeam().getScore() + "");
        team_score_guest.setText(session.getGuestTeam().getScore() + "");

        BabyDialogBuilder bb = new BabyDialogBuilder(this);
        bb.setCanceledOnTouchOutside(true);
        bb.setTitle("一方弃权，请填写终场比分");
        bb.setView(mView);
        bb.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                setAbandonScoreBefore(team_score_host.getText().toString(),
                        team_score_guest.getText().toString());
            }
        });
        bb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                closeInputMethod();
            }

        });
        bb.show();
        bb.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * A second confirmation stands between the score dialog and the abandon request.
     */
    private void setAbandonScoreBefore(final String hostScore,
                                       final String guestScore) {
        Util.showDialog(this, "提示", "确定弃权吗？", null,
                2, null, null,
                new Handler() {
                    @Override
                    public void dispatchMessage(Message msg) {
                        if (msg.what == 1) {
                            setAbandonScore(hostScore, guestScore);
                        }
                    }
                });

    }

    private void setAbandonScore(String hostScore, String guestScore) {
        // Both fields must be non-empty digit strings: "12" passes, while "", "-3" and "1.5" are
        // rejected with a toast.
        if (!hostScore.matches("\\d+") || !guestScore.matches("\\d+")) {
            toast("请填写比分");
            return;
        }
        final String params = "\"hostScore\":" + hostScore + ",\"guestScore\":"
                + guestScore + ",\"gameId\":"
                + session.getGameId();
        // If the session changed offline, the game is synced first and the local copy deleted and
        // the request sent only after the sync completes; otherwise both happen at once.
        if (StatisticsActionDataSourceHelper.getInstance().getGameSession()
                .isHasModifyedInOffline()) {
            BLOfflineSyncGameHelper.getInstance(getApplicationContext())
                    .syncGame(
                            new BLOfflineSyncGameHelper.OnSyncCompletionListener() {
                                @Override
                                public void completion() {
                                    BLDBManager
                                            .getInstance(
                                                    getApplicationContext())
                                            .deleteGameSessionWithGameId(
                                                    session.getGameId());
                                    getData(
                                            myHandler,
                                            "abandonGame",
                                            DataParamsUtil
                                                    .params(StateMain.this,
                                                            params));
                                }
                            });
        } else {
            BLDBManager.getInstance(getApplicationContext())
                    .deleteGameSessionWithGameId(session.getGameId());
            getData(myHandler, "abandonGame",
                    DataParamsUtil.params(this, params));
        }
    }

    private void rollbackGame() {
        // The loading dialog stays until DataHandler receives any message.
        showLoadingDialog();

        // Identifies the game and the last command's trigger time; the reply goes to
        // processingDataGameRollBack.
        final String params = "\"time\":" + preTriggerTime + ",\"gameId\":"
                + session.getGameId();
        if (StatisticsActionDataSourceHelper.getInstance().getGameSession()
                .isHasModifyedInOffline()) {
            BLOfflineSyncGameHelper.getInstance(getApplicationContext())
                    .syncGame(
                            new BLOfflineSyncGameHelper.OnSyncCompletionListener() {
                                @Override
                                public void completion() {
                                    BLDBManager
                                            .getInstance(
                                                    getApplicationContext())
                                            .deleteGameSessionWithGameId(
                                                    session.getGameId());
                                    getData(
                                            myHandler,
                                            "rollbackGame",
                                            DataParamsUtil
                                                    .params(StateMain.this,
                                                            params));
                                }
                            });
        } else {
            BLDBManager.getInstance(getApplicationContext())
                    .deleteGameSessionWithGameId(session.getGameId());
            getData(myHandler, "rollbackGame",
                    DataParamsUtil.params(this, params));
        }
    }

    /**
     * Same sync-then-delete order as the abandon and rollback paths, without a server request.
     */
    private void clearLocalSession() {
        if (StatisticsActionDataSourceHelper.getInstance().getGameSession()
                .isHasModifyedInOffline()) {
            BLOfflineSyncGameHelper.getInstance(getApplicationContext())
                    .syncGame(
                            new BLOfflineSyncGameHelper.OnSyncCompletionListener() {
                                @Override
                                public void completion() {
                                    BLDBManager
                                            .getInstance(
                                                    getApplicationContext())
                                            .deleteGameSessionWithGameId(
                                                    session.getGameId());
                                }
                            });
        } else {
            BLDBManager.getInstance(getApplicationContext())
                    .deleteGameSessionWithGameId(session.getGameId());
        }
    }

    public void destroyActivity() {
        dismissLoadingDialog();
        // If the score popup is open, this call only closes it and the activity keeps running.
        if (teamScorePopUp != null && teamScorePopUp.isShowing()) {
            teamScorePopUp.dismiss();
        } else {
            // 队员动作弹框
            if (playerActionDialogFragment != null
                    && playerActionDialogFragment.isShowing()) {
                playerActionDialogFragment.dismissWithNoShot();
                playerActionDialogFragment = null;
            }
            // 投篮弹框
            if (playerActionShotDialogFragment != null
                    && playerActionShotDialogFragment.isShowing()) {
                playerActionShotDialogFragment.dismiss();
                playerActionShotDialogFragment = null;
            }
            // 无投篮图时的投篮弹框
            if (playerActionShotNoChartDialogFragment != null
                    && playerActionShotNoChartDialogFragment.isShowing()) {
                playerActionShotNoChartDialogFragment.dismiss();
                playerActionShotNoChartDialogFragment = null;
            }
            // 动作选择弹框
            if (playerActionAskDialogFragment != null
                    && playerActionAskDialogFragment.isShowing()) {
                playerActionAskDialogFragment.dismiss();
                playerActionAskDialogFragment = null;
            }

            // 无网络时直接退出，否则先同步数据
            if (mApplication.getNetworkType() == 0) {
                // With network type 0 the activity finishes at once; otherwise it finishes only in
                // the sync completion callback, so unsynced changes are pushed first.
                mApplication.setGaming(false);
                finish();
            } else {
                BLOfflineSyncGameHelper
                        .getInstance(getApplicationContext())
                        .syncGame(
                                new BLOfflineSyncGameHelper.OnSyncCompletionListener() {
                                    @Override
                                    public void completion() {
                                        mApplication.setGaming(false);
                                        finish();
                                    }
                                });
            }
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        // Draws under a transparent status bar with the action bar hidden; below API 19 the same
        // layout is requested through system UI flags.
        activity_container.setFitsSystemWindows(false);
        StatusBarUtil.transparencyBar(this);
        getBaseActionBar().hide();
        if (Build.VERSION.SDK_INT < 19) {
            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The home button calls the base back behaviour directly, bypassing the close
            // confirmation in onBackPressed.
            case android.R.id.home:
                super.onBackPressed();
                return true;
            case R.id.action_share:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A back press first closes any open overlay; only when none was open does it ask whether to
     * stop entry.
     */
    @Override
    public void onBackPressed() {
        if (!getIsActionDialogShow()) {
            showCloseDialog();
        }
    }

    /**
     * Back is routed through onBackPressed and consumed so the key never reaches the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        // While a popup is showing, a touch only closes it and returns false without reaching any
        // view. Touches inside a PopupWindow go to that popup's own window, so the popup's buttons
        // still work.
        if (popUp != null && popUp.isShowing()) {
            popUp.dismiss();
        } else if (!getIsPopUpShow()) {
            handled = super.dispatchTouchEvent(ev);
        }
        return handled;
    }

    /**
     * Turns a court touch into shot-position fractions, e.g. x 540 with halfCourtX 1080 gives
     * "0.5", and y 748 with touchViewTop 448 and halfCourtY 300 gives "1.0". Offsets are stored
     * even when no player is selected.
     */
    TouchImageView.OnTouchViewListener mOnTouchViewListener = new TouchImageView.OnTouchViewListener() {
        @Override
        public void onTouch(MotionEvent event, int touchZone, int areaNo) {
            switch (touchZone) {
                case TouchImageView.TOUCH_TWO:
                    Logger.d(TAG, "点击二分区域");
                    break;
                case TouchImageView.TOUCH_THREE:
                    Logger.d(TAG, "点击三分区域");
                    break;
                case TouchImageView.TOUCH_THREE_OTHER:
                    Logger.d(TAG, "点击三分线区域");
                    break;
            }

            Logger.e(TAG, "event x:" + event.getX() + " , y:" + (event.getY() - touchViewTop) + " , touchZone : " + touchZone);
            Logger.e(TAG, "event x % :" + (event.getX() / halfCourtX) + " , y % :" + ((event.getY() - touchViewTop) / halfCourtY) + " , areaNo : " + areaNo);

            horizontalOffset = "" + event.getX() / halfCourtX;
            verticalOffset = "" + (event.getY() - touchViewTop) / halfCourtY;
            shootArea = areaNo;

            // With a player selected, the general action dialog is replaced by the shot dialog; if
            // a shot dialog is already open, only its zone changes.
            if (actionPlayer != null) {
                if (playerActionDialogFragment != null
                        && playerActionDialogFragment.isShowing()) {
                    playerActionDialogFragment.dismiss();
                    playerActionDialogFragment = null;
                    // 展示动作选择框
                    state_touch_image.setCanTouch(true);
                    state_player_content_ll.setVisibility(View.GONE);
                    setUpTopText(false, true, null);
                }

                // 展示动作选择框
                state_touch_image.setCanTouch(true);
                state_player_content_ll.setVisibility(View.GONE);
                setUpTopText(false, true, null);

                if (playerActionShotDialogFragment != null
                        && playerActionShotDialogFragment.isShowing()) {
                    playerActionShotDialogFragment
                            .setShotZone(touchZone);
                } else {
                    playerActionShotDialogFragment = new StatePlayerActionShotDialogFragment(
                            StateMain.this, mEventBus, actionPlayer, getTeamJerseyDrawable(actionPlayerColor));
                    playerActionShotDialogFragment
                            .setShotZone(touchZone);
                    playerActionShotDialogFragment.show();
                }
            }
        }
    };

    /**
     * Only successful results (code 0 or below) are handled: 14, 15 and 19 sync offline changes,
     * 17 re-enables the score buttons, and 20 leaves for the game detail screen; failures are only
     * logged.
     */
    StateActionProcessor.OnProcessFinishedListener mOnProcessFinishedListener = new StateActionProcessor.OnProcessFinishedListener() {
        @Override
        public void onProcessFinished(PostMessage<Integer> postMessage, StateCommand commandOne) {
            Logger.d(TAG, postMessage.toString());
            if (postMessage.getCode() <= 0) {
                switch (commandOne.getCommand()) {
                    case 14:
                    case 15:
                    case 19:
                        if (StatisticsActionDataSourceHelper.getInstance().getGameSession().isHasModifyedInOffline()) {
                            BLOfflineSyncGameHelper.getInstance(getApplicationContext()).
                                    syncGame(new BLOfflineSyncGameHelper.OnSyncCompletionListener() {
                                        @Override
                                        public void completion() {
                                            Logger.i(TAG, "数据同步完成");
                                        }
                                    });
                        }
                        break;
                    case 17:
                        // These fields come from the last showActionScore, which must have run for
                        // a command 17 to be sent at all.
                        team_score_host_plus.setEnabled(true);
                        team_score_host_minus.setEnabled(true);
                        team_score_guest_plus.setEnabled(true);
                        team_score_guest_minus.setEnabled(true);
                        break;
                    case 20:
                        // 比赛结束
                        toast("比赛结束，正在同步数据");
                        if (StatisticsActionDataSourceHelper.getInstance()
                                .getGameSession()
                                .isHasModifyedInOffline()) {
                            // After the game ends, offline changes are synced first when a network
                            // is available; otherwise the detail screen opens at once.
                            if (mApplication.getNetworkType() > 0) {
                                BLOfflineSyncGameHelper
                                        .getInstance(getApplicationContext())
                                        .syncGame(
                                                new BLOfflineSyncGameHelper.OnSyncCompletionListener() {
                                                    @Override
                                                    public void completion() {
                                                        Intent intent = new Intent(
                                                                StateMain.this,
                                                                CompetitionDetail.class);
                                                        intent.putExtra("id",
                                                                session.getGameId());
                                                        intent.putExtra(
                                                                "formFinish",
                                                                true);
                                                        intent.putExtra(
                                                                "session",
                                                                session);
                                                        startActivity(intent);

                                                        destroyActivity();
                                                    }
                                                });
                            } else {
                                Intent intent = new Intent(StateMain.this,
                                        CompetitionDetail.class);
                                intent.putExtra("id", session.getGameId());
                                intent.putExtra("formFinish", true);
                                intent.putExtra("session", session);
                                startActivity(intent);

                                destroyActivity();
                            }
                        } else {
                            Intent intent = new Intent(StateMain.this,
                                    CompetitionDetail.class);
                            intent.putExtra("id", session.getGameId());
                            intent.putExtra("formFinish", true);
                            intent.putExtra("session", session);
                            startActivity(intent);

                            destroyActivity();
                        }
                        break;
                }
            }
        }
    };

    /**
     * The ask dialog returns the chosen secondary players here, and the action is sent at once
     * with the stored preActionType.
     */
    StatePlayerActionAskDialogFragment.OnActionPlayerSelected mOnActionPlayerSelected = new StatePlayerActionAskDialogFragment.OnActionPlayerSelected() {
        @Override
        public void actionPlayers(ArrayList<StatePlayerActionWithType> actionPlayers) {
            actionWithTypeArrayList = actionPlayers;
            sendStateWithActionPlayer();
        }
    };

}
