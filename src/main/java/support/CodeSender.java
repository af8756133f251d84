package support;

import android.app.Activity;

import com.lenovo.lsf.lenovoid.LenovoIDApi;

/** Asks the account service to send a registration code to an account. */
public class CodeSender {
    private final Activity activity;

    public CodeSender(Activity activity) {
        this.activity = activity;
    }

    public boolean send(String account) {
        return LenovoIDApi.sendRegisterCode(activity, account);
    }
}
