/*
 * Tracks the cloud sync switch by querying a content provider URI and watching a second URI for
 * changes. A single shared instance is built lazily. init stores the context, registers the
 * observer and reads the switch on a background coroutine, then sends the AUTO_SYNC_STATUS
 * broadcast on the main thread. Each read caches its result in mSwitchStatus, which isAutoSyncOn
 * compares to the ON code. The observer re-reads the switch on every change, sends the broadcast
 * again, and starts an auto sync when the switch is on.
 */
package com.syteza.notes.sync.backup

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.database.Cursor
import android.os.Handler
import com.syteza.notes.common.utils.CommonPrefsUtils
import com.syteza.notes.data.repository.DbRepository
import com.syteza.notes.sync.cloud.DataSyncImpl
import com.syteza.notes.sync.utils.CloudServiceHelper
import com.syteza.notes.utils.IOUtils
import com.syteza.notes.utils.LiveDataBus
import com.syteza.notes.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CloudServiceImpl (val dbRepository: DbRepository) : ICloudService {

    companion object {
        @Volatile
        private var mInstance: ICloudService? = null
        /**
         * Double-checked locking: the volatile field and the second null check inside the lock let
         * only one instance be created. Later calls ignore their dbRepository and return that
         * first instance.
         */
        fun instance(dbRepository: DbRepository): ICloudService {
            if (mInstance == null) {
                synchronized(CloudServiceImpl::class.java) {
                    if (mInstance == null) {
                        mInstance = CloudServiceImpl(dbRepository)
                    }
                }
            }
            return mInstance!!
        }
    }

    private val ACTION_AUTO_SYNC_STATUS = "com.syteza.notes.AUTO_SYNC_STATUS_CHAGNED"
    private var myContext: Context? = null
    private var launch: Job?=null
    private var mSyncStatusContentObserver: SyncStatusContentObserver? = null
    /**
     * Starts at the UNKNOWN code, so isAutoSyncOn returns false until the first read completes.
     */
    private var mSwitchStatus: Int = SyncStatus.SYNC_SWITCH_UNKNOWN.code

    override fun init(context: Context?) {
        if (context == null) {
            return
        }
        Logger.i("cloud service init")
        myContext = context
        try {
            // Registering the observer and reading the switch run off the main thread. The
            // broadcast is sent on Dispatchers.Main only after the status has been cached.
            launch = GlobalScope.launch {
                registerContentObserver(context)
                mSwitchStatus = getSyncStatus(context.contentResolver)
                withContext(Dispatchers.Main) {
                    sendStatusChangeBroadcast(context)
                }
            }
        } catch (e: Exception) {
            Logger.e("cloud service init err :: ${e.message}")
            launch?.cancel()
        }
    }

    private fun sendStatusChangeBroadcast(context: Context?) {
        if (context == null) {
            Logger.e("Context is null, can't send status change broadcast")
            return
        }
        val intent = Intent()
        intent.action = ACTION_AUTO_SYNC_STATUS
        context.sendBroadcast(intent)
    }

    override fun destroy(context: Context?) {
        // Nulling the field lets a later init create and register a fresh observer. mSwitchStatus
        // keeps its last value.
        mSyncStatusContentObserver?.let {
            context?.contentResolver?.unregisterContentObserver(it)
            mSyncStatusContentObserver = null
        }
    }

    override fun isAutoSyncOn(): Boolean {
        return mSwitchStatus == SyncStatus.SYNC_SWITCH_ON.code
    }

    override fun getSyncStatus(context: Context?): Int {
        // Reads through the context stored by init. If none was stored, contentResolver is null,
        // so no cursor is returned and the UNKNOWN code is cached and returned.
        mSwitchStatus = getSyncStatus(myContext?.contentResolver)
        if (this.myContext == null) {
            Logger.e("Sync Status: error context is null")
        }
        Logger.i("Sync Status: $mSwitchStatus")
        return mSwitchStatus
    }

    private fun setSwitchStatus(status: Int){
        mSwitchStatus = status
    }

    @SuppressLint("Range")
    private fun getSyncStatus(contentResolver: ContentResolver?): Int {
        var status = SyncStatus.SYNC_SWITCH_UNKNOWN.code
        var cursor: Cursor? = null
        try {
            // The switch URI always comes from myContext, even when the caller passes in a
            // resolver from another context.
            cursor = CloudServiceHelper.getCloudServiceSyncSwitch(myContext)?.let {
                contentResolver?.query(it, null, null, null, null)
            }
            if (cursor != null && cursor.moveToFirst()) {
                val index = cursor.getColumnIndex("status")
                // Falls back to the first column when "status" is not found past index 0
                val statusIndex = if (index > 0) cursor.getColumnIndex("status") else 0
                status = cursor.getInt(statusIndex)
            }
            Logger.d("status= $status")
        } catch (e: Exception) {
            // On any query error, status stays at the UNKNOWN code, which is still cached below.
            Logger.e("cloud sync status err:: ${e.message}")
        } finally {
            IOUtils.closeQuietly(cursor)
        }
        // The value is cached here, so callers that also assign mSwitchStatus store the same
        // value.
        setSwitchStatus(status)
        // Only an ON reading can fire the login and create signals. Each LiveDataBus channel
        // receives null only while its prefs flag is true.
        if (status == SyncStatus.SYNC_SWITCH_ON.code) {
            val loginTriggered = myContext?.let {
                CommonPrefsUtils.getInstance(it)?.syncFromLogin ?: false
            } ?: false
            if (loginTriggered) {
                LiveDataBus.getInstance<String>("pref_key_sync_from_login").postValue(null)
            }
            val createTriggered = myContext?.let {
                CommonPrefsUtils.getInstance(it)?.syncFromCreate ?: false
            } ?: false
            if (createTriggered) {
                LiveDataBus.getInstance<String>("pref_key_sync_from_create").postValue(null)
            }
        }
        return status
    }

    private fun registerContentObserver(context: Context) {
        if (mSyncStatusContentObserver == null) {
            // The observer is created once and reused. With a null Handler, onChange runs on the
            // thread that delivers the notification rather than on a Looper.
            mSyncStatusContentObserver = SyncStatusContentObserver(context, null)
        }
        val uri = CloudServiceHelper.getCloudServiceSyncStatus(context)
        Logger.d("CloudServiceImpl registerContentObserver start")

        if (uri != null && context != null) {
            try {
                // notifyForDescendants is true, so changes to URIs below the status URI also
                // trigger onChange.
                context.contentResolver?.registerContentObserver(uri, true, mSyncStatusContentObserver!!)
            } catch (e: Exception) {
                Logger.e("CloudServiceImpl registerContentObserver error :: ${e.message}")
            }
        }
        Logger.d("CloudServiceImpl registerContentObserver end")
    }

    inner class SyncStatusContentObserver(private val mContext: Context?, handler: Handler?) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            Logger.d("onChange")
            // Re-reads the switch URI even though the notification came from the status URI, so
            // every change refreshes the cache and may fire the prefs-driven signals.
            mSwitchStatus = getSyncStatus(mContext?.contentResolver)
            Logger.i("onChange: sync switch status = $mSwitchStatus")
            sendStatusChangeBroadcast(mContext)
            if (mSwitchStatus == SyncStatus.SYNC_SWITCH_ON.code) {
                mContext?.let {
                    val iDataSync = DataSyncImpl.instance(it, dbRepository)
                    // An auto sync starts only when the switch reads ON and isSync returns false,
                    // so repeated notifications do not start another sync while isSync is true.
                    if (!iDataSync.isSync()) {
                        iDataSync.autoSync()
                    }
                }
            }
        }
    }
}
