/*
 * Background task that resends the code through the activity's fallbackSender and restarts its
 * countdown only on success.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;

/** Sends the code to the account again and restarts the countdown. */
class ResendCodeTask extends AsyncTask<String, Void, Boolean> {
    final RegistByEmailSecondActivity activity;

    ResendCodeTask(RegistByEmailSecondActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(String... accounts) {
        // Only the first argument is used, so execute must be given at least one account.
        return activity.fallbackSender.send(accounts[0]);
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        // The field is cleared even when sending failed, so the activity can start another resend.
        activity.resendCodeTask = null;
        if (sent && activity.countDownTimer != null) {
            activity.countDownTimer.start();
        }
    }
}
