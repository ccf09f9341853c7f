package com.mivelia.one.presentation.utils;

import android.os.CountDownTimer;

/**
 * A countdown that can be started again from its full length while it runs. onStart runs at each
 * (re)start, onFinish when the time is up and onCancel when a running countdown is cancelled.
 */
public abstract class RestartableCountdownTimer {

    private final long mMillisInFuture;
    private final long mCountDownInterval;

    private CountDownTimer mTimer;

    public RestartableCountdownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountDownInterval = countDownInterval;
    }

    /**
     * Drops any running countdown, without onCancel, and starts a new one.
     */
    public void restart() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new CountDownTimer(mMillisInFuture, mCountDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                mTimer = null;
                RestartableCountdownTimer.this.onFinish();
            }
        };
        onStart();
        mTimer.start();
    }

    /**
     * Stops a running countdown; does nothing when none runs.
     */
    public void cancel() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            onCancel();
        }
    }

    public void onStart() {
    }

    public void onCancel() {
    }

    public abstract void onFinish();
}
