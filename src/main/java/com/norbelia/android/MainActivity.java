/*
 * Runs the app's main screen: a ViewPager of four fragments driven by a bottom tab bar, plus a
 * pop-up action menu whose four image buttons fly out from the centre. On each resume it registers
 * a broadcast receiver and the EventBus subscriber, then 500 ms later requests "appLaunch" data.
 * DataHandler routes each result by method name to processingData (server time, update and unread
 * badges, one update check) or processingDataTeam (game-code lookup that opens a settings or game
 * screen). Menu opening and closing are ValueAnimators from 0 to 100 feeding
 * openAnimation/closeAnimation, with isOpen flipped at each animation end. Exiting with the back
 * key needs two presses within 2 seconds, tracked by static flags that a Timer task resets.
 */
package com.norbelia.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nineoldandroids.animation.ObjectAnimator;
import com.norbelia.android.data.BLDBManager;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.AppLaunchInfo;
import com.norbelia.android.domain.StateInfo;
import com.norbelia.android.domain.StateInfoAuth;
import com.norbelia.android.domain.UpdateInfo;
import com.norbelia.android.event.MainViewPagerEvent;
import com.norbelia.android.fragments.DiscoveryFragment;
import com.norbelia.android.fragments.IndexMainFragment;
import com.norbelia.android.fragments.MessageFragment;
import com.norbelia.android.fragments.ProfileFragment;
import com.norbelia.android.log.Logger;
import com.norbelia.android.ui.ActivityBindMobile;
import com.norbelia.android.ui.CompetitionStateSetting;
import com.norbelia.android.ui.CreateCompetition;
import com.norbelia.android.ui.CreateLeague;
import com.norbelia.android.ui.CreateTeam;
import com.norbelia.android.ui.StateMain;
import com.norbelia.android.utils.BitmapTransaction;
import com.norbelia.android.utils.GeometryUtil;
import com.norbelia.android.utils.StatusBarUtil;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.SystemBarTintManager;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.BabyDialogBuilder;
import com.norbelia.android.widget.ChangeColorIconWithTextView;
import com.norbelia.android.widget.GuideView;
import com.norbelia.android.widget.NoScrollViewPager;
import com.norbelia.android.widget.weibodialog.MoreWindow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页活动对象
 */

public class MainActivity extends BaseActivity implements View.OnClickListener {

  private static final String TAG = MainActivity.class.getSimpleName();
  /**
   * True after the first back press; static, so it is shared by every instance of this activity
   * and is cleared either by the 2000 ms timer task or in onDestroy.
   */
  private static Boolean isExit = false;
  /**
   * True while a flag-reset task is scheduled, so repeated first presses do not schedule another
   * one.
   */
  private static Boolean hasTask = false;
  /**
   * The order of this list is the page index order (0 home, 1 discovery, 2 message, 3 profile) and
   * must match mTabIndicator and the indexes used in onClick.
   */
  private List<Fragment> fragments = new ArrayList();
  private NoScrollViewPager m_vp;
  private ProfileFragment mMeFragment;
  /**
   * 首页Fragment
   */
  private IndexMainFragment mHotFragment;
  private MessageFragment mMessageFragment;
  private DiscoveryFragment mDiscoveryFragment;
  /**
   * Read from the "mCurrentItem" extra and used directly as an index into mTabIndicator, so it
   * must be 0 to 3.
   */
  private int mCurrentTab = 0;//0:首页 1:发现 2:消息 3:我的
  private int mMessageNum = 0;

  /**
   * Tab views in the same index order as the fragments; onPageScrolled, resetOtherTabs and onClick
   * all rely on that pairing.
   */
  private List<ChangeColorIconWithTextView> mTabIndicator = new ArrayList<ChangeColorIconWithTextView>();
  /**
   * Flipped at the end of every open or close animation, so it reflects whether the menu is shown
   * only while starts and ends stay paired.
   */
  private boolean isOpen = false;
  /**
   * Set true on every animation frame and false when an animation ends; showMoreWindow will not
   * start a new open animation while it is true.
   */
  private boolean animing = false;

  /**
   * Window root whose drawing cache is captured as a bitmap when the menu opens; onResume destroys
   * that cache.
   */
  private View decorView;

  private ViewGroup parent;

  /**
   * Screen size in pixels from the default display; width places the fly-out targets and the label
   * margins.
   */
  private int width;
  private int height;
  /**
   * Ensures checkUpdate(true) runs once per activity instance, although appLaunch is requested on
   * every resume.
   */
  private boolean hasCheckUpdate = false;

  /**
   * Message tab: set to 0 when unread categories or a "show" broadcast arrive, and to -1
   * otherwise.
   */
  private ChangeColorIconWithTextView messageTipTV;
  private ChangeColorIconWithTextView versionTipTV;

  // 判断应用是否是第一次进入，如果是则开始显示引导动画，否则不显示动画
  private SharedPreferences load_First;

  // 悬浮窗口
  private MoreWindow mMoreWindow;
  /**
   * A single named bus handed to all four fragments when they are created; this activity
   * subscribes to it between onResume and onPause.
   */
  private EventBus mEventBus;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Window features have to be requested before the content view is set, so this call comes
    // first.
    supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    BaseService.addActivity(this, TAG);

    mEventBus = new EventBus("mainViewPager");
    // Starting tab from the launching intent, defaulting to the home page.
    mCurrentTab = getIntent().getIntExtra("mCurrentItem", 0);

    parent = (ViewGroup) findViewById(R.id.container);
    m_vp = (NoScrollViewPager) findViewById(R.id.viewpager);
    // Needs parent, which is looked up just above.
    setPaddingTopMain();
    // 初始化四个fragment
    initFragment();

    m_vp.setNoScroll(true);
    MyViewPagerAdapter myAdapter = new MyViewPagerAdapter(getSupportFragmentManager());
    m_vp.setAdapter(myAdapter);
    m_vp.setOnPageChangeListener(pageChangeListener);
    // A limit of 4 covers the other three pages from any position, so switching tabs keeps every
    // fragment alive.
    m_vp.setOffscreenPageLimit(4);
    m_vp.setCurrentItem(mCurrentTab);

    // 初始化tab
    initTabIndicator();

    ImageButton video_close = (ImageButton) findViewById(R.id.id_indicator_video_close);
    video_close.setOnClickListener(this);

    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    width = wm.getDefaultDisplay().getWidth();
    height = wm.getDefaultDisplay().getHeight();

    actions_rl = (RelativeLayout) findViewById(R.id.actions_rl);
    actions_rl.setOnClickListener(this);

    // Fly-out targets are offsets from each button's resting spot, all 120 dp upward. For example,
    // with width 1080 the inner buttons go to ±135 (integer division before the float conversion)
    // and the outer ones to about ±385.7.
    float viewHeight = -StringUtils.dip2px(this, 120);
    float leftInnerX = -width / 8;
    float leftOuterX = (float) (-width / 2.8);
    float rightInnerX = width / 8;
    float rightOuterX = (float) (width / 2.8);

    // Indexes match imgs: outer left, inner left, inner right, outer right.
    points = new PointF[4];
    points[0] = new PointF(leftOuterX, viewHeight);
    points[1] = new PointF(leftInnerX, viewHeight);
    points[2] = new PointF(rightInnerX, viewHeight);
    points[3] = new PointF(rightOuterX, viewHeight);

    leftView = (ImageView) findViewById(R.id.imageView1);
    leftView2 = (ImageView) findViewById(R.id.imageView2);
    rightView = (ImageView) findViewById(R.id.imageView3);
    rightView2 = (ImageView) findViewById(R.id.imageView4);

    leftView.setOnClickListener(this);
    leftView2.setOnClickListener(this);
    rightView2.setOnClickListener(this);
    rightView.setOnClickListener(this);

    // The same order is used for the labels in addTextView and for points, so all three arrays
    // must stay aligned.
    imgs = new ImageView[]{leftView, leftView2, rightView, rightView2};
  }

  private RelativeLayout actions_rl;
  private ImageView leftView, leftView2, rightView, rightView2;
  private ImageView[] imgs;

  private PointF[] points;

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Replaces the stored intent so that getIntent below reads the new extras and not the ones
    // from the first launch.
    setIntent(intent);
    mCurrentTab = getIntent().getIntExtra("mCurrentItem", 0);
    Logger.i(TAG, "onNewIntent : " + mCurrentTab);
    Logger.i(TAG, "ispush : " + getIntent().getBooleanExtra("ispush", false));
    if (m_vp != null) {
      m_vp.setCurrentItem(mCurrentTab);
    }
    if (mTabIndicator != null) {
      // setCurrentItem does not go through onClick, so the tab highlight is set here by hand:
      // every tab is dimmed, then only the requested one is made fully opaque.
      resetOtherTabs();
      mTabIndicator.get(mCurrentTab).setIconAlpha(1.0f);
    }
  }

  /**
   * 处理tab点击事件
   */
  private void initTabIndicator() {

    ChangeColorIconWithTextView one = (ChangeColorIconWithTextView) findViewById(R.id.id_indicator_one);
    ChangeColorIconWithTextView two = (ChangeColorIconWithTextView) findViewById(R.id.id_indicator_two);
    messageTipTV = (ChangeColorIconWithTextView) findViewById(R.id.id_indicator_three);
    versionTipTV = (ChangeColorIconWithTextView) findViewById(R.id.id_indicator_four);
    ImageButton video = (ImageButton) findViewById(R.id.id_indicator_video);

    mTabIndicator.add(one);
    mTabIndicator.add(two);
    mTabIndicator.add(messageTipTV);
    mTabIndicator.add(versionTipTV);

    one.setOnClickListener(this);
    two.setOnClickListener(this);
    messageTipTV.setOnClickListener(this);
    versionTipTV.setOnClickListener(this);
    video.setOnClickListener(this);

    // Net effect: only the tab at mCurrentTab ends at full alpha.
    one.setIconAlpha(1.0f);
    resetOtherTabs();
    mTabIndicator.get(mCurrentTab).setIconAlpha(1.0f);
  }

  /**
   * 广播，用于监听比赛代码弹窗以及消息提示
   */
  private BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action.equals("com.norbelia.android.showmaincode")) {
        showCodeDialog();
      } else if (action.equals("com.norbelia.android.showmainmessage")) {
        // A missing extra counts as false, which hides the badge with -1.
        boolean show = intent.getBooleanExtra("show", false);
        if (show) {
          messageTipTV.setTipNum(0);
        } else {
          messageTipTV.setTipNum(-1);
        }
      }
    }
  };

  public void onResume() {
    super.onResume();
    // Releases the screenshot cache built by the last showMoreWindow.
    if (decorView != null) {
      decorView.destroyDrawingCache();
    }

    //注册广播
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.norbelia.android.showmaincode");
    filter.addAction("com.norbelia.android.showmainmessage");
    // Registered here and unregistered in onPause; the two calls must stay paired, because
    // unregistering a receiver that is not registered throws.
    registerReceiver(receiver, filter);

    Handler mHandler = new Handler();
    // The appLaunch request is sent 500 ms after resume, on the main thread's handler.
    mHandler.postDelayed(new Runnable() {
      public void run() {
        initUserMessage();
      }
    }, 500);
    // Paired with unregister in onPause, so the subscriber receives events only while the activity
    // is resumed.
    mEventBus.register(this);

    // Requests the phone-state, storage-write and camera permissions in turn through the
    // dispatcher's check methods.
    BaseActivityPermissionsDispatcher.showPhoneStateWithCheck(this);
    BaseActivityPermissionsDispatcher.showStorageWriteWithCheck(this);
    BaseActivityPermissionsDispatcher.showCameraWithCheck(this);
  }

  @Override
  protected void refreshData() {
    Logger.d(TAG, "refreshData()");
    super.refreshData();
  }

  /**
   * Handles the appLaunch response. Malformed JSON is logged and treated as null, and any code
   * other than 0 skips every field update, but the one-time update check below still runs.
   */
  private void processingData(String str) {
    Logger.d(TAG, "str:" + str);
    Gson gson = new Gson();
    AppLaunchInfo info;
    try {
      info = gson.fromJson(str, AppLaunchInfo.class);
    } catch (JsonSyntaxException e) {
      Logger.d(TAG, "appLaunch parse failed");
      info = null;
    }
    if (info != null && info.getCode() == 0) {
      long serverTime = info.getValue().getServerTime();
      // The server time is saved together with the local clock at the moment of writing, so both
      // readings are available as a pair later.
      long serverTimeWriteTime = System.currentTimeMillis();
      Util.setBallData(MainActivity.this, "data_server_time", "" + serverTime);
      Util.setBallData(MainActivity.this, "data_server_time_write_time", "" + serverTimeWriteTime);
      Util.setBallData(MainActivity.this, "data_version_info", gson.toJson(info.getValue().getVersionInfo(), UpdateInfo.class));
      // Stored user info is replaced only when the response carries a non-empty user id.
      if (info.getValue().getUserInfo() != null && !StringUtils.isEmpty(info.getValue().getUserInfo().getUserId())) {
        mApplication.setUserInfo(info.getValue().getUserInfo());
      }
      // The profile tab badge is shown only when a non-empty newVersion is present.
      if (info.getValue().getVersionInfo() != null && !StringUtils.isEmpty(info.getValue().getVersionInfo().getNewVersion())) {
        versionTipTV.setTipNum(0);
      } else {
        versionTipTV.setTipNum(-1);
      }
      if (info.getValue().getUnreadCategories() != null && info.getValue().getUnreadCategories().length > 0) {
        messageTipTV.setTipNum(0);
      } else {
        messageTipTV.setTipNum(-1);
      }
    }
    // Runs on the first appLaunch response whatever its outcome, then never again for this
    // instance.
    if (hasCheckUpdate == false) {
      hasCheckUpdate = true;
      checkUpdate(true);
    }
  }

  /**
   * Handles the applyStatsCode response. A code above 0 is an error and its memo is shown as a
   * toast. Otherwise the game either needs initial settings first, or is synced with the local
   * database before its game screen opens.
   */
  private void processingDataTeam(String str) {
    Logger.d(TAG, "team:" + str);
    Gson gson = new Gson();
    final StateInfoAuth info = gson.fromJson(str, StateInfoAuth.class);
    if (info.getCode() > 0) {
      toast(info.getMemo());
    } else {
      if (info.getValue().isNeedInitialSettings()) {
        Intent intent = new Intent(MainActivity.this, CompetitionStateSetting.class);
        intent.putExtra("id", info.getValue().getSession().getGameId());
        intent.putExtra("sessionInfo", info);
        startActivity(intent);
      } else {
        showLoadingDialog();
        // The listener is set before the sync starts so that it is in place when completion fires.
        // It opens the game screen with the local session when needUseLocalSession is true and
        // with the server session otherwise; in either case a session that is not pending shows a
        // toast instead.
        BLDBManager.getInstance(getApplicationContext()).setOnCompletionListener(new BLDBManager.OnCompletionListener() {
          @Override
          public void completion(boolean needUseLocalSession, StateInfo.State session) {
            Intent intent = new Intent(MainActivity.this, StateMain.class);
            intent.putExtra("id", info.getValue().getSession().getGameId());
            if (needUseLocalSession) {
              if (!session.isPending()) {
                toast("比赛已结束");
                return;
              }
              intent.putExtra("gameSession", session);
            } else {
              if (!info.getValue().getSession().isPending()) {
                toast("比赛已结束");
                return;
              }
              intent.putExtra("gameSession", info.getValue().getSession());
            }
            startActivity(intent);
          }
        });
        BLDBManager.getInstance(getApplicationContext()).syncCheckStatGameWithGameStatAuth(info);
      }
    }
  }

  private void initUserMessage() {
    // "appLaunch" is the method name DataHandler compares getMethod() against to route the result.
    getData(myHandler, "appLaunch", DataParamsUtil.params(this, ""));
  }

  private void initFirstToast() {
    // The guide is shown only while "FirstHomeTips" is absent or true; it is set to false right
    // after, so it appears once per install.
    load_First = getSharedPreferences("FirstPreferences", MODE_PRIVATE);
    boolean firstHome = load_First.getBoolean("FirstHomeTips", true);
    if (firstHome) {
      removeGuideView();
      GuideView mGuideView = new GuideView(this);
      mGuideView.setGuideText("点击可以拍摄视频哟");
      setGuideView(mGuideView);
      float Y = mGuideView.getTranslationY();
      // 在Y轴方向平移到-20后，再恢复到原来的位置，该动画重复执行
      ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mGuideView, "translationY",
          Y, -20, Y);
      // 动画效果的持续时长
      objectAnimator.setDuration(1000);
      // 动画重复执行的次数
      objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
      // 动画重复执行的模式
      objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
      // 开始执行动画
      objectAnimator.start();

      // Places the guide image 136 dp above the screen bottom; for example, a 1920 px screen at
      // density 3 gives 1920 - 408 = 1512.
      int marginTop = StringUtils.getScreenHeightPixels(this) - StringUtils.dip2px(this, 104 + 32);
      addGuideImage(parent, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, 1, marginTop, 0);

      SharedPreferences.Editor save_editor = load_First.edit();
      save_editor.putBoolean("FirstHomeTips", false);
      // commit writes synchronously, so the flag is stored before this method returns.
      save_editor.commit();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (receiver != null) {
      unregisterReceiver(receiver);
    }
    mEventBus.unregister(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cancels any pending reset task. The static flags are then cleared by hand, since they would
    // otherwise carry over to the next instance.
    tExit.cancel();
    isExit = false;
    hasTask = false;
  }

  /**
   * 初始化4个Fragment
   */
  private void initFragment() {
    Logger.d(TAG, "initFragment()");

    // Every fragment gets the same bus instance as this activity.
    mHotFragment = IndexMainFragment.newInstance(mEventBus);
    mMessageFragment = MessageFragment.newInstance(mEventBus);
    mMeFragment = ProfileFragment.newInstance(mEventBus);
    mDiscoveryFragment = DiscoveryFragment.newInstance(mEventBus);

    fragments.add(mHotFragment);
    fragments.add(mDiscoveryFragment);
    fragments.add(mMessageFragment);
    fragments.add(mMeFragment);
  }

  /**
   * 配置ActionBar
   */
  @Override
  protected void initActionBar() {
    super.initActionBar();
    // The action bar is configured and then hidden, so the layout draws the whole screen.
    StatusBarUtil.StatusBarLightModeFullScreen(this);
    getBaseActionBar().setDisplayShowTitleEnabled(false);
    getBaseActionBar().setDisplayShowHomeEnabled(false);
    getBaseActionBar().setDisplayHomeAsUpEnabled(false);
    getBaseActionBar().setDisplayShowCustomEnabled(true);
    getBaseActionBar().hide();
  }

  private void setPaddingTopMain() {
    // On API 23 and above, pads the container by the status bar height and the bottom inset
    // reported by SystemBarTintManager.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      SystemBarTintManager tintManager = new SystemBarTintManager(this);
      SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
      parent.setPadding(0, config.getStatusBarHeight(), 0, config.getPixelInsetBottom());
    }
  }

  /**
   * Subscriber on mEventBus that only logs the event's disallow-intercept flag.
   */
  @Subscribe
  public void onEventMainViewPager(MainViewPagerEvent event) {
    Logger.i(TAG, "onEventMainViewPager : " + event.getDisallowInterceptTouch());

  }

  ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

    @Override
    public void onPageSelected(int position) {
      // Selecting any page other than home (1 to 3) calls onMoveAway(-1) on the home fragment;
      // selecting page 0 does nothing here.
      switch (position) {
        case 1:
          if (mHotFragment != null) {
            mHotFragment.onMoveAway(-1);
          }
          break;

        case 2:
          if (mHotFragment != null) {
            mHotFragment.onMoveAway(-1);
          }
          break;

        case 3:
          if (mHotFragment != null) {
            mHotFragment.onMoveAway(-1);
          }
          break;
        default:
          break;
      }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      // Blends the two neighbouring tabs while a page is between positions; for example, offset
      // 0.3 going from page 1 toward page 2 sets tab 1 to 0.7 and tab 2 to 0.3. The offset is 0 on
      // the last page, so position + 1 stays in range.
      if (positionOffset > 0) {
        ChangeColorIconWithTextView left = mTabIndicator.get(position);
        ChangeColorIconWithTextView right = mTabIndicator.get(position + 1);
        left.setIconAlpha(1 - positionOffset);
        right.setIconAlpha(positionOffset);
      }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }
  };


  /**
   * Receives request results; it holds the activity only through a WeakReference.
   */
  private final DataHandler myHandler = new DataHandler(this);

  private static class DataHandler extends Handler {

    /**
     * Use WeakReference to avoid memory leak.
     */
    private final WeakReference<MainActivity> mActivity;

    public DataHandler(MainActivity activity) {
      mActivity = new WeakReference<MainActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      // If the activity has been collected the message is dropped.
      MainActivity activity = mActivity.get();
      if (activity != null) {
        // The loading dialog is dismissed for every message, whatever its what value.
        activity.dismissLoadingDialog();
        switch (msg.what) {
          // Only what == 1 is handled; the response is routed by the method name and result string
          // the activity returns.
          case 1:
            String dataType = activity.getMethod();
            if (dataType.equals("appLaunch")) {
              activity.processingData(activity.getResultStr());
            } else if (dataType.equals("applyStatsCode")) {
              activity.processingDataTeam(activity.getResultStr());
            }
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * One Timer per activity instance; it is cancelled in onDestroy and cannot be used again after
   * that.
   */
  Timer tExit = new Timer();
  TimerTask task;

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back is always consumed here. The first press shows a toast and arms the exit, and a second
    // press before the 2000 ms reset exits the app. Every other key goes to the default handling.
    boolean result = true;
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (isExit == false) {
        isExit = true;
        Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_SHORT).show();
        if (hasTask == false) {
          hasTask = true;
          beginTask();
        }
      } else {
        BaseService.exitAPP(MainActivity.this); // 从堆栈中移除Activity并退出APP
        this.finish();
      }
    } else {
      result = super.onKeyDown(keyCode, event);
    }
    return result;
  }

  /**
   * Any earlier task is cancelled before a new one is scheduled. The new task runs on the timer's
   * thread after 2000 ms and clears both static flags.
   */
  private void beginTask() {
    if (task != null) {
      task.cancel();
    }
    task = new TimerTask() {

      public void run() {
        isExit = false;
        hasTask = false;
      }
    };
    tExit.schedule(task, 2000);
  }

  @Override
  public void onClick(View v) {
    // Tab clicks dim every tab, fully highlight the chosen one and jump to its page with no smooth
    // scroll. Tapping home while already on home calls tabToIndex. The centre button needs a
    // login. The menu buttons close the menu first, then act after 300 ms, the same length as the
    // close animation.
    switch (v.getId()) {
      case R.id.id_indicator_one:
        resetOtherTabs();
        if (m_vp.getCurrentItem() == 0) {
          mHotFragment.tabToIndex();
        }
        mTabIndicator.get(0).setIconAlpha(1.0f);
        m_vp.setCurrentItem(0, false);
        break;
      case R.id.id_indicator_two:
        resetOtherTabs();
        mTabIndicator.get(1).setIconAlpha(1.0f);
        m_vp.setCurrentItem(1, false);
        break;
      case R.id.id_indicator_video:
        if (!mApplication.isLogin()) {
          showLoginDialog();
          return;
        }
        showMoreWindow();
        break;
      case R.id.id_indicator_three:
        resetOtherTabs();
        mTabIndicator.get(2).setIconAlpha(1.0f);
        m_vp.setCurrentItem(2, false);
        break;
      case R.id.id_indicator_four:
        resetOtherTabs();
        mTabIndicator.get(3).setIconAlpha(1.0f);
        m_vp.setCurrentItem(3, false);
        break;

      case R.id.actions_rl:
      case R.id.id_indicator_video_close:
        showMoreWindowClose();
        break;
      case R.id.imageView1:
        showMoreWindowClose();
        new Handler().postDelayed(new Runnable() {
          public void run() {
            Intent intent = new Intent(MainActivity.this, CreateTeam.class);
            startActivity(intent);
          }
        }, 300);

        break;
      case R.id.imageView2:
        showMoreWindowClose();
        new Handler().postDelayed(new Runnable() {
          public void run() {
            Intent intent = new Intent(MainActivity.this, CreateCompetition.class);
            startActivity(intent);
          }
        }, 300);

        break;
      case R.id.imageView3:
        showMoreWindowClose();
        // Creating a league requires a bound mobile number; without one the bind screen opens
        // instead.
        if (StringUtils.isEmpty(mApplication.getUserInfo().getMobile())) {
          toast("请先绑定手机");
          new Handler().postDelayed(new Runnable() {
            public void run() {
              Intent intent = new Intent(MainActivity.this, ActivityBindMobile.class);
              startActivity(intent);
            }
          }, 300);
        } else {
          new Handler().postDelayed(new Runnable() {
            public void run() {
              Intent intent = new Intent(MainActivity.this, CreateLeague.class);
              startActivity(intent);
            }
          }, 300);
        }

        break;
      case R.id.imageView4:
        showMoreWindowClose();
        new Handler().postDelayed(new Runnable() {
          public void run() {
            showCodeDialog();
          }
        }, 300);
        break;
      default:
        break;
    }
  }

  /**
   * Sets every tab to alpha 0; callers then raise the selected tab to 1.
   */
  private void resetOtherTabs() {
    for (int i = 0; i < mTabIndicator.size(); i++) {
      mTabIndicator.get(i).setIconAlpha(0);
    }
  }

  /**
   * Captures the window's drawing cache as a bitmap and stores it in the BitmapTransaction
   * singleton; this happens even when no animation starts. Then, unless one is already running,
   * animates 0 to 100 over 300 ms with overshoot, so values pass 100 before settling.
   */
  private void showMoreWindow() {

    Bitmap mBitmap;
    decorView = getWindow().getDecorView();
    decorView.setDrawingCacheEnabled(true);
    decorView.buildDrawingCache(true);
    mBitmap = decorView.getDrawingCache();
    BitmapTransaction.getInstance().setBitmap(mBitmap);
    if (animing == false) {
      ValueAnimator anim = ValueAnimator.ofFloat(0, 100);
      anim.setDuration(300);
      anim.setInterpolator(new OvershootInterpolator());
      anim.addListener(new AnimatorListenerAdapter() {

        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          animing = false;
          // When the toggle leaves the menu open, the labels are added and every button is set to
          // value 100 to fix it at its final rotation and position after the overshoot.
          isOpen = !isOpen;
          if (isOpen) {
            showTextView();
            openAnimation(imgs[0], 100, points[0], 180, 2);
            openAnimation(imgs[1], 100, points[1], 180, 2);
            openAnimation(imgs[2], 100, points[2], 180, 2);
            openAnimation(imgs[3], 100, points[3], 180, 2);

          } else {
            actions_rl.setVisibility(View.GONE);
            imgs[0].setVisibility(View.INVISIBLE);
            imgs[1].setVisibility(View.INVISIBLE);
            imgs[2].setVisibility(View.INVISIBLE);
            imgs[3].setVisibility(View.INVISIBLE);
          }
        }

      });
      anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          float currentValue = (Float) animation.getAnimatedValue();
          // Each frame shows the overlay and all four buttons, then places each one for the
          // current value.
          animing = true;
          actions_rl.setVisibility(View.VISIBLE);
          imgs[0].setVisibility(View.VISIBLE);
          imgs[1].setVisibility(View.VISIBLE);
          imgs[2].setVisibility(View.VISIBLE);
          imgs[3].setVisibility(View.VISIBLE);
          openAnimation(imgs[0], currentValue, points[0], 180, 2);
          openAnimation(imgs[1], currentValue, points[1], 180, 2);
          openAnimation(imgs[2], currentValue, points[2], 180, 2);
          openAnimation(imgs[3], currentValue, points[3], 180, 2);
        }
      });
      anim.start();
    }
  }

  private void showMoreWindowClose() {
    // Closes the menu with no animing check, using the same 0 to 100, 300 ms overshoot animation,
    // which closeAnimation reverses.
    ValueAnimator anim = ValueAnimator.ofFloat(0, 100);
    anim.setDuration(300);
    anim.setInterpolator(new OvershootInterpolator());
    anim.addListener(new AnimatorListenerAdapter() {

      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        animing = false;
        isOpen = !isOpen;
        if (isOpen) {
          showTextView();
        } else {
          actions_rl.setVisibility(View.GONE);
          imgs[0].setVisibility(View.INVISIBLE);
          imgs[1].setVisibility(View.INVISIBLE);
          imgs[2].setVisibility(View.INVISIBLE);
          imgs[3].setVisibility(View.INVISIBLE);
        }
      }

    });
    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float currentValue = (Float) animation.getAnimatedValue();
        animing = true;
        // Labels are removed on every frame; after the first frame there are none left to find.
        removeTextView();
        closeAnimation(imgs[0], currentValue, points[0], 180, 2);
        closeAnimation(imgs[1], currentValue, points[1], 180, 2);
        closeAnimation(imgs[2], currentValue, points[2], 180, 2);
        closeAnimation(imgs[3], currentValue, points[3], 180, 2);
      }
    });
    anim.start();
  }

  private void showTextView() {
    Log.d("sss", "showTextView");
    // Adds one label per button; they are created fresh on each opening and removed when the menu
    // closes.
    for (int i = 0; i < 4; i++) {
      addTextView(i);
    }
  }

  private void addTextView(int i) {
    TextView textViewOne = new TextView(this);
    switch (i) {
      case 0:
        textViewOne.setText("创建球队");
        break;
      case 1:
        textViewOne.setText("创建比赛");
        break;
      case 2:
        textViewOne.setText("创建联赛");
        break;
      case 3:
        textViewOne.setText("录入比分");
        break;
    }
    textViewOne.setTextColor(Color.WHITE);
    textViewOne.setGravity(Gravity.CENTER);

    RelativeLayout.LayoutParams layoutParamsOne = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);


    // The label is twice the button's width and centred under the button's target. For example,
    // with width 1080, points[0].x of about -385.7 and a 100 px button, leftMargin is round(540 -
    // 385.7 - 100) = 54. With a 120 dp height of 360 px, bottomMargin is 360 - 100 = 260.
    layoutParamsOne.width = Math.round(imgs[i].getWidth() * 2);
    layoutParamsOne.leftMargin = Math.round(width / 2 + points[i].x - imgs[i].getWidth());
    layoutParamsOne.bottomMargin = Math.round(-points[i].y - imgs[i].getWidth());

    layoutParamsOne.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
    textViewOne.setLayoutParams(layoutParamsOne);
    actions_rl.addView(textViewOne, layoutParamsOne);
  }

  private void removeTextView() {
    // Removes every TextView child of the overlay, which includes the labels added by addTextView.
    int childCount = actions_rl.getChildCount();
    // 倒序遍历，避免移除子View后下标错位
    for (int i = childCount - 1; i >= 0; i--) {
      View v = actions_rl.getChildAt(i);
      if (v instanceof TextView) {
        actions_rl.removeView(v);
      }
    }
  }

  /**
   * Rotation runs from -angle to 0 as value goes 0 to 100; with angle 180, value 50 gives -90.
   * Scale is written only while value is in [50, 100), e.g. 75 gives 1.5, so at 100 and above the
   * last written scale stays. The translation passes value / 100 to getPointByPercent between the
   * origin and endP, so overshoot values above 100 push past endP.
   */
  private void openAnimation(View v, float value, PointF endP, float angle, float size) {
    v.setRotation(-angle + angle / 100 * value);
    if ((size / 100 * value < size) && size / 100 * value >= 1) {
      v.setScaleX(size / 100 * value);
      v.setScaleY(size / 100 * value);
    }
    if (value >= 0) {
      PointF moveP = GeometryUtil.getPointByPercent(new PointF(0, 0), endP, value / 100);
      v.setTranslationX(moveP.x);
      v.setTranslationY(moveP.y);
    }
  }

  private void closeAnimation(View v, float value, PointF endP, float angle, float size) {
    // Reverses the animated value so that the close animation runs from 100 down to 0.
    value = 100 - value;
    v.setRotation(-angle + angle / 100 * value);
    // For value 50 up to 100 the scale is value * size / 100; below 50, e.g. 30 gives 0.6, the
    // scale is set to 1 instead.
    if (((size / 100) * value) < size) {
      if (size / 100 * value >= 1) {
        v.setScaleX(size / 100 * value);
        v.setScaleY(size / 100 * value);
      } else {
        v.setScaleX(1);
        v.setScaleY(1);
      }
    }
    // Values strictly between 0 and 100 move the button along the path. Overshoot drives the value
    // below 0, which puts the button back at the origin. At exactly 0 or 100 the translation is
    // left unchanged.
    if (value < 100 && value > 0) {
      PointF moveP = GeometryUtil.getPointByPercent(new PointF(0, 0), endP, value / 100);
      v.setTranslationX(moveP.x);
      v.setTranslationY(moveP.y);
    } else if (value < 0) {
      PointF moveP = GeometryUtil.getPointByPercent(new PointF(0, 0), endP, 0);
      v.setTranslationX(moveP.x);
      v.setTranslationY(moveP.y);
    }
  }

  /**
   * Shows the game-code dialog, which is reached either from the menu's fourth button or from the
   * showmaincode broadcast. Accepting sends the typed code on; cancelling dismisses the dialog and
   * closes the input method.
   */
  public void showCodeDialog() {
    View mView = View.inflate(this, R.layout.item_edit_competition_code, null);
    final EditText editText = (EditText) mView.findViewById(R.id.item_edit_competition_code);
    BabyDialogBuilder bb = new BabyDialogBuilder(this);
    bb.setCanceledOnTouchOutside(true);
    bb.setTitle("比赛代码");
    bb.setView(mView);
    bb.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        getSessionWhitCode(editText.getText().toString());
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
    // Clearing FLAG_ALT_FOCUSABLE_IM after show lets the dialog's EditText bring up the soft
    // keyboard.
    bb.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
  }

  private void getSessionWhitCode(String code) {
    if (StringUtils.isEmpty(code)) {
      toast("请输入比赛代码");
    } else {
      showLoadingDialog();
      // Builds a bare JSON member from the code, e.g. "1234" becomes "code":"1234", and passes it
      // to DataParamsUtil.params; the result is routed as "applyStatsCode".
      String params = "\"code\":\"" + code + "\"";
      getData(myHandler, "applyStatsCode", DataParamsUtil.params(MainActivity.this, params));
    }
  }

  /**
   * Serves pages straight from the activity's fragments list, so the page count and order follow
   * initFragment.
   */
  public class MyViewPagerAdapter extends FragmentPagerAdapter {

    public MyViewPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      return fragments.get(position);
    }

    @Override
    public int getCount() {
      return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return "";
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    return super.dispatchTouchEvent(ev);

  }

}
