/*
 * Defines the account contract that sync code uses to set up the account, check login state, open
 * login and account screens or dialogs, react to login status changes and read the user name. The
 * user id and lpsust are handed back through UserIdAndLpsustCallBack rather than returned. Callers
 * therefore continue their work inside onCallBack.
 */
package com.syteza.notes.sync.account;

import android.app.Activity;
import android.content.Context;

public interface IAccount {
    void init(Context context);

    void showLoginPage(Context context);

    void showAccountPage(Context context);

    boolean isLogin(Context context);

    void showLoginDialog(Activity activity);

    void showDarkLoginDialog(Activity activity);

    void onLoginStatusChanged(Context context, String s);

    String getUserName(Context context);


    void getUserIdAndLpsust(Context context, UserIdAndLpsustCallBack userIdAndLpsustCallBack);

    interface UserIdAndLpsustCallBack {
        void onCallBack(String userId, String lpsust);
    }

}
