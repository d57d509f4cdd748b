/*
 * Counts down on the main thread by reposting a single Runnable every second. The running flag
 * stops starRun from stacking a second countdown. stopRun cancels the pending tick before it
 * restores the saved label.
 */
package com.evbenia.layout.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The "get code" button. starRun() disables it and counts down 60 seconds, showing the seconds
 * left ("60s", "59s", ...); at the end, or on stopRun(), it shows the label it had before
 * starRun() and is enabled again.
 */
public class TimeTextView extends TextView {
    private static final int SECONDS = 60;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CharSequence label;
    private int secondsLeft;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The tick that finds 0 ends the run, so the last text shown is 1s and the label comes
            // back about 60 s after starRun.
            if (secondsLeft <= 0) {
                stopRun();
                return;
            }
            setText(secondsLeft + "s");
            secondsLeft--;
            handler.postDelayed(this, 1000);
        }
    };

    public TimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void starRun() {
        if (running) {
            return;
        }
        running = true;
        label = getText();
        setEnabled(false);
        secondsLeft = SECONDS;
        tick.run();
    }

    public void stopRun() {
        handler.removeCallbacks(tick);
        if (running) {
            running = false;
            setText(label);
        }
        // Runs even when no countdown is active, so stopRun also re-enables a view that was
        // disabled elsewhere.
        setEnabled(true);
    }
}
