/*
 * Wraps a CountDownTimer around a TextView. start disables the view and runs the timer, and each
 * tick writes the seconds left. The finish re-enables the view and reports false to the listener.
 */
package support;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import callback.ResendCodeCallback;

/** Counts down on the resend link (disabled meanwhile) and tells the listener when it ends. */
public class CountDownTimerButton {
    private final TextView view;
    private final CountDownTimer timer;
    private ResendCodeCallback listener;

    public CountDownTimerButton(TextView view, long total, long interval, boolean enabledWhileCounting, Context context) {
        this.view = view;
        timer = new CountDownTimer(total, interval) {
            @Override
            public void onTick(long left) {
                // Whole seconds by integer division, so 59800 ms left shows 59.
                CountDownTimerButton.this.view.setText(String.valueOf(left / 1000));
            }

            @Override
            public void onFinish() {
                CountDownTimerButton.this.view.setEnabled(true);
                if (listener != null) {
                    listener.onCountdownChanged(false);
                }
            }
        };
        // Sets only the state before start; start always disables the view.
        view.setEnabled(enabledWhileCounting);
    }

    public void setCountdownListener(ResendCodeCallback listener) {
        this.listener = listener;
    }

    public void start() {
        view.setEnabled(false);
        timer.start();
    }

    public void cancel() {
        timer.cancel();
    }
}
