/*
 * Settings screen for account and cloud sync: it shows the login name, whether auto sync is on,
 * the WLAN-only option, the last sync time, and a button that starts a sync by hand. On each
 * resume, refreshAccountState chooses between the disabled "off" layout and updateSwitchState. A
 * manual sync passes a phone-state permission check and a network check, then asks
 * SettingsViewModel to sync. Broadcasts caught by syncReceiver switch the syncing view on and off
 * and refresh the account state. The receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.syteza.notes.settings;

import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.notes.common.ARouterPath;
import com.syteza.notes.levoice.AINotesHelper;
import com.syteza.notes.settings.databinding.ActivitySettingsBinding;
import com.syteza.notes.settings.widget.SyncLoadingView;
import com.syteza.notes.sync.account.IAccount;
import com.syteza.notes.sync.backup.ICloudService;
import com.syteza.notes.sync.backup.SyncStatus;
import com.syteza.notes.sync.utils.CloudServiceHelper;
import com.syteza.notes.sync.utils.SyncPrefsUtils;
import com.syteza.notes.utils.Logger;
import com.syteza.notes.utils.NetworkUtils;
import com.syteza.notes.utils.PermissionUtils;

import dagger.hilt.android.AndroidEntryPoint;

import javax.inject.Inject;

import zui.app.MessageDialog;
import zui.widget.Switch;

/**
 * 设置的 Activity
 * 可手动开启/关闭同步功能
 * 可手动发起同步
 */
@AndroidEntryPoint
public class SettingsActivity extends Hilt_SettingsActivity implements View.OnClickListener {

    private final String tag = "SettingsActivity";

    @Inject
    ICloudService cloudService;
    @Inject
    IAccount account;

    private TextView userIdText;
    private View accountSetting;
    private View syncStatusLayout;
    private TextView syncStatusText;
    private View wlanSyncLayout;
    private View wlanSyncDivider;
    private Switch wlanSyncSwitch;
    private View syncNotesLayout;
    private TextView syncNotesText;
    private SyncLoadingView syncLoadingView;
    private TextView lastSyncTime;
    private TextView lastSyncLabel;

    /**
     * Created in the constructor so that it already exists when onCreate registers it.
     */
    private BroadcastReceiver syncReceiver;

    private SettingsViewModel viewModel;
    private FrameLayout firstDivider;

    public SettingsActivity() {
        syncReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d("mSyncDataReceiver :: onReceive sync end");
                String action = intent.getAction();
                switch (action) { // 按照不同的动作，展示不同的界面
                    case "com.syteza.notes.SYNC_DATA_END":
                        setSyncingView(false);
                        // A missing result extra counts as a failure and shows the retry toast
                        // instead of updating the time.
                        if (intent.getBooleanExtra("sync_data_result", false)) {
                            updateLastSyncTime();
                        } else {
                            Toast.makeText(context, R.string.sync_error_retry_later, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "com.syteza.notes.SYNCING":
                        setSyncingView(true);
                        break;
                    case "com.syteza.notes.AUTO_SYNC_STATUS_CHAGNED":
                        // An auto-sync change from elsewhere repaints the whole account and sync
                        // area.
                        refreshAccountState();
                        break;
                }
            }
        };
    }

    /**
     * 若自动同步已开启且已同意 CTA，则关闭自动同步
     */
    private void disableAutoSync() {
        // Only writes the preference when auto sync is currently on.
        SyncPrefsUtils prefs = SyncPrefsUtils.getInstance(SettingsActivity.this);
        if (prefs.isAutoSync()) {
            prefs.setAutoSync(false);
        }
    }

    /**
     * 显示同步关闭的状态:未登录/未开启同步
     */
    private void showSyncOff() {
        // Dims the sync rows to 40% alpha and makes them unclickable, so neither a manual sync nor
        // the cloud service page can be opened. The WLAN row is also hidden.
        syncStatusText.setText(getResources().getString(R.string.turn_off));
        syncStatusLayout.setClickable(false);
        syncNotesLayout.setClickable(false);
        syncStatusLayout.setAlpha(0.4f);
        syncNotesLayout.setAlpha(0.4f);
        updateWlanVisibility(false);
    }

    /**
     * 发起手动同步的数据流程:前置判断，若通过则触发开始同步操作
     */
    private void startManualSync() {
        // No connection shows a toast. Wi-Fi syncs at once. Any other connection asks first, and
        // only the OK button starts the sync, because the cancel listener is null.
        if (!NetworkUtils.isConnected(this)) {
            // 没有数据网络的情况下，不进行同步操作
            showNetworkError();
        } else if (NetworkUtils.isWifiConnected(this)) {
            startSync();
        } else {
            // 通过发起弹窗提示，根据用户选择来判断是否同步
            showDataFlowDialog(R.string.dialog_data_flow_content, (dialog, which) -> startSync(), null);
        }
    }

    /**
     * 更新和云同步相关的 View 的展示
     */
    private void updateSwitchState() {
        // 判断当前是否全局支持云同步
        boolean enableSync = cloudService.isAutoSyncOn();
        // The WLAN-only row is shown only while auto sync is on.
        updateWlanVisibility(enableSync);
        if (enableSync) {
            syncStatusText.setText(getResources().getString(R.string.turn_on));
        } else {
            syncStatusText.setText(getResources().getString(R.string.turn_off));
        }
        // Undoes the dimming and unclickable state that showSyncOff may have set.
        syncStatusLayout.setClickable(true);
        syncNotesLayout.setClickable(true);
        syncStatusLayout.setAlpha(1.0f);
        syncNotesLayout.setAlpha(1.0f);
        updateLastSyncTime();
        // 根据同步控制器的状态更新同步中的显示
        boolean isSyncing = viewModel.isSyncing();
        // The syncing state comes from the view model rather than a broadcast, so a sync that
        // started while this screen was away is still shown as running.
        setSyncingView(isSyncing);
    }

    /**
     * Listens for the same three actions that the receiver's switch handles.
     */
    private void registerSyncReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.syteza.notes.SYNC_DATA_END");
        intentFilter.addAction("com.syteza.notes.SYNCING");
        intentFilter.addAction("com.syteza.notes.AUTO_SYNC_STATUS_CHAGNED");
        registerReceiver(syncReceiver, intentFilter);
    }

    /**
     * 更新最近一次同步时间的显示/隐藏及内容
     */
    private void updateLastSyncTime() {
        // Both views are hidden when no sync has finished yet.
        String accountName = SyncPrefsUtils.getInstance(this).getLastSyncTime();
        // The stored last sync time is shown as text exactly as saved.
        if (TextUtils.isEmpty(accountName)) {
            lastSyncLabel.setVisibility(View.GONE);
            lastSyncTime.setVisibility(View.GONE);
        } else {
            lastSyncLabel.setVisibility(View.VISIBLE);
            lastSyncTime.setVisibility(View.VISIBLE);
            lastSyncTime.setText(accountName);
        }
    }

    /**
     * 更新是否正在同步中的 View 显示
     * @param isSyncing 判断当前是否正在同步中
     */
    private void setSyncingView(boolean isSyncing) {
        Logger.d("setSyncView: isSyncing = " + isSyncing);
        // The sync row becomes unclickable while syncing, so a second sync cannot be started until
        // the end broadcast or the view model reports it has stopped.
        if (isSyncing) {
            syncNotesLayout.setClickable(false);
            syncNotesText.setText(R.string.setting_syncing);
            syncNotesText.setTextColor(getResources().getColor(R.color.color_cccccc));
            syncLoadingView.startAnimation();
        } else {
            syncNotesText.setText(R.string.setting_sync_notes);
            syncNotesText.setTextColor(getResources().getColor(R.color.setting_item_title));
            syncLoadingView.stopAnimation();
            syncNotesLayout.setClickable(true);
        }
    }

    /**
     * 根据同步回显和云同步开关进行设置界面的按钮/文字等的显示/隐藏
     * @param visibility 此处代表是否支持同步
     */
    private void updateWlanVisibility(boolean visibility) {
        if (visibility) {
            wlanSyncLayout.setVisibility(View.VISIBLE);
            wlanSyncDivider.setVisibility(View.VISIBLE);
            // When shown, the switch is reset from the stored WLAN-only preference so it matches
            // what was saved.
            wlanSyncSwitch.setChecked(SyncPrefsUtils.getInstance(this).getAutoSyncOnlyWlan());
        } else {
            wlanSyncLayout.setVisibility(View.GONE);
            wlanSyncDivider.setVisibility(View.GONE);
        }
    }

    /**
     * 展示一些需要用户进行选择的 Dislog 的提示 UI 界面
     * @param content 正文内容
     * @param positiveListener 积极按钮事件回调监听
     * @param negativeListener 消极按钮事件回调监听
     */
    private void showDataFlowDialog(int content, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        // Every call uses the same title with OK and Cancel buttons; only the message and the two
        // listeners differ.
        MessageDialog.Builder builder = new MessageDialog.Builder(this);
        builder.setMessageDialogType(0);
        builder.setTitle(R.string.dialog_data_flow_title);
        builder.setMessage(content);
        builder.setPositiveButton(R.string.ok, positiveListener);
        builder.setNegativeButton(R.string.cancel, negativeListener);
        builder.create();
        builder.show();
    }

    /**
     * 发起同步请求
     */
    private void startSync() {
        // The syncing view is shown before the request, so feedback is immediate. The
        // SYNC_DATA_END broadcast later turns it off.
        setSyncingView(true);
        viewModel.syncData();
    }

    /**
     * 更新当前登录状态的 UI 展示
     */
    private void refreshAccountState() {
        // Logged in with a sync status equal to SYNC_SWITCH_UNKNOWN's code is treated like logged
        // out for the sync rows, though the user name is still shown.
        if (isLoggedIn()) {
            String name = account.getUserName(this);
            userIdText.setText(name);
            if (cloudService.getSyncStatus(this) == SyncStatus.SYNC_SWITCH_UNKNOWN.getCode()) {
                showSyncOff();
            } else {
                updateSwitchState();
            }
        } else {
            userIdText.setText(getResources().getString(R.string.not_login));
            showSyncOff();
        }
    }

    @Override
    protected ActivitySettingsBinding getBindingInflate(LayoutInflater inflater) {
        return ActivitySettingsBinding.inflate(inflater);
    }

    @Override
    public void initData() {
    }

    @Override
    protected void initViews() {
        // Only binds views and listeners; the text and states are filled in later by
        // refreshAccountState in onResume.
        binding.settingBack.setOnClickListener(this);
        // 1. 账户设置 View 及点击事件绑定
        accountSetting = binding.accountSetting;
        userIdText = binding.tvUserId;
        syncStatusText = binding.tvSyncStatus;
        accountSetting.setOnClickListener(this);
        binding.aiRecord.setOnClickListener(this);
        binding.features.setOnClickListener(this);

        // 2. 转到同步开关页面 View 及点击事件绑定
        syncStatusLayout = binding.layoutSyncStatus;
        syncStatusLayout.setOnClickListener(this);
        wlanSyncLayout = binding.wlanSync;
        wlanSyncDivider = binding.wlanSyncDivider.getRoot();
        wlanSyncSwitch = binding.switchAutoSyncWlan;
        wlanSyncSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SyncPrefsUtils prefs = SyncPrefsUtils.getInstance(SettingsActivity.this);
                // Decides from the stored preference, not from the switch's state. Turning
                // WLAN-only off needs a confirmation, while turning it on is applied at once.
                if (prefs.getAutoSyncOnlyWlan()) {
                    // 弹窗确认是否关闭仅 WLAN 同步
                    showDataFlowDialog(R.string.dialog_data_flow_wlan_turn_off_content, new
                            DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Logger.d("Turn only wlan sync switch off");
                                    // Confirming turns off auto sync along with WLAN-only.
                                    disableAutoSync();
                                    wlanSyncSwitch.setChecked(false);
                                    prefs.setAutoSyncOnlyWlan(false);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling puts the switch back to checked and keeps the
                                    // preference true, undoing whatever state the tap left.
                                    wlanSyncSwitch.setChecked(true);
                                    prefs.setAutoSyncOnlyWlan(true);
                                }
                            });
                } else {
                    wlanSyncSwitch.setChecked(true);
                    prefs.setAutoSyncOnlyWlan(true);
                }
            }
        });
        // 3. 触发同步操作 View 及点击事件绑定
        syncNotesLayout = binding.layoutSyncNotes;
        syncNotesLayout.setOnClickListener(this);
        syncNotesText = binding.syncNotes;
        syncLoadingView = binding.syncLoading;
        // 最近一次的同步时间
        lastSyncTime = binding.lastSyncTime;
        lastSyncLabel = binding.lastSyncText;
        // 最上面的 1/2 分隔线根据隐藏状态进行显示隐藏
        firstDivider = binding.syncNotesDivider;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 is the one passed to requestAccountPermission in onClick. Only a
        // successful result refreshes the account display; a failure is only logged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 4) {
                Logger.d("onActivityResult: account name is : " + data.getStringExtra
                        (AccountManager.KEY_ACCOUNT_NAME));
                refreshAccountState();
            }
        } else {
            if (requestCode == 4) {
                Logger.d("onActivityResult: Failed to get accout permission");
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_back:
                // 返回按钮的点击事件
                Logger.d("Back btn clicked");
                finish();
                break;
            case R.id.account_setting:
                // 用户点击了账户设置选项
                Logger.d("Account_setting item clicked");
                // The account page opens only when requestAccountPermission returns false.
                if (!PermissionUtils.requestAccountPermission(this, 4)) {
                    account.showAccountPage(this);
                }
                break;
            case R.id.layout_sync_status:
                // 用户点击同步状态选项
                Logger.d("Sync status item clicked");
                CloudServiceHelper.jumpToCloudService(this);
                break;
            case R.id.layout_sync_notes:
                // 用户点击同步选项
                Logger.d("Sync item clicked");
                // When the permission helper returns true, the click stops here. A grant then
                // comes back through onRequestPermissionsResult with request code 5, which starts
                // the sync.
                if (PermissionUtils.requestPhoneStatePermission(this)) {
                    return;
                }
                startManualSync();
                break;
            case R.id.ai_record:
                // AI 笔记录音设置
                if (AINotesHelper.isAINotesInstalled(this)) {
                    AINotesHelper.startAINotesSetting(this);
                }
                break;
            case R.id.features:
                // 小工具
                ARouter.getInstance().build(ARouterPath.MAIN_FUNCTION).navigation(this);
                break;
        }
    }

    /**
     * 设置界面 onCreate 事件回调触发的处理
     * @param savedInstanceState 保存的界面状态
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("onCreate: ");
        setStatusBarBg(R.color.setting_title_bar_color);
        setNavigationBar(R.color.main_activity_bg);

        // The view model must be set before onResume calls refreshAccountState.
        viewModel = new ViewModelProvider(this).get(SettingsViewModel.class);
        // Paired with unregisterReceiver in onDestroy; the two must stay in matching lifecycle
        // methods.
        registerSyncReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(syncReceiver);
    }

    /**
     * 处理 Activity 的权限状态的回调处理
     * @param requestCode 申请类型的编码
     * @param permissions 具体哪儿个 Android 权限
     * @param grantResults 该权限的状态
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        Logger.d("Received response for permission request.");

        // Code 5 is handled here, and every other code is passed to the superclass.
        if (requestCode != 5) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            // Exactly one granted result resumes the manual sync that the click started; anything
            // else is only logged.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.d("READ_PHONE_STATE permission has now been granted.");
                startManualSync();
            } else {
                Logger.d("READ_PHONE_STATE permission was NOT granted.");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d("onResume: ");
        // Runs on every return, for example after the account page or the cloud service page, so
        // login and sync changes made there show up.
        refreshAccountState();
    }

    /**
     * 判断用户是否已经登录账户
     * @return 用户登陆状况判断
     */
    private boolean isLoggedIn() {
        // Read from the injected IAccount on each call rather than cached, so it always reflects
        // the current login.
        return account.isLogin(this);
    }

    private void showNetworkError() {
        // Used when startManualSync finds no connection; no sync is started.
        Toast.makeText(this, R.string.sync_error_network_not_available, Toast.LENGTH_SHORT).show();
    }
}
