/*
 * Counts down on the main looper. start() fixes a stop time on the elapsedRealtime clock and posts
 * one Runnable, which reports time left and percent elapsed and reposts itself until the stop time
 * passes, then calls onFinish. cancel() clears pending posts and also sets a flag that the
 * Runnable checks first.
 */
package com.norbelia.android.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A countdown on the main thread: onTick every interval with the time left and the percent
 * elapsed, then onFinish. cancel() stops it.
 */
public abstract class AdvancedCountdownTimer {
    private final long millisInFuture;
    private final long countdownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long stopTime;
    private boolean cancelled;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            // Time left is recomputed from the clock on each run, so late deliveries do not
            // accumulate.
            long left = stopTime - android.os.SystemClock.elapsedRealtime();
            if (left <= 0) {
                onFinish();
                return;
            }
            // millisInFuture 10000 with 2500 left gives 7500 * 100 / 10000 = 75. With
            // millisInFuture 0 the branch above finishes first, so there is no division by zero.
            onTick(left, (int) ((millisInFuture - left) * 100 / millisInFuture));
            // Interval 1000 with 300 left waits only 300, so the next run lands on the stop time
            // and finishes. A cancel() inside onTick still lets this repost happen, and the flag
            // stops it.
            handler.postDelayed(this, Math.min(countdownInterval, left));
        }
    };

    public AdvancedCountdownTimer(long millisInFuture, long countdownInterval) {
        this.millisInFuture = millisInFuture;
        this.countdownInterval = countdownInterval;
    }

    public final void start() {
        cancelled = false;
        stopTime = android.os.SystemClock.elapsedRealtime() + millisInFuture;
        // Restarting drops a pending tick so two chains never run; the first tick is posted
        // without delay.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public final void cancel() {
        cancelled = true;
        handler.removeCallbacks(tick);
    }

    public abstract void onTick(long millisUntilFinished, int percent);

    public abstract void onFinish();
}
