/*
 * Button that disables itself for COUNT_MILLIS after start() and shows the whole seconds left on
 * each tick. On finish or cancel() it restores the text it had at start and enables itself again.
 * isFinish tells whether no count is running.
 */
package com.ys.yssyxxg.ui.base;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that counts down after start(): its text shows the seconds left, then its own text
 * again.
 */
public class CountDownButton extends Button {
    public static final long COUNT_MILLIS = 60 * 1000L;

    private CountDownTimer timer;
    private CharSequence normalText;
    private boolean finish = true;

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        // The label is captured at each start, so reset puts back whatever text the button had
        // then.
        normalText = getText();
        finish = false;
        setEnabled(false);
        timer = new CountDownTimer(COUNT_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up, so 59001 ms left shows "60s" and 1 ms shows "1s", never "0s".
                setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                reset();
            }
        }.start();
    }

    public boolean isFinish() {
        return finish;
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
        }
        reset();
    }

    private void reset() {
        finish = true;
        setEnabled(true);
        setText(normalText);
    }
}
