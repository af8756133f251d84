/*
 * Runs the settings screen, where one button opens the AI notes settings and another starts the
 * account login or a data sync. When the user is not logged in, the sync button first initialises
 * the account, data-sync and cloud services, then asks the account service to show its login
 * dialog. When the user is logged in, it starts a sync instead. A broadcast receiver is registered
 * when data loads and removed when the view is destroyed; it reports the sync result as a toast.
 */
package com.syteza.notes.settings

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.viewModels
import com.syteza.notes.common.utils.CommonPrefsUtils
import com.syteza.notes.levoice.AINotesHelper
import com.syteza.notes.settings.databinding.FragmentSettingsBinding
import com.syteza.notes.sync.account.IAccount
import com.syteza.notes.sync.backup.ICloudService
import com.syteza.notes.sync.cloud.IDataSync
import com.syteza.notes.utils.ToastUtils
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class SettingsFragment : Hilt_SettingsFragment<FragmentSettingsBinding>() {

    /**
     * The base fragment calls this factory to inflate the layout, so `binding` is only usable from
     * then on.
     */
    override val bindingInflate: (LayoutInflater, ViewGroup?, Boolean) -> FragmentSettingsBinding
        get() = FragmentSettingsBinding::inflate
    private val viewModel: SettingsViewModel by viewModels()

    @Inject
    lateinit var iDataSync: IDataSync
    @Inject
    lateinit var iAccount: IAccount
    @Inject
    lateinit var iCloudService: ICloudService

    companion object {
        fun newInstance() = SettingsFragment()
    }

    /**
     * A non-null value means a receiver is currently registered; registerReceiver and
     * onDestroyView keep this in step.
     */
    private var mChangeDataReceiver: ChangeDataReceiver? = null

    override fun initViews() {
        binding.apply {
            settingsAiNotes.setOnClickListener {
                // If the AI notes app is missing, only a toast is shown and nothing else is
                // opened.
                if (AINotesHelper.isAINotesInstalled(requireContext())) {
                    AINotesHelper.startAINotesSetting(requireContext())
                } else {
                    Toast.makeText(requireContext(), "Package com.lenovo.levoice_notes not install!", Toast.LENGTH_SHORT).show()
                }
            }
            // Each click checks the login state again, so a login made elsewhere switches the
            // button from the login flow to a sync.
            settingsSync.setOnClickListener { view: View ->
                val login = iAccount.isLogin(view.getContext())
                if (!login) {
                    // The three services are initialised before showLoginDialog so the account SDK
                    // is set up when the dialog checks the login status.
                    CommonPrefsUtils.getInstance(view.getContext())?.ctaDialogShow = 2
                    iAccount.init(view.getContext())
                    iDataSync.init()
                    iCloudService.init(view.getContext())
                    iAccount.showLoginDialog(activity as Activity)
                } else {
                    ToastUtils.showToast(context, "sync start")
                    iDataSync.syncData()
                }
            }
        }

    }

    override fun initData() {
        registerReceiver()
    }

    private fun registerReceiver() {
        // The early return stops the same receiver from being registered twice if initData runs
        // again before the view is destroyed.
        if (mChangeDataReceiver != null) return
        mChangeDataReceiver = ChangeDataReceiver()
        val filter = IntentFilter()
        filter.addAction("com.syteza.notes.SYNC_DATA_END")
        context?.registerReceiver(mChangeDataReceiver, filter)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the field after unregistering lets the next initData register a fresh receiver.
        context?.unregisterReceiver(mChangeDataReceiver)
        mChangeDataReceiver = null
    }

    private class ChangeDataReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without the extra is read as false and reported as "sync err".
            val state = intent.getBooleanExtra("sync_data_result", false)
            ToastUtils.showToast(context, "state:" + (if (state) "sync success" else "sync err"))
        }
    }
}
