package com.lenovo.lsf.lenovoid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the account SDK (a sign-in service, not rebuilt here). It keeps who is signed in on
 * the device; a run signs a user in with login (as the user would on the SDK's page) and out with
 * logout. Each change is broadcast as com.lenovo.lsf.action.LENOVOUSER_STATUS with the extra
 * "status". While signed in, getStData gives the user's token (lpsust) and getUserId its account.
 * showAccountPage has no page here: it only logs.
 * Registration by e-mail: sendRegisterCode, then register with the code and a password.
 * Web sign-in by QR code: a web page asks for a code (newWebLogin, "lenovoid:" and an id); the
 * signed-in user scans it (scanQrLogin) and confirms or turns it down; webLoginState tells the page.
 */
public class LenovoIDApi {
    public static final String LENOVOUSER_ONLINE = "2";
    public static final String LENOVOUSER_OFFLINE = "1";
    public static final String ACTION_STATUS = "com.lenovo.lsf.action.LENOVOUSER_STATUS";

    private static final Map<String, String> webLogins = new HashMap<>();
    private static final Map<String, String> registerCodes = new HashMap<>();
    private static final Map<String, String> accounts = new HashMap<>();

    /** Registration by e-mail: a six-digit code goes to the address (registerCodeFor reads the mail). */
    public static synchronized boolean sendRegisterCode(Context context, String account) {
        if (accounts.containsKey(account)) {
            return false;
        }
        registerCodes.put(account, String.format(java.util.Locale.US, "%06d", new java.util.Random().nextInt(1000000)));
        return true;
    }

    public static synchronized String registerCodeFor(String account) {
        return registerCodes.get(account);
    }

    /** Makes the account when the code is the one sent, and signs it in: its token, else null. */
    public static String register(Context context, String account, String code, String password, String rid) {
        synchronized (LenovoIDApi.class) {
            if (code == null || !code.equals(registerCodes.get(account)) || password == null) {
                return null;
            }
            registerCodes.remove(account);
            accounts.put(account, password);
        }
        login(context, account);
        return getStData(context, rid, false);
    }

    /** A web page's sign-in code, waiting for a scan. */
    public static synchronized String newWebLogin() {
        String code = "lenovoid:" + UUID.randomUUID();
        webLogins.put(code, "waiting");
        return code;
    }

    /** "waiting", "scanned", "signed in as NAME", "refused" or null */
    public static synchronized String webLoginState(String code) {
        return webLogins.get(code);
    }

    public static synchronized boolean scanQrLogin(Context context, String code, String rid) {
        if (getStatus(context) != LOGIN_STATUS.ONLINE || !"waiting".equals(webLogins.get(code))) {
            return false;
        }
        webLogins.put(code, "scanned");
        return true;
    }

    public static synchronized boolean confirmQrLogin(Context context, String code, String rid) {
        if (getStatus(context) != LOGIN_STATUS.ONLINE || !"scanned".equals(webLogins.get(code))) {
            return false;
        }
        webLogins.put(code, "signed in as " + getUserName(context));
        return true;
    }

    public static synchronized boolean cancelQrLogin(Context context, String code, String rid) {
        if (!webLogins.containsKey(code)) {
            return false;
        }
        webLogins.put(code, "refused");
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("lenovoid_standin", Context.MODE_PRIVATE);
    }

    public static void init(Context context, String rid, Bundle options) {
    }

    public static void removeLog(boolean remove) {
    }

    /** Signs userName in; the account id and the token are made here. */
    public static void login(Context context, String userName) {
        prefs(context).edit().putString("name", userName)
                .putString("id", String.valueOf(Math.abs(userName.hashCode())))
                .putString("token", UUID.randomUUID().toString()).commit();
        broadcast(context, LENOVOUSER_ONLINE);
    }

    public static void logout(Context context) {
        prefs(context).edit().clear().commit();
        broadcast(context, LENOVOUSER_OFFLINE);
    }

    private static void broadcast(Context context, String status) {
        Intent intent = new Intent(ACTION_STATUS);
        intent.putExtra("status", status);
        context.sendBroadcast(intent);
    }

    public static LOGIN_STATUS getStatus(Context context) {
        return prefs(context).contains("token") ? LOGIN_STATUS.ONLINE : LOGIN_STATUS.OFFLINE;
    }

    public static void showAccountPage(Context context, String rid, Bundle options) {
        android.util.Log.i("LenovoIDApi", "account page asked for " + rid);
    }

    public static String getUserName(Context context) {
        return prefs(context).getString("name", "");
    }

    /** The token for rid while signed in, else null. */
    public static String getStData(Context context, String rid, boolean renew) {
        return prefs(context).getString("token", null);
    }

    /** The account the token belongs to, or null for a token that is not the signed-in one. */
    public static AccountInfo getUserId(Context context, String lpsust, String rid) {
        String token = prefs(context).getString("token", null);
        return token != null && token.equals(lpsust) ? new AccountInfo(prefs(context).getString("id", "")) : null;
    }
}
