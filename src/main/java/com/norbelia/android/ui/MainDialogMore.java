/*
 * Shows a full-screen pop-up menu over a blurred copy of a bitmap taken from the BitmapTransaction
 * singleton, and animates the entries of more_window_ll up into place each time the window gains
 * focus. Tapping an entry plays the closing animation and, after a delay, starts another screen or
 * sends a broadcast; tapping the backdrop or the close entry only closes the menu. The menu ends
 * itself in several ways: onPause, the back key, and, when an entry with id more_window_1 is
 * present, a timed finish scheduled by closeAnimation. Both bitmaps are kept in fields so
 * destroy() can recycle them.
 */
package com.norbelia.android.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norbelia.android.BaseActivity;
import com.norbelia.android.BaseService;
import com.norbelia.android.R;
import com.norbelia.android.utils.BitmapTransaction;
import com.norbelia.android.utils.StatusBarUtil;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.widget.MyImageView;
import com.norbelia.android.widget.weibodialog.FastBlur;
import com.norbelia.android.widget.weibodialog.KickBackAnimator;

public class MainDialogMore extends BaseActivity implements  View.OnClickListener{
	private static final String TAG = MainDialogMore.class.getSimpleName();
    private RelativeLayout more_window_rl;
    private RelativeLayout more_window_rl_base;
	/**
	 * Source image handed over through BitmapTransaction; when it is null no blurred background is
	 * set and the layout keeps its own.
	 */
	private Bitmap mBitmap=null;
	/**
	 * Downscaled, blurred copy built by blur(); kept so destroy() can recycle it.
	 */
	private Bitmap overlay=null;
    /**
     * Created with the activity on the main thread; used to stagger the per-entry open and close
     * animations and the timed finish.
     */
    private Handler mHandler = new Handler();


    /**
     * The content-transition feature has to be requested before super.onCreate and setContentView
     * install the content, otherwise requestFeature throws; on API 21 and above the same
     * slide-from-bottom transition serves for entering and leaving.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            Transition slide=TransitionInflater.from(this).inflateTransition(android.R.transition.slide_bottom);
            getWindow().setEnterTransition(slide);
            getWindow().setExitTransition(slide);
        }
		super.onCreate(savedInstanceState);
		setContentView(R.layout.center_dialog_more_window);
        BaseService.addActivity(this, TAG);
        more_window_rl = (RelativeLayout) findViewById(R.id.more_window_rl);
        more_window_rl_base = (RelativeLayout) findViewById(R.id.more_window_rl_base);
        more_window_rl.setOnClickListener(this);
        MyImageView close = (MyImageView) findViewById(R.id.center_music_window_close);
        // Places the close button below the menu row and centres it; topMargin is in raw pixels,
        // so 40 is not scaled for screen density.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) close.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, R.id.more_window_ll);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = 40;
        close.setLayoutParams(params);
        mBitmap = BitmapTransaction.getInstance().getBitmap();
        if(mBitmap!=null) {
            more_window_rl_base.setBackground(new BitmapDrawable(getResources(), blur()));
        }
	}
	
	
	/**
	 * Replays the open animation on every focus gain, not only the first, so the entries animate
	 * in again whenever the window regains focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
            showAnimation();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Finishing on pause means the menu never stays in the back stack: starting any screen from
	 * onClick, or leaving the app, closes it with the slide-down exit animation.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		finish();
		overridePendingTransition(R.anim.slide_bottom_out, 0);
	}

	/**
	 * Gives the back-key exit the same slide-down animation as the pause exit.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_bottom_out, 0);
	}
	
	@Override
	protected void initActionBar() {
		super.initActionBar();
        // Full-screen light status bar with the action bar hidden, so the blurred backdrop covers
        // the whole screen.
        StatusBarUtil.StatusBarLightModeFullScreen(this);
        getBaseActionBar().setDisplayShowTitleEnabled(false);
        getBaseActionBar().setDisplayShowHomeEnabled(false);
        getBaseActionBar().setDisplayHomeAsUpEnabled(false);
        getBaseActionBar().setDisplayShowCustomEnabled(true);
        getBaseActionBar().hide();
	}

    /**
     * 模糊虚化方法
     */
	private Bitmap blur() {
		// Shrinks the source by scaleFactor before blurring so FastBlur works on far fewer pixels:
		// a 1080x1920 bitmap becomes 135x240, and the int cast truncates, so a width of 1000 gives
		// 125. The canvas is scaled by 1/8 so drawing the full-size bitmap at 0,0 exactly fills
		// the small overlay, and FILTER_BITMAP_FLAG smooths the downscale. As a view background
		// the small result is stretched back to full size.
		long mStartTime=System.currentTimeMillis();
		float scaleFactor=8;
		float radius=10;
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();
		overlay = Bitmap.createBitmap((int) (width / scaleFactor), (int) (height / scaleFactor), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		canvas.scale(1 / scaleFactor, 1 / scaleFactor);
		Paint paint = new Paint();
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(mBitmap, 0, 0, paint);
		// Stores the blurred result in overlay, the field that destroy() recycles.
		overlay = FastBlur.doBlur(overlay, (int)radius, true);
		Log.i(TAG, "blur time is:" + (System.currentTimeMillis() - mStartTime));
		return overlay;
	}

    /**
     * 动画
     */
	private Animation showAnimation1(View needAnim,int fromYDelta,int toYDelta) {
		// Builds a view Animation: a 300 ms slide from fromYDelta to toYDelta plus a short -10 to
		// 2 px nudge that starts at 250 ms and lasts 100 ms, overlapping the last 50 ms of the
		// slide. The true argument makes both parts share the set's interpolator.
		AnimationSet set = new AnimationSet(true);
		
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, fromYDelta, toYDelta);
		translateAnimation.setDuration(300);
        TranslateAnimation translateAnimation2 = new TranslateAnimation(0, 0, -10, 2);
        translateAnimation2.setDuration(100);
        translateAnimation2.setStartOffset(250);

        set.addAnimation(translateAnimation2);
		set.addAnimation(translateAnimation);

		set.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		
		return set;
	}

    /**
     * Hides every entry of more_window_ll, wires its click listener, then brings each in from 600
     * px below with a 300 ms translationY animation that uses KickBackAnimator as its evaluator.
     * Starts are staggered by 50 ms per index, so four entries begin at 0, 50, 100 and 150 ms.
     * Hiding first keeps each entry from showing in its final place before its turn.
     */
    private void showAnimation() {
        LinearLayout more_ll = (LinearLayout) more_window_rl.findViewById(R.id.more_window_ll);
        for (int i = 0; i < more_ll.getChildCount(); i++) {
            final View child = more_ll.getChildAt(i);
            child.setOnClickListener(this);
            child.setVisibility(View.INVISIBLE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    child.setVisibility(View.VISIBLE);
                    ValueAnimator animator = ObjectAnimator.ofFloat(child, "translationY", 600f, 0f);
                    animator.setDuration(300);
                    KickBackAnimator kickAnimator = new KickBackAnimator();
                    kickAnimator.setDuration(150);
                    animator.setEvaluator(kickAnimator);
                    animator.start();
                }
            }, i * 50);
        }
    }

    /**
     * Drops each entry 600 px over 200 ms and hides it when its animation ends. Delays run in
     * reverse index order and are counted from more_window_rl's child count: with 3 children,
     * indexes 0, 1 and 2 start at 60, 30 and 0 ms. For the entry with id more_window_1 a finish is
     * also scheduled at (count - i) * 30 + 80 ms, which is 170 ms for index 0 of 3.
     */
    private void closeAnimation() {
        LinearLayout more_ll = (LinearLayout) more_window_rl.findViewById(R.id.more_window_ll);
        for (int i = 0; i < more_ll.getChildCount(); i++) {
           final View child = more_ll.getChildAt(i);
            child.setOnClickListener(this);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Forces the entry visible so its slide-out is drawn even if it had not been
                    // shown yet.
                    child.setVisibility(View.VISIBLE);
                    ValueAnimator animator = ObjectAnimator.ofFloat(child, "translationY", 0f, 600f);
                    animator.setDuration(200);
                    KickBackAnimator kickAnimator = new KickBackAnimator();
                    kickAnimator.setDuration(100);
                    animator.setEvaluator(kickAnimator);
                    animator.start();
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            child.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });
                }
            }, (more_window_rl.getChildCount() - i - 1) * 30);
            if (child.getId() == R.id.more_window_1) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        overridePendingTransition(R.anim.slide_bottom_out, 0);
                    }
                }, (more_window_rl.getChildCount() - i) * 30 + 80);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each menu action first plays closeAnimation, then defers its real work on a new Handler
        // by 300 ms, or 600 ms for the broadcast, so it begins after the entries have dropped
        // away.
        switch (v.getId()) {
            // The backdrop and the close entry only close the menu and launch nothing.
            case R.id.more_window_rl:
            case R.id.center_music_window_close:
                closeAnimation();
                break;
            case R.id.more_window_1:
                closeAnimation();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(MainDialogMore.this, CreateTeam.class);
                        startActivity(intent);
                    }
                }, 300);
                break;
            case R.id.more_window_2:
                closeAnimation();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(MainDialogMore.this, CreateCompetition.class);
                        startActivity(intent);
                    }
                }, 300);
                break;
            case R.id.more_window_3:
                closeAnimation();
                // Creating a league needs a bound mobile number: when the number is empty the user
                // is told to bind one and sent to ActivityBindMobile, and the return skips the
                // CreateLeague launch.
                if(StringUtils.isEmpty(mApplication.getUserInfo().getMobile())){
		            toast("请先绑定手机");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(MainDialogMore.this, ActivityBindMobile.class);
                            startActivity(intent);
                        }
                    }, 300);
                    return;
		        }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(MainDialogMore.this, CreateLeague.class);
                        startActivity(intent);
                    }
                }, 300);
                break;
            case R.id.more_window_4:
                closeAnimation();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intentBroadcast = new Intent();
                        // No screen is started here; the action is broadcast for whatever receiver
                        // is registered for it.
                        intentBroadcast.setAction("com.norbelia.android.showmaincode");
                        sendBroadcast(intentBroadcast);
                    }
                }, 600);
                break;
        }

    }

    /**
     * Frees the pixel memory of both bitmaps and clears the fields so they are not drawn or
     * recycled again; System.gc only requests a collection.
     */
    @Override
    public void destroy() {
        if (overlay != null) {
            overlay.recycle();
            overlay = null;
            System.gc();
        }
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
            System.gc();
        }
    }
}
