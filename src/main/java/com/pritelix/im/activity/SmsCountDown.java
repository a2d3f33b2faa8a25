/*
 * Locks the send-code button for 60 s after a request, shows the seconds left, and restores the
 * button on stop or when time runs out.
 */
package com.pritelix.im.activity;

import android.os.CountDownTimer;
import android.widget.Button;

/** The SMS screens' "获取验证码" button: disabled with a 60 s countdown after a code is asked for. */
class SmsCountDown {
    private final Button button;
    private CountDownTimer timer;

    SmsCountDown(Button button) {
        this.button = button;
    }

    void start() {
        // Cancels a running timer first, so calling start twice never leaves two timers writing to
        // the button.
        stop();
        button.setEnabled(false);
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division shows whole seconds: 59400 ms left shows 59.
                button.setText("重新获取(" + (millisUntilFinished / 1000) + ")");
            }

            @Override
            public void onFinish() {
                // stop() doubles as the reset, so the button ends enabled with its normal text
                // however the countdown ends.
                stop();
            }
        }.start();
    }

    void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        button.setEnabled(true);
        button.setText("获取验证码");
    }
}
