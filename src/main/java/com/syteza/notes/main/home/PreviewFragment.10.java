package com.syteza.notes.main.home;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import com.syteza.notes.analyze.UeAnalyze;
import com.syteza.notes.data.entity.Note;
import com.syteza.notes.main.R;
import com.syteza.notes.main.common.global.ConfigManager;
import com.syteza.notes.main.converter.ConvertSpan2Json;
import com.syteza.notes.main.databinding.FragmentPreviewBinding;
import com.syteza.notes.main.edit.NoteMode;
import com.syteza.notes.main.edit.NoteModeListener;
import com.syteza.notes.main.edit.NoteModeManager;
import com.syteza.notes.main.sdk.EngineImplProxy;
import com.syteza.notes.main.ui.edit.undoredo.CommandExecutor;
import com.syteza.notes.main.ui.edit.voice.VoiceClickListener;
import com.syteza.notes.main.ui.viewmodel.GraffitiViewUtil;
import com.syteza.notes.main.ui.viewmodel.NoteGraffitiHelper;
import com.syteza.notes.main.ui.viewmodel.PreviewViewModel;
import com.syteza.notes.main.ui.viewmodel.VoiceViewModel;
import com.syteza.notes.main.utils.ApplicationContext;
import com.syteza.notes.main.utils.CoroutinesHelper;
import com.syteza.notes.main.utils.DialogManager;
import com.syteza.notes.main.utils.DoublePointClickHelper;
import com.syteza.notes.main.utils.FloatingViewUtils;
import com.syteza.notes.main.utils.KeyboardChangeListener;
import com.syteza.notes.main.utils.Utils;
import com.syteza.notes.main.utils.dragdrop.DragBlockHelper;
import com.syteza.notes.main.widget.NotesEditText;
import com.syteza.notes.main.widget.tuya.SdkCustomView;
import com.syteza.notes.main.widget.widget.NotesListWidgetDeal;
import com.syteza.notes.utils.DeviceUtils;
import com.syteza.notes.utils.Logger;
import com.syteza.notes.utils.PermissionLauncher;
import com.syteza.notes.utils.ScreenUtils;
import java.util.HashMap;
import kotlin.Unit;

import zui.app.ActionDialog;
import zui.app.MessageDialog;

/**
 * Fragment that shows and edits one note. It handles keyboard shortcuts, undo and redo, voice
 * recording, image insertion and idle saving.
 */
public class PreviewFragment extends Hilt_PreviewFragment<FragmentPreviewBinding> implements NoteModeListener,
        View.OnClickListener, NotesEditText.NoteEditImageListener,
        NotesEditText.TextChangeListener,
        View.OnFocusChangeListener,
        VoiceViewModel.StopVoiceInterface,
        GraffitiViewUtil.onCustomViewEmpty, KeyboardChangeListener.KeyboardListener,
        DoublePointClickHelper.DoublePointClickListener {
    private EngineImplProxy engineImplProxy;
    private Context mContext;
    private SdkCustomView mCustomView;
    private NoteGraffitiHelper mNoteGraffitiHelper;
    private Note mNoteInfo;
    public NoteModeManager mNoteModeManager;
    private VoiceClickListener mVoiceClickListener;
    private MainViewModel mainViewModel;
    private PreviewViewModel previewViewModel;
    private VoiceViewModel voiceViewModel;
    private boolean mIsPicOrPhoto;
    private boolean importPic;
    private boolean isBackList;
    private boolean isAiNoteType;
    private boolean syncDeleteFromOther;
    private final PermissionLauncher permissionLauncher;
    public boolean isVoicing;
    private screenLockCreateFinshListener screenLockCreateFinshListener;
    public interface screenLockCreateFinshListener {
        void clickFinsh(boolean needFinsh);
    }

    public interface onCustomViewEmpty {
        void setCustomViewEmpty(boolean isEmpty);
    }

    private Intent intent;

    private MessageDialog mNetWorkDialog;
    public void backMainList() {
        if (isBackFromNewNote()) {
            isBackList = true;
            ((MainActivity) getActivity()).setOriginPos();
        }

        Logger.d( "backMainList...");
        // Voice input is stopped first and the editor, disabled while recording, is re-enabled
        // before the save.
        voiceViewModel.stopVoice(() -> {
            return mVoiceClickListener;
        });
        isVoicing = false;
        DeviceUtils.setIsVoicing(false);
        if (!binding.editContent.isEnabled()) {
            binding.editContent.setEnabled(true);
        }
        hideEditBottomBarFloat();

        FloatingViewUtils.getInstance().unInit();
        dismissPop();
        //判断是否退出编辑页
        if (getForegroundActivity().contains("EditActivity")) {
            // Inside EditActivity, data that is empty or an empty JSON array is not saved. The
            // branch below saves in every case.
            if (mNoteInfo.getData().equals("[]") || mNoteInfo.getData().isEmpty()) {
                Logger.d("saveData -----************--- null");
            } else {
                // When the note was deleted elsewhere, the user is asked before it is written
                // back.
                if (syncDeleteFromOther) {
                    confirmSaveDeletedNote();
                } else {
                    saveData();
                }
            }
            if (screenLockCreateFinshListener != null) {
                screenLockCreateFinshListener.clickFinsh(true);
            }
        } else {
            if (syncDeleteFromOther) {
                confirmSaveDeletedNote();
            } else {
                saveData();
            }
            if (mNoteModeManager != null) {
                mNoteModeManager.setMode(NoteMode.SHOW);
            }
            // Outside EditActivity, leaving the note also returns to SHOW mode and drops full
            // screen.
            mainViewModel.updateIsNoteFUllScreen(false);
            mainViewModel.forceUpdateIsPortraitListState(true);
        }
    }

    private final CommandExecutor mCommandExecutor;


    /**
     * Puts the value into the caller's map and reports the whole map as event ZNO132.
     */
    private void addFailType(HashMap<String,String> addMap,String errorType,String value){
        addMap.put(errorType,value);
        UeAnalyze.getInstance().onAppEvent("ZNO132",addMap);
        Logger.d("notesBigData zno132 addMap: "+addMap);
    }

    public void dispatchTouchEvent(MotionEvent ev) {
        // The voice bar gets the event first. When it consumes the event, the two-finger helper
        // never sees it.
        if (binding.editActivityBottomRecordVoice.getVisibility() == View.VISIBLE) {
            if (binding.editActivityBottomRecordVoice.dispatchVoiceEvent(ev)) {
                Logger.i("event in recordVoice.");
                return;
            }
        }
        //双指来回滑动
        DoublePointClickHelper.getInstance().onTouchEvent(ev);
    }

    /**
     * Hardware keyboard detection, the specific implementation function
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.d( "dispatchKeyEvent  event: " + event);
        //CTRL+Z撤销
        if ( event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_Z && event.isCtrlPressed() && ! event.isAltPressed() ) {
            noteUndo();
            return true;
            //CTRL+ALT+Z 重做
        } else if ( event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_Z && event.isCtrlPressed() && event.isAltPressed() ) {
            noteRedo();
            return true;
        }
        return false;
    }

    private void unDoClickListener() {
        Logger.d("unDoClickListener");
        mCommandExecutor.undoLastCommand();
        // Marked as changed so the next save picks up the undone state. onTextChanged then
        // refreshes the dependent UI.
        binding.editContent.setDataChanged(true);
        binding.editContent.resetDragColorText();
        onTextChanged();
        mNoteGraffitiHelper.refreshOpenedGraffitiViewLocation();
    }

    private void reDoClickListener() {
        Logger.d("reDoClickListener");
        mCommandExecutor.redoLastUndoedCommand();
        binding.editContent.setDataChanged(true);
        onTextChanged();
        // Graffiti spans brought back by redo are reopened before their views are repositioned.
        mNoteGraffitiHelper.openLocalVisibleGraffitiSpan();
        mNoteGraffitiHelper.refreshOpenedGraffitiViewLocation();
    }

    private void appendComma(StringBuffer sb) {
        sb.append( "," );
    }

    public void showNetworkPremissionDialog() {
        if (getActivity() == null) {
            return;
        }
        ConfigManager manager = new ConfigManager(getActivity());
        MessageDialog.Builder builder;
        if (DeviceUtils.isModeNight(ApplicationContext.context)) {
            builder = new MessageDialog.Builder(getActivity(), R.style.Theme_Zui_MessageDialog_Dark);
        } else {
            builder = new MessageDialog.Builder(getActivity());
        }
        builder.setMessageDialogType(0).setCancelable(false).setTitle(R.string.permission_group_1_title_2)
                .setMessage(R.string.permission_group_1_text_1).setPositiveButton(R.string.permissionAgree, (dialog, which) -> {
                    // Storing 2 lets addVoiceRecord start recording later without showing this
                    // dialog again.
                    manager.setCtaDialogShow(2);
                    startVoiceRecord();
                }).setNegativeButton(R.string.permissionDisagree, (dialog, which) -> {

                });
        mNetWorkDialog = builder.show();
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (event.getAction() == 4) {
                    mNetWorkDialog.dismiss();
                }
                return false;
            }
        });
    }

    public void startVoiceRecord() {
        Logger.d( "voiceNote- addMainVoiceRecord... ");
        // Outside the ROW region, recording needs an active connection; otherwise only a toast is
        // shown.
        if (!isConnected(ApplicationContext.context) && !com.syteza.notes.main.utils.DeviceUtils.isRegionRow()) {
            showToastByActivity(R.string.sync_error_network_not_available);
            return;
        }
        isVoicing = true;
        // The callback swaps in the note instance returned by the voice model.
        voiceViewModel.addVoice(requireActivity(), this::getNoteInfo, () -> mVoiceClickListener, binding.editContent, noteINfo -> {
            mNoteInfo = noteINfo;
            return Unit.INSTANCE;
        });
        DeviceUtils.setIsVoicing(true);
        // The editor stays disabled until backMainList or keyBack re-enables it.
        binding.editContent.setEnabled(false);
    }

    public void addVoiceRecord() {
        Logger.d( "voiceNote- addVoiceRecord... ");
        // Order is record-audio permission first, then the network consent dialog, unless the
        // region is ROW or consent was already stored as 2.
        if (getActivity() != null && !PermissionLauncher.Companion.isPermissionsGranted(getActivity(), PermissionLauncher.Companion.getPermissionsRecordAudio())) {
            permissionLauncher.launch(PermissionLauncher.Companion.getPermissionsRecordAudio(), result -> {
                //processResult
                if (result.isGrantedAll()) {
                    ConfigManager configManager = ConfigManager.getInstance(requireActivity());
                    // When no ConfigManager is available, -1 means consent was not given, so the
                    // dialog is shown.
                    int ctaDialogShow = -1;
                    if (configManager != null) {
                        ctaDialogShow = configManager.getCtaDialogShow();
                    }
                    if (com.syteza.notes.main.utils.DeviceUtils.isRegionRow() || ctaDialogShow == 2) {
                        startVoiceRecord();
                    } else {
                        showNetworkPremissionDialog();
                    }
                } else {
                    showToastByActivity(R.string.voice_record_permission_denied);
                }
            });
        } else {
            // With no activity attached, recording starts without the consent check.
            if (getActivity() != null && !com.syteza.notes.main.utils.DeviceUtils.isRegionRow() && ConfigManager.getInstance(getActivity()).getCtaDialogShow() != 2) {
                showNetworkPremissionDialog();
            } else {
                startVoiceRecord();
            }
        }
    }


    /**
     * A null context or a missing connectivity service counts as not connected.
     */
    private boolean isConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return (networkInfo != null && networkInfo.isConnected());
    }

    private NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null || context.getSystemService(Context.CONNECTIVITY_SERVICE) == null) {
            return null;
        }
        return ((ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
    }



    /**
     * 插入图片弹窗
     */
    private void showPicDialog() {
        final String[] showPicItems = {getString(R.string.img_take_pictures),
                getString(R.string.img_select_pictures)};
        // The tag includes this instance's hash code so listeners from different fragment
        // instances do not overwrite each other.
        String index_tag = this.hashCode() + DialogManager.Companion.getDIALOG_TYPE_PICTURE();

        DialogManager.Companion.getInstance().addDialogListener(index_tag,
                new DialogManager.DialogListener() {
                    @Override
                    public void onNegativeClick() {
                        binding.editContent.requestFocus();
                    }

                    @Override
                    public void onCancelListener() {
                        focusEditText(binding.editContent, true);
                    }

                    @Override
                    public void onPositiveClick() {

                    }

                    @Override
                    public void onOptionItemsClick(String[] arrList, ActionDialog actionDialog, int i) {
                        // Images are refused when the counted text is over 20000 characters. The
                        // auto-save limit uses >= instead, so text of exactly 20000 characters can
                        // still take an image but is not auto-saved.
                        if (Utils.replaceBlank(binding.editContent.getText().toString().
                                replaceAll("\ufffc", "").trim()).length() > 20000) {
                            Logger.v("add pic from camera error: 文本过长");
                            Toast.makeText(mContext,
                                    R.string.can_not_add_images,
                                    Toast.LENGTH_SHORT).show();
                            HashMap<String,String> addMap = new HashMap<>();
                            // Reports event ZNO132 with type "2" for this refusal.
                            addFailType(addMap,"type","2");
                            return;
                        }

                        // The chosen item is matched by its label, so the order of showPicItems
                        // does not matter.
                        if (getString(R.string.img_take_pictures).equals(showPicItems[i])) {
                            addImageFromCamera();
                        } else if (getString(R.string.img_select_pictures).equals(showPicItems[i])) {
                            addImageFromPic();
                        }
                        // Set as soon as an option is chosen, even if the permission is then
                        // denied or no app responds.
                        importPic = true;

                        // mIsPicOrPhoto is set only on phones, not pads.
                        if (!ScreenUtils.isPad(mContext)) {
                            mIsPicOrPhoto = true;
                        }
                    }
                });
        DialogManager.Companion.getInstance().
                startActionDialogActivity(getString(R.string.cancel),
                        showPicItems, index_tag, mContext);
    }

    /**
     * keyBack
     */
    public void keyBack() {
        // Unlike backMainList, this always calls saveData, with no empty-data or deleted-elsewhere
        // check.
        voiceViewModel.stopVoice(()->{
            return mVoiceClickListener;
        });
        isVoicing=false;
        DeviceUtils.setIsVoicing(false);
        if (!binding.editContent.isEnabled()) {
            binding.editContent.setEnabled(true);
        }
        saveData();
    }

    private void addImageFromPic() {
        FragmentActivity mActivity = getActivity();
        if (mActivity == null) {
            return;
        }
        if (!PermissionLauncher.Companion.isPermissionsGranted(mActivity, PermissionLauncher.Companion.getPermissionsImage())) {
            permissionLauncher.launch(PermissionLauncher.Companion.getPermissionsImage(), result -> {
                if (result.isGrantedAll()) {
                    doPick();
                } else {
                    showToastByActivity(R.string.pls_open_permission);
                }
            });
        } else {
            doPick();
        }
    }

    private void doPick() {
        try {
            //调用Android系统自带的一个图库
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            if (getActivity() != null) {
                // Started from the activity, so the result with code 2001 is delivered to the
                // activity's onActivityResult, not this fragment's.
                getActivity().startActivityForResult(intent, 2001);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, R.string.no_application_response,
                    Toast.LENGTH_SHORT).show();
            Logger.e("addImageFromPic :: " + e.getMessage());

        }

    }


    private void addImageFromCamera() {
        if (!PermissionLauncher.Companion.isPermissionsGranted(getActivity(),
                PermissionLauncher.Companion.getPermissionsCamera())) {
            permissionLauncher.launch(PermissionLauncher.Companion.getPermissionsCamera(), result -> {
                if (result.isGrantedAll()) {
                    addImageFromCameraIfPrepared();
                } else {
                    //proccessResult
                    if (result.getNotGrantedPermission().equals("no_operation")) {
                        showToastByActivity(R.string.pls_camera_permission);

                    } else if (result.getNotGrantedPermission().equals("android.permission.WRITE_EXTERNAL_STORAGE")
                            || result.getNotGrantedPermission().equals("android.permission.READ_INPUT_STATE")
                    ) {
                        showToastByActivity(R.string.pls_open_permission);
                    } else if (result.getNotGrantedPermission().equals("android.permission.CAMERA")
                    ) {
                        showToastByActivity(R.string.pls_camera_permission);

                    } else {
                        showToastByActivity(R.string.pls_camera_permission);
                    }
                }
            });

        } else {
            addImageFromCameraIfPrepared();
        }
    }

    public void saveDataWhenIdle() {
        // isBackList is set only by backMainList for a new note. It is consumed here once: that
        // pass sends just the widget broadcast and skips the save.
        if (isBackList) {
            isBackList = false;
            NotesListWidgetDeal.sendNotesChangedBroadcast(ApplicationContext.context);
            return;
        }
        if (isAiNoteType) {
            Logger.d("is AiNote Type, not save");
            return;
        }
        Logger.d("saveDataWhenIdle");
        // Auto-save stops once the note's text reaches 20000 characters. The count ignores U+FFFC
        // object replacement characters (the placeholders for embedded spans) and whatever
        // Utils.replaceBlank strips. For example, 19999 characters plus three image placeholders
        // counts as 19999 and is still saved.
        if (Utils.replaceBlank(binding.editContent.getText().toString().replaceAll("\ufffc", "").trim()).length() >= 20000) {
            return;
        }
        CoroutinesHelper.INSTANCE.launch(()->{
            // Checked inside the coroutine because mNoteInfo can be replaced by the voice
            // callback, or still be unset, by the time this block runs.
            if (mNoteInfo == null) {
                return;
            }
            ConvertSpan2Json convert = new ConvertSpan2Json(binding.editContent, binding.noteTitle);
            convert.convert(false);
            Long dataId = mNoteInfo.getId();
            Logger.d("dataId: " + dataId);
            if (convert.containsImage() || convert.containsTodoSpan() || !binding.editContent.getText().toString().trim().isEmpty()) {
                // Editor content is copied into the note only outside SHOW mode and after any
                // block drag has finished. Otherwise the note's current fields are saved
                // unchanged.
                if (mNoteModeManager.getMode() != NoteMode.SHOW && DragBlockHelper.isDragEnd()) {
                    convert.updateNoteInfo(mNoteInfo);
                }
                // A null id means the note has no stored row yet, so it is inserted; otherwise the
                // existing row is updated.
                if (dataId == null) {
                    previewViewModel.saveNote(mNoteInfo);
                } else {
                    previewViewModel.updateNote(mNoteInfo, true);
                }
                if (mNoteModeManager.getMode() == NoteMode.PEN && mCustomView != null
                        && mCustomView.getVisibility() == View.VISIBLE && engineImplProxy != null) {
                    engineImplProxy.setContentChanged(true);
                    engineImplProxy.saveFile(mCustomView);
                }
                //如果是自动保存，则发送广播使得列表项滚动到顶部
                if (mNoteModeManager.getMode() != NoteMode.SHOW) {
                    CoroutinesHelper.INSTANCE.launchUIThread(() -> {
                        mContext.sendBroadcast(new Intent("com.syteza.notes.SCROLL_LIST_TO_HEAD"));
                    });
                }
            }
        });

    }

    public void mainSaveData() {
        mainSaveData(true);
    }


}
