/*
 * Imports memo notes one at a time, drawing each into an on-screen view so it can be saved as
 * images and stored, while a notification shows progress. initViews shows a loading dialog that
 * starts getAllData and posts the first notification. initData then links a chain of LiveData
 * observers: the loaded list is kept in MemoAppDataUtils and saved to preferences, the note at
 * memoNoteIndex is fetched and drawn, and each insert advances the index and either fetches the
 * next note or signals completion. Progress is shared through MemoAppDataUtils and the preference
 * keys "data_import_flag" and "memo_note_import_index"; leaving the screen before success counts
 * as failure.
 */
package com.syteza.notes.main.memo

import android.app.AlertDialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.view.get
import com.google.gson.Gson
import com.lenovo.api.stylusdraw.view.DoodleDragScaleView
import com.syteza.notes.data.entity.MemoNote
import com.syteza.notes.main.R
import com.syteza.notes.main.databinding.ActivityMemoAppDataBinding
import com.syteza.notes.main.utils.Utils
import com.syteza.notes.utils.Logger
import com.syteza.notes.utils.ResUtils
import com.syteza.notes.utils.ToastUtils
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class MemoAppDataActivity : Hilt_MemoAppDataActivity<ActivityMemoAppDataBinding>(), View.OnClickListener {
    private val viewModel: MemoAppDataViewModel by viewModels()
    private var loadingDialog: AlertDialog? = null
    /**
     * Both are set in createNotification; doNotify uses null-safe calls, so before that runs no
     * notification is posted.
     */
    private var notificationBuilder: NotificationCompat.Builder? = null
    private var managerCompat: NotificationManagerCompat? = null

    override fun initViews() {
        setMemoViewParams()
        initLoadingDialog()
        createNotification()
    }

    override fun initData() {
        viewModel.listDataLiveData.observe(this) {
            if (it.isEmpty()) {
                Logger.i("memoNoteList isEmpty")
                return@observe
            }

            // Later observers index into this shared list, so it must be set before any fetch
            // starts.
            MemoAppDataUtils.memoNoteArrayList = it

            val memoNoteListJson = Gson().toJson(it)
            Utils.save2SharedPreferences("memoNote_List", memoNoteListJson)

            // The flag is marked as failed up front and only switched to success on completion, so
            // an interruption leaves it failed for onResume and onStop to see.
            Utils.saveIntSharedPreferences("data_import_flag", MemoAppDataUtils.MEMO_DATA_IMPORT_FAIL)

            Logger.d("listDataLiveData index ${MemoAppDataUtils.memoNoteIndex}   ${MemoAppDataUtils.memoNoteArrayList.size} ")

            // Starts from whatever memoNoteIndex currently holds rather than resetting it here.
            val memoNote = it[MemoAppDataUtils.memoNoteIndex]

            doNotify(
                MemoAppDataUtils.memoNoteArrayList.size, 1,
                MemoAppDataUtils.memoNoteArrayList[MemoAppDataUtils.memoNoteIndex].title, true
            )

            viewModel.getSingleData(this, memoNote)
        }

        viewModel.singleDataLiveData.observe(this) {
            addMemoView(it)
        }

        // Posted by the insert observer after the index has advanced; the value itself is ignored
        // and only triggers the next fetch.
        viewModel.singleDataStateLiveData.observe(this) {

            Logger.i("singleDataStateLiveData index ${MemoAppDataUtils.memoNoteIndex}   ${MemoAppDataUtils.memoNoteArrayList.size} ")

            viewModel.getSingleData(applicationContext, MemoAppDataUtils.memoNoteArrayList[MemoAppDataUtils.memoNoteIndex])

            doNotify(
                MemoAppDataUtils.memoNoteArrayList.size, MemoAppDataUtils.memoNoteIndex,
                MemoAppDataUtils.memoNoteArrayList[MemoAppDataUtils.memoNoteIndex].title, true
            )
        }

        // Each insert advances the shared index. With 3 notes, the third insert raises the index
        // to 3, which is not below 3, so completion is posted instead of another fetch.
        viewModel.insertMemoNoteData.observe(this) {
            viewModel.insertDb()

            Logger.i("has insert memonote index = ${MemoAppDataUtils.memoNoteIndex}")

            MemoAppDataUtils.memoNoteIndex++

            if (MemoAppDataUtils.memoNoteIndex < MemoAppDataUtils.memoNoteArrayList.size) {
                Utils.saveIntSharedPreferences("memo_note_import_index", MemoAppDataUtils.memoNoteIndex)
                viewModel.singleDataStateLiveData.postValue(true)
            } else {
                viewModel.insertDataComplete.postValue(true)
            }
        }

        // Progress 0 of 0 clears the bar, and onGoing false makes the notification dismissable.
        // The flag is set to success before finish, so finish and onStop skip the failure path.
        viewModel.insertDataComplete.observe(this) {
            Logger.i("insertDataComplete  finish")

            doNotify(0, 0, getString(R.string.memo_data_notification_finish), false)

            ToastUtils.showToast(this@MemoAppDataActivity, R.string.memo_data_import_success)

            MemoAppDataUtils.isNeedQueryData = true
            Utils.saveIntSharedPreferences("data_import_flag", MemoAppDataUtils.MEMO_DATA_IMPORT_SUCCESS)
            finish()
        }
    }


    override fun onClick(v: View?) {

    }

    /**
     * Replaces the previous rendering. destroy runs on the children only when the first child is a
     * MemoAppDataView, and each child is then cast to that type.
     */
    private fun addMemoView(memoAppBean: MemoNote) {
        val memoView = MemoAppDataView(this)

        val childCount = binding?.memoView?.childCount ?: 0

        if (childCount > 0) {
            val childView = binding?.memoView?.get(0)
            if (childView is MemoAppDataView) {
                for (index in 0 until childCount) {
                    val memoAppDataView = binding?.memoView?.get(index) as MemoAppDataView
                    memoAppDataView.destroy()
                }
            }
        }
        binding?.memoView?.removeAllViews()

        binding?.memoView?.addView(memoView)

        // The callback acts only when its import time equals viewModel.startTime, so completions
        // reported with another start time are ignored. A note with a non-empty myScriptPath also
        // has its stylus layer saved.
        memoView.drawView(memoAppBean, viewModel.startTime, object : MemoAppDataView.CallBack {
            override fun drawingCompletion(memoAppDataBean: MemoNote?, importTime: Long?) {
                Logger.i("drawingCompletion importTime : $importTime" + "   startTime : ${viewModel.startTime}")
                if (importTime == viewModel.startTime) {
                    if (memoAppDataBean?.memoBean?.myScriptPath?.isNotEmpty() == true) {
                        Logger.e("drawingCompletion --- tuya")
                        val stylusView: DoodleDragScaleView? = memoView.findViewById(R.id.stylus_view)
                        viewModel.saveTuYaImage(stylusView, memoAppDataBean)
                    }

                    if (importTime != null) {
                        viewModel.saveImage(memoView, memoAppDataBean, importTime)
                    }

                    Logger.d("singleDataLiveData saveImage index ${MemoAppDataUtils.memoNoteIndex}   ${MemoAppDataUtils.memoNoteArrayList.size} ")
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()

        // The FIRST default means an import that never started does not trigger the retry toast.
        if (Utils.getIntFromSharedPreferences("data_import_flag", MemoAppDataUtils.MEMO_DATA_IMPORT_FIRST) == MemoAppDataUtils.MEMO_DATA_IMPORT_FAIL) {
            ToastUtils.showToast(this, R.string.memo_data_import_again)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebuilding the dialog also reaches the getAllData guard, so scopeJobIsActive stops the
        // load from restarting.
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog!!.dismiss()

            initLoadingDialog()
        }
    }


    /**
     * The bar uses total and index, but the text always formats memoNoteIndex and the list size.
     * For example, at index 2 of 5 the text is built from 2 and 5. A non-ongoing call clears the
     * text.
     */
    private fun doNotify(
        total: Int, index: Int, messageString: String, onGoing: Boolean
    ) {

        Logger.i("doNotify total: $total index: $index messageString: $messageString onGoing: $onGoing")
        if (onGoing) {
            val progressText = String.format(
                getString(R.string.memo_data_notification_progress),
                MemoAppDataUtils.memoNoteIndex,
                MemoAppDataUtils.memoNoteArrayList.size
            )
            notificationBuilder?.setContentTitle(messageString)
            notificationBuilder?.setContentText(progressText)
        } else {
            notificationBuilder?.setContentTitle(messageString)
            notificationBuilder?.setContentText(null)
        }
        notificationBuilder?.let {
            it.setProgress(total, index, false)
            it.setOngoing(onGoing)
            managerCompat?.notify(MemoAppDataUtils.MEMO_NOTIFICATION_ID, it.build())
        }
    }


    private fun initLoadingDialog() {

        val loadingView: View = layoutInflater.inflate(R.layout.activity_data_import_loading_dialog, null)

        loadingDialog = AlertDialog.Builder(this).setView(loadingView).setCancelable(false).create()
        loadingDialog?.show()

        val window = loadingDialog?.window
        // A zero ColorDrawable makes the window background transparent, so only the inflated view
        // shows.
        window?.setBackgroundDrawable(ColorDrawable(0))

        window?.attributes?.let {
            // Fixed pixel size; it does not scale with density or orientation.
            it.width = 800
            it.height = 600
            window?.attributes = it
        }

        // Loads only when no job is running, so a dialog rebuilt after a configuration change does
        // not start a second load.
        if (!viewModel.scopeJobIsActive) {
            viewModel.getAllData(this@MemoAppDataActivity)
        }
    }

    override fun finish() {
        super.finish()
        Logger.i("finish")
        // Clearing the flag lets a later initLoadingDialog start loading again.
        viewModel.scopeJobIsActive = false
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog?.dismiss()

            loadingDialog = null
        }

        if (Utils.getIntFromSharedPreferences("data_import_flag", MemoAppDataUtils.MEMO_DATA_IMPORT_FIRST) == MemoAppDataUtils.MEMO_DATA_IMPORT_SUCCESS) {
            // Removes the exit animation only after a successful import.
            overridePendingTransition(0, 0)
        }
    }

    /**
     * Any stop ends the activity. An unfinished import is reported once as failed, with a
     * non-ongoing notification.
     */
    override fun onStop() {
        super.onStop()
        Logger.i("onStop")

        val dataImportFlag = Utils.getIntFromSharedPreferences("data_import_flag", MemoAppDataUtils.MEMO_DATA_IMPORT_FIRST)

        if (dataImportFlag != MemoAppDataUtils.MEMO_DATA_IMPORT_SUCCESS) {
            ToastUtils.showToast(this, R.string.memo_data_import_fail)
            doNotify(0, 0, getString(R.string.memo_data_notification_fail), false)
        }

        finish()
    }

    private fun setMemoViewParams() {
        // The cast requires memoView's parent to be a FrameLayout; horizontal margins are the
        // notes margin plus 2dp on each side.
        val layoutParams = binding?.memoView?.layoutParams as FrameLayout.LayoutParams
        val padding = ResUtils.getDimensionPixelSize(R.dimen.notes_horizontal_margin) + ResUtils.getDimensionPixelSize(R.dimen.dp_2)
        layoutParams.setMargins(padding, 0, padding, 0)
        binding?.memoView?.layoutParams = layoutParams
    }

    private fun createNotification() {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // The channel id "1" must match the id passed to the builder below. Creating a channel
        // that already exists does not change its importance.
        val channel = NotificationChannel(
            "1", "memoDataChannel", NotificationManager.IMPORTANCE_DEFAULT
        )
        manager.createNotificationChannel(channel)

        // setOnlyAlertOnce keeps the repeated progress updates from alerting again.
        notificationBuilder = NotificationCompat.Builder(this, "1").setSmallIcon(R.mipmap.ic_launcher).setOnlyAlertOnce(true)
            .setOngoing(true)

        managerCompat = NotificationManagerCompat.from(this)
        notificationBuilder?.let {
            // Posts an initial ongoing notification under MEMO_NOTIFICATION_ID, which every
            // doNotify call later replaces.
            managerCompat?.notify(MemoAppDataUtils.MEMO_NOTIFICATION_ID, it.build())
        }
    }
}
