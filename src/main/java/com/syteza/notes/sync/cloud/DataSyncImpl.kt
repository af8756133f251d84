/*
 * Drives cloud sync of notes through a sync SDK singleton. It checks the internet-access
 * preference, login state and connectivity before initializing the SDK, starting a sync,
 * cancelling it or reporting whether one is running. Outcomes come back through onSyncResult,
 * which shows toasts and sends broadcasts. The companion's needAutoSync flag links the two halves:
 * a sync requested while another is running cancels the current one, and the next result then
 * calls autoSync. Persistent state (cancelNeedResync, syncErrorCode, lastSyncTime,
 * lastServerFullShowTime) lives in SyncPrefsUtils and is read back across these calls.
 */
package com.syteza.notes.sync.cloud

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.widget.Toast

import com.syteza.notes.common.utils.CommonPrefsUtils
import com.syteza.notes.data.entity.Note
import com.syteza.notes.data.repository.DbRepository
import com.syteza.notes.sync.R
import com.syteza.notes.sync.account.IAccount
import com.syteza.notes.sync.account.LenovoIdAccount
import com.syteza.notes.sync.backup.CloudServiceImpl
import com.syteza.notes.sync.receiver.NetWorkStateReceiver
import com.syteza.notes.sync.utils.SyncPrefsUtils
import com.syteza.notes.utils.CloudUtils
import com.syteza.notes.utils.DeviceUtils
import com.syteza.notes.utils.LiveDataBus
import com.syteza.notes.utils.Logger
import com.syteza.notes.utils.NetworkUtils
import com.syteza.notes.utils.SystemProps
import com.syteza.notes.utils.TimeUtils
import com.syteza.opendeviceidlibrary.OpenDeviceId
import com.syteza.sync.api.XUISyncApi

import java.util.UUID

import zui.app.MessageDialog

class DataSyncImpl(private val mContext: Context, private val dbRepository: DbRepository) : IDataSync {

    /**
     * These state codes are compared against the state argument that onSyncResult receives.
     */
    companion object {
        private const val SYNC_START: Int = 0
        private const val SYNCING: Int = 1
        private const val SYNC_SUCCESS: Int = 2
        private const val SYNC_FAILED: Int = 3
        private const val SYNC_CANCELED: Int = 4

        @Volatile
        private var mInstance: IDataSync? = null

        /**
         * Posts toasts to the main looper, so the callers do not need to be on the UI thread.
         */
        private val mMainHandler = Handler(Looper.getMainLooper())

        /**
         * Set by syncData when it cancels a running sync, and cleared by onSyncResult after it has
         * called autoSync.
         */
        private var needAutoSync = false

        /**
         * Double-checked locking: the first caller's context and repository are kept for the life
         * of the process, and later arguments are ignored.
         */
        fun instance(context: Context, dbRepository: DbRepository): IDataSync {
            if (mInstance === null) {
                synchronized(DataSyncImpl::class.java) {
                    if (mInstance === null) {
                        mInstance = DataSyncImpl(context, dbRepository)
                    }
                }
            }
            return mInstance!!
        }
    }

    override fun init() {
        Logger.i("initSyncSdk")
        val prefs = CommonPrefsUtils.getInstance(mContext)
        if (prefs != null && !prefs.internetAccess) {
            Logger.e("initSyncSdk: can not allowed use net work")
            return
        }

        val xuiSyncApi = XUISyncApi.getInstance()
        // On Q and later the SDK is keyed by the OAID, which arrives asynchronously in the
        // callback. If OpenDeviceId.init returns a negative value, initialization happens
        // immediately with the GSN instead. Before Q, no device id is passed.
        if (DeviceUtils.isQOrLater()) {
            val ret: Int = OpenDeviceId().init(mContext.applicationContext) { s, openDeviceId ->
                Logger.i("initSyncSdk: s = $s")
                val oaid = openDeviceId.oaid
                Logger.i("serviceConnected: oaid = $oaid")
                xuiSyncApi.init(mContext, "YOUR_APP_ID", DataAccessProxyImpl(mContext, dbRepository), oaid)
            }
            if (ret < 0) {
                Logger.i("initSyncSdk: ret = $ret")
                val sn: String = SystemProps.getGsn()
                Logger.i("initSyncSdk: sn = $sn")
                xuiSyncApi.init(mContext, "YOUR_APP_ID", DataAccessProxyImpl(mContext, dbRepository), sn)
            }
        } else {
            xuiSyncApi.init(mContext, "YOUR_APP_ID", DataAccessProxyImpl(mContext, dbRepository), null)
        }

        xuiSyncApi.saveDebugLog(!Logger.canLogUserVersion())
        // Registered only after the SDK init has been started, for connectivity, Wi-Fi network and
        // Wi-Fi state changes.
        registerNetWorkStateReceiver(mContext)
    }

    private fun registerNetWorkStateReceiver(context: Context) {
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        val mNetWorkStateReceiver = NetWorkStateReceiver()
        context.registerReceiver(mNetWorkStateReceiver, filter)
    }

    /**
     * The checks run in order: internet-access preference, login, connectivity, then any running
     * sync. Only the connectivity failure tells the user, through a toast.
     */
    override fun syncData() {
        val prefs = CommonPrefsUtils.getInstance(mContext)
        if (prefs != null && !prefs.internetAccess) {
            Logger.i("syncData: can not allowed use net work")
            return
        }
        val account: IAccount = LenovoIdAccount.instance(dbRepository)
        if (!account.isLogin(mContext)) {
            Logger.i("syncData :: not logined ")
            return
        }

        if (!NetworkUtils.isNetworkConnected(mContext)) {
            Logger.i("syncData :: network is not connected")
            mMainHandler.post {
                showToast(R.string.sync_error_network_not_available)
            }
            return
        }

        Logger.i("syncData :: is Sync : ${isSync()}")
        // A sync is already running, so it is cancelled with needReSync true. onSyncResult then
        // skips its own autoSync on SYNC_CANCELED and restarts through needAutoSync instead.
        if (isSync()) {
            needAutoSync = true
            Logger.i("needAutoSync")
            cancelSync(true)
            return
        }

        account.getUserIdAndLpsust(mContext) { userId, lpSus ->
            Logger.i("syncData :: have userid: ${!userId.isNullOrEmpty()} have lpsust: ${!lpSus.isNullOrEmpty()}")
            // the token itself is never written to the log
            Logger.d(String.format("syncData :: userid is %s , lpsust is %s", userId, "***"))
            // If the SDK refuses to start, SYNC_DATA_END is broadcast at once with false.
            // Otherwise only SYNCING is announced, and the end broadcast comes later from
            // onSyncResult.
            if (!XUISyncApi.getInstance().sync(userId, lpSus, "")) {
                sendSyncResultBroadcast(false)
            } else {
                val intent = Intent()
                intent.action = "com.syteza.notes.SYNCING"
                mContext.sendBroadcast(intent)
            }
        }
    }

    /**
     * The needReSync value is stored before the SDK cancel, because onSyncResult reads it when the
     * SYNC_CANCELED result arrives.
     */
    override fun cancelSync(needReSync: Boolean) {
        Logger.i(String.format("cancelSync :: needResync %s", needReSync))
        val prefs = SyncPrefsUtils.getInstance(mContext)
        prefs?.cancelNeedResync = needReSync
        XUISyncApi.getInstance().cancelSync()
    }

    /**
     * Reports false without asking the SDK when internet access is disallowed.
     */
    override fun isSync(): Boolean {
        val prefs = CommonPrefsUtils.getInstance(mContext)
        if (prefs != null && !prefs.internetAccess) {
            Logger.e("isSync: can not allowed use net work")
            return false
        }
        return XUISyncApi.getInstance().isSync
    }

    /**
     * Unlike syncData, this first checks cloud support rather than the internet-access preference;
     * syncData still checks that preference afterwards.
     */
    override fun autoSync() {
        if (!CloudUtils.isSupportCloud(mContext)) {
            Logger.i("syncData :: not support cloud sync")
            return
        }
        val account = LenovoIdAccount.instance(dbRepository)
        if (!account.isLogin(mContext)) {
            Logger.i("syncData :: not logined ")
            return
        }

        if (!NetworkUtils.isNetworkConnected(mContext)) {
            Logger.i("syncData :: network is not connected")
            mMainHandler.post {
                showToast(R.string.sync_error_network_not_available)
            }
            return
        }

        val prefs = SyncPrefsUtils.getInstance(mContext)
        val cloudSp = CloudServiceImpl.instance(dbRepository).isAutoSyncOn()
        Logger.d(
            String.format(
                "autoSync :: auto is alow: %s, only wlan : %s, is wifi connectted : %s ",
                cloudSp, prefs?.autoSyncOnlyWlan, NetworkUtils.isWifiConnected(mContext)
            )
        )
        // Sync runs when auto sync is on, and either no prefs are available, WLAN-only mode is
        // off, or Wi-Fi is connected. For example, with auto sync on, WLAN-only on and only mobile
        // data available, the else branch runs and cancels any running sync with needReSync false.
        if (cloudSp && (prefs == null || (!prefs.autoSyncOnlyWlan || NetworkUtils.isWifiConnected(mContext)))) {
            // Set before syncData, which may still return early at its own checks.
            SyncPrefsUtils.getInstance(mContext)?.isAutoSync = true
            syncData()
        } else {
            Logger.i("autoSync :: is Sync : ${isSync()}")
            if (isSync()) {
                cancelSync(false)
            }
        }
    }

    /**
     * Only FAILED, CANCELED and SUCCESS send the SYNC_DATA_END broadcast; any other state returns
     * silently.
     */
    override fun onSyncResult(state: Int, errcode: Int) {
        val prefs = SyncPrefsUtils.getInstance(mContext)
        var result = true
        when (state) {
            SYNC_FAILED -> {
                prefs?.syncErrorCode = errcode
                // Error 1301 is stored and then returns without a toast or broadcast.
                // showServerFullDialog later reads this stored code.
                if (errcode == 1301) {
                    return
                } else {
                    doSyncError(errcode)
                }
                Logger.d("state:$state  errcode:$errcode  sync failed")
                result = false
            }
            SYNC_CANCELED -> {
                // If prefs are null, a cancellation never triggers autoSync here.
                if (prefs != null && !prefs.cancelNeedResync) {
                    autoSync()
                    Logger.d("state:$state  errcode:$errcode  sync canceled")
                }
                result = false
            }
            SYNC_SUCCESS -> {
                val nowTime = TimeUtils.getNowTime(mContext)
                prefs?.lastSyncTime = nowTime
                // Success refreshes the list in two ways: through the in-process LiveDataBus, and
                // through a broadcast that requires the named permission.
                LiveDataBus.getInstance("com.syteza.notes.SYNC_UPDATE_LIST").postValue(true)
                mContext.sendBroadcast(Intent("com.syteza.notes.UPDATE_LIST"), "com.syteza.notes.broadcast_PERMISSION")
                Logger.d("state:$state  errcode:$errcode  sync success")
            }
            else -> return
        }
        sendSyncResultBroadcast(result)
        // The flag is cleared only after autoSync returns.
        if (needAutoSync) {
            autoSync()
            needAutoSync = false
        }
    }

    private fun sendSyncResultBroadcast(result: Boolean) {
        val intent = Intent()
        intent.action = "com.syteza.notes.SYNC_DATA_END"
        intent.putExtra("sync_data_result", result)
        mContext.sendBroadcast(intent)
    }

    override fun showServerFullDialog(context: Context, needCheck: Boolean) {
        val prefs = SyncPrefsUtils.getInstance(context)
        val errCode = prefs?.syncErrorCode
        // Nothing is shown unless the last stored sync error code is 1301.
        if (prefs == null || errCode == null || (errCode != 1301)) return
        if (needCheck) {
            val lastTime = prefs.lastServerFullShowTime
            // With needCheck set, the dialog shows at most once per 7*24*60*60*1000 = 604,800,000
            // ms. For example, if it was shown 3 days ago it is skipped; if no time has been
            // stored yet (0), it shows and the time is recorded.
            if (lastTime <= 0L || (System.currentTimeMillis() - lastTime) >= 7 * 24 * 60 * 60 * 1000L) {
                showServerFullDialog(context)
                prefs.lastServerFullShowTime = System.currentTimeMillis()
            }
        } else {
            showServerFullDialog(context)
        }
    }

    /**
     * Applies only when the note's modifiedTime lies in the future compared with the current time.
     * In that case the creation time is reset, a new random uuid is assigned and id is set to -1,
     * so the note no longer carries its old identity.
     */
    override fun doNotesUpdateModifyTimeError(info: Note) {
        if (System.currentTimeMillis() < info.modifiedTime) {
            info.createdTime = System.currentTimeMillis()
            info.uuid = UUID.randomUUID().toString()
            info.id = -1L
        }
    }

    private fun showServerFullDialog(context: Context) {
        Logger.i("showServerFullDialog")
        val builder = MessageDialog.Builder(context)
        builder.setMessageDialogType(0)
        builder.setTitle(R.string.dialog_sync_server_memory_full_title)
        builder.setMessage(R.string.dialog_sync_server_memory_full_content)
        builder.setPositiveButton(R.string.ok, null).create()
        builder.show()
    }

    /**
     * Codes without a case of their own, for example 1500, fall back to the retry-later message.
     */
    private fun doSyncError(errCode: Int) {
        Logger.e("doSyncError: $errCode")
        when (errCode) {
            1001 -> {
                showToast(R.string.sync_error_network_not_available)
            }
            1205 -> {
                showToast(R.string.sync_error_syncing_other_device)
            }
            1902 -> {
                showToast(R.string.sync_error_version_update)
            }
            else -> {
                showToast(R.string.sync_error_retry_later)
            }
        }
    }

    private fun showToast(textId: Int) {
        mMainHandler.post {
            Toast.makeText(mContext, textId, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Returns true for null or a zero-length string.
     */
    private fun String?.isNullOrEmpty(): Boolean {
        return (this == null || this.isEmpty())
    }
}
