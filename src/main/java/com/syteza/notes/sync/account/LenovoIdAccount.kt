/*
 * Wraps an external account SDK behind IAccount: it initialises the SDK, reports the login state,
 * opens login and account pages, and shows a one-time login prompt dialog. Each call that uses the
 * SDK first checks the stored internet-access consent and does nothing, or returns false or an
 * empty name, when consent has not been given. When the login state changes, a sync is either
 * prepared or cancelled. User id and token lookups run on a background AsyncTask and are delivered
 * through a callback on the main thread. A single shared instance is handed out through the
 * companion object.
 */
package com.syteza.notes.sync.account

import android.app.Activity
import android.content.Context
import android.os.AsyncTask
import com.lenovo.lsf.lenovoid.LOGIN_STATUS
import com.lenovo.lsf.lenovoid.LenovoIDApi
import com.syteza.notes.common.utils.CommonPrefsUtils
import com.syteza.notes.data.repository.DbRepository
import com.syteza.notes.sync.R
import com.syteza.notes.sync.backup.CloudServiceImpl
import com.syteza.notes.sync.cloud.DataSyncImpl
import com.syteza.notes.sync.cloud.IDataSync
import com.syteza.notes.sync.utils.SyncPrefsUtils
import com.syteza.notes.utils.DeviceUtils
import com.syteza.notes.utils.Logger
import com.syteza.notes.utils.PermissionUtils
import java.lang.ref.WeakReference
import javax.inject.Inject
import zui.app.MessageDialog

/**
 * The companion's instance() builds this with the repository that the sync and cloud singletons
 * need in onLoginStatusChanged.
 */
class LenovoIdAccount(val dbRepository: DbRepository) : IAccount {
    @Inject
    lateinit var iDataSync: IDataSync
    var messageDialog: MessageDialog? = null

    // True when network use has not been permitted by the user.
    private fun canUseNetwork(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        // A missing prefs instance counts as no consent. A null context returns false, so callers
        // go on to the SDK call.
        return !(CommonPrefsUtils.getInstance(context)?.internetAccess ?: false)
    }

    override fun init(context: Context) {
        Logger.i("initSdk")
        if (canUseNetwork(context)) {
            Logger.e("initSdk: can not allowed use net work")
            return
        }
        LenovoIDApi.init(context, "com.syteza.notes", null)
    }

    override fun isLogin(context: Context): Boolean {
        val canUseNetwork = canUseNetwork(context)
        if (canUseNetwork) {
            Logger.e("isLogined: can not allowed use net work")
            return false
        }
        Logger.i("isLogined :: Login status is : " + LenovoIDApi.getStatus(context))
        // Only ONLINE counts as logged in; any other SDK status returns false.
        return LenovoIDApi.getStatus(context) === LOGIN_STATUS.ONLINE
    }

    override fun showLoginPage(context: Context) {
        Logger.i("showAccountPage method called")
        if (canUseNetwork(context)) {
            Logger.e("showLoginPage: can not allowed use net work")
            return
        }
        LenovoIDApi.showAccountPage(context, "com.syteza.notes", null)
    }

    override fun showAccountPage(context: Context?) {
        Logger.i("showSettingPage method called")
        if (canUseNetwork(context)) {
            Logger.e("showAccountSettingPage: can not allowed use net work")
            return
        }
        LenovoIDApi.showAccountPage(context, "com.syteza.notes", null)
    }

    override fun showLoginDialog(activity: Activity) {
        val context = activity
        val sharedPreferences = SyncPrefsUtils.getInstance(context)
        if (sharedPreferences != null && !sharedPreferences.needShowSyncDialog) {
            return
        }
        val isLogin = isLogin(context)
        if (isLogin) {
            Logger.e("Has logined , so not show dialog")
            return
        }
        // The dark dialog theme is chosen when the dialog is built, so a theme change needs a
        // rebuild, as in showDarkLoginDialog.
        val builder = if (DeviceUtils.isModeNight(context)) {
            MessageDialog.Builder(context, R.style.Theme_Zui_MessageDialog_Dark)
        } else {
            MessageDialog.Builder(context)
        }
        builder.setMessageDialogType(0)
        Logger.i("showLoginDialog :: isLogin = $isLogin")
        if (isLogin) {
            builder.setTitle(R.string.dialog_sync_prompt_title)
            builder.setMessage(R.string.dialog_sync_prompt_content)
        } else {
            builder.setTitle(R.string.dialog_login_lenovo_title)
            builder.setMessage(R.string.dialog_login_lenovo_content)
        }
        if (isLogin) {
            builder.setPositiveButton(R.string.ok) { _, _ -> Logger.i("Positive btn clicked") }
        } else {
            builder.setPositiveButton(
                R.string.login
            ) { _, _ ->
                Logger.i("Positive btn clicked")
                // The login page opens directly only when requestAccountPermission returns false;
                // otherwise this click does not open it.
                if (!PermissionUtils.requestAccountPermission(activity, 4)) {
                    showLoginPage(activity)
                }
            }
            builder.setNegativeButton(R.string.cancel) { _, _ -> Logger.i("Negative btn clicked") }
        }
        // Holding the dialog lets showDarkLoginDialog find and replace it later. Because it is not
        // cancelable, only the buttons close it.
        messageDialog = builder.setCancelable(false).create()
        messageDialog!!.show()
        SyncPrefsUtils.getInstance(context)?.needShowSyncDialog = false
    }

    override fun showDarkLoginDialog(activity: Activity?) {
        // Nothing happens unless a dialog is showing. The flag is set back to true first, so
        // showLoginDialog passes its once-only check and rebuilds the dialog in the current theme.
        if (messageDialog != null && messageDialog!!.isShowing) {
            messageDialog!!.dismiss()
            if (activity != null) {
                SyncPrefsUtils.getInstance(activity)?.needShowSyncDialog = true
                showLoginDialog(activity)
            }
        }
    }

    override fun onLoginStatusChanged(context: Context, status: String) {
        Logger.i("onLoginStatusChanged")
        // The sync singleton is fetched before the branch because the logout path needs it to
        // cancel a running sync.
        val dataSyncImpl = DataSyncImpl.instance(context, dbRepository)
        if (LenovoIDApi.LENOVOUSER_ONLINE == status) {
            // On login, the syncFromLogin flag is stored and the cloud service is initialised; on
            // any other status, a running sync is cancelled with false.
            CommonPrefsUtils.getInstance(context)?.syncFromLogin = true
            CloudServiceImpl.instance(dbRepository).init(context)
        } else {
            if (dataSyncImpl.isSync) {
                dataSyncImpl.cancelSync(false)
            }
        }
    }

    override fun getUserIdAndLpsust(context: Context?, callBack: IAccount.UserIdAndLpsustCallBack?) {
        if (canUseNetwork(context)) {
            Logger.e("getUserIdAndLpsust: can not allowed use net work")
            return
        }
        // The result arrives later through callBack, not as a return value; without consent the
        // callback is never called.
        UserIdAsyncTask(context, callBack).execute()
    }

    override fun getUserName(context: Context): String {
        if (canUseNetwork(context)) {
            Logger.e("getUserName: can not allowed use net work")
            return ""
        }
        return LenovoIDApi.getUserName(context)
    }

    private class UserIdAsyncTask constructor(
        context: Context?,
        callBack: IAccount.UserIdAndLpsustCallBack?
    ) :
        AsyncTask<Void?, Void?, UserInfo?>() {
        /**
         * The weak reference stops the task from keeping the context alive. If the context is
         * collected before the task runs, doInBackground returns null.
         */
        private val mContext: WeakReference<Context?>?
        private val mUserIdAndLpsustCallBack: IAccount.UserIdAndLpsustCallBack?

        init {
            mContext = WeakReference<Context?>(context)
            mUserIdAndLpsustCallBack = callBack
        }

        override fun doInBackground(vararg params: Void?): UserInfo? {
            Logger.d("UserIdAsyncTask :: doInBackground : userId is : context")
            if (mContext?.get() != null) {
                // The token from getStData is needed for the user id lookup, so the two SDK calls
                // must run in this order.
                val lpsust = LenovoIDApi.getStData(mContext.get(), "com.syteza.notes", true)
                Logger.d("UserIdAsyncTask :: doInBackground : userId is : sync getAccountInfo$lpsust")
                val accountInfo =
                    LenovoIDApi.getUserId(mContext.get(), lpsust, "com.syteza.notes")
                Logger.d("UserIdAsyncTask :: doInBackground : userId is : sync getAccountInfo$accountInfo")
                val userInfo = UserInfo()
                if (null != accountInfo) {
                    userInfo.userId = accountInfo.getUserId()
                    Logger.d("UserIdAsyncTask :: doInBackground : userId is : " + userInfo.userId)
                    with(userInfo) {
                        // A null id from the SDK becomes an empty string. If accountInfo is null,
                        // userId stays null while lpsust is still set.
                        userId = if (userId == null) "" else userId
                    }
                }
                userInfo.lpsust = lpsust
                return userInfo
            }
            return null
        }

        override fun onPostExecute(userInfo: UserInfo?) {
            if (mContext == null) {
                return
            }
            // A null result reaches the callback as two empty strings instead of nulls.
            var userId: String? = ""
            var lpsust: String? = ""
            if (null != userInfo) {
                userId = userInfo.userId
                lpsust = userInfo.lpsust
            }
            mUserIdAndLpsustCallBack?.onCallBack(userId, lpsust)
        }
    }

    class UserInfo {
        var userId: String? = null
        var lpsust: String? = null
    }

    companion object {
        @Volatile
        private var mInstance: IAccount? = null

        /**
         * Double-checked locking with the volatile field creates one instance. Only the first
         * caller's dbRepository is used, and later arguments are ignored.
         */
        fun instance(dbRepository: DbRepository): IAccount {
            if (mInstance == null) {
                synchronized(LenovoIdAccount::class.java) {
                    if (mInstance == null) {
                        mInstance = LenovoIdAccount(dbRepository)
                    }
                }
            }
            return mInstance!!
        }
    }
}
