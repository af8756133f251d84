package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.LenovoIDApi;

/**
 * Registers the account with the code and password; success returns st and ttl (RESULT_OK), a
 * refused code returns 140 with the password so the code screen can keep it.
 */
class RegisterTask extends AsyncTask<Void, Void, String> {
    final RegistByEmailThirdActivity activity;
    final String password;

    RegisterTask(RegistByEmailThirdActivity activity) {
        this.activity = activity;
        password = activity.passwordEdit.getText().toString();
    }

    @Override
    protected String doInBackground(Void... params) {
        return LenovoIDApi.register(activity, activity.account, activity.captcha, password, activity.rid);
    }

    @Override
    protected void onPostExecute(String st) {
        activity.registerTask = null;
        if (st != null) {
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("st", st).putExtra("ttl", "3600"));
        } else {
            activity.setResult(140, new Intent().putExtra("pwd", password));
        }
        activity.finish();
    }
}
