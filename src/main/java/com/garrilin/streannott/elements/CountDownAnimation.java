package com.garrilin.streannott.elements;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * Counts down in whole seconds on a TextView: each second the next number is shown and the
 * animation, if one is set, is played on it. When the count reaches zero the text view is hidden
 * and the listener is told.
 */
public class CountDownAnimation {

    /**
     * Told once when a started count reaches zero; not told after cancel().
     */
    public interface CountDownListener {
        void onCountDownEnd(CountDownAnimation animation);
    }

    private static final long TICK_MILLIS = 1000;

    private final TextView mTextView;
    private final Handler mHandler = new Handler();
    private Animation mAnimation;
    private int mStartCount;
    private int mCurrentCount;
    private CountDownListener mListener;

    private final Runnable mCountDown = new Runnable() {
        @Override
        public void run() {
            if (mCurrentCount > 0) {
                showCount();
                mCurrentCount--;
                mHandler.postDelayed(this, TICK_MILLIS);
            } else {
                mTextView.clearAnimation();
                mTextView.setVisibility(View.GONE);
                if (mListener != null) {
                    mListener.onCountDownEnd(CountDownAnimation.this);
                }
            }
        }
    };

    public CountDownAnimation(TextView textView, int startCount) {
        mTextView = textView;
        mStartCount = startCount;
    }

    /**
     * Starts from the start count, e.g. 3 shows "3", "2", "1" a second apart and ends a second
     * after "1". A running count is restarted.
     */
    public void start() {
        mHandler.removeCallbacks(mCountDown);
        mCurrentCount = mStartCount;
        mTextView.setVisibility(View.VISIBLE);
        mHandler.post(mCountDown);
    }

    /**
     * Stops the count without telling the listener and hides the number.
     */
    public void cancel() {
        mHandler.removeCallbacks(mCountDown);
        mTextView.clearAnimation();
        mTextView.setVisibility(View.GONE);
    }

    /**
     * The animation played on each number. One that has no duration of its own lasts one tick.
     */
    public void setAnimation(Animation animation) {
        mAnimation = animation;
        if (mAnimation != null && mAnimation.getDuration() == 0) {
            mAnimation.setDuration(TICK_MILLIS);
        }
    }

    public void setStartCount(int startCount) {
        mStartCount = startCount;
    }

    public void setCountDownListener(CountDownListener listener) {
        mListener = listener;
    }

    private void showCount() {
        mTextView.setText(String.valueOf(mCurrentCount));
        if (mAnimation != null) {
            mTextView.startAnimation(mAnimation);
        }
    }
}
