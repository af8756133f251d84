/*
 * Shows the user's notes in a RecyclerView that switches between one-column and two-column
 * staggered layouts, with a multi-select edit mode for deletion, a swipe action that deletes a
 * single note, an optional side preview fragment on two-pane layouts, and a voice-recording popup
 * opened by long-pressing the add button. Notes are read from NoteRepository on the executor2 pool
 * and handed back to the UI thread, where refreshNoteList either feeds the adapter or shows the
 * empty view. Deletions remove database rows, entries in noteList and adapter rows, then pass any
 * image and voice folder paths to NotesService and trigger a sync. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, reloads or rescrolls the list and forwards
 * login status changes. Edit mode and the selected ids survive recreation through the saved
 * instance state.
 */
package com.syteza.notes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import b3.ActivityUtils;
import b3.AppUtils;
import b3.FoldScreenHelper;
import b3.NoteSaveHelper;
import b3.PermissionUtil;
import b3.ReminderTimerHelper;

import c3.OverScrollHelper;

import com.syteza.notes.data.info.NoteInfo;
import com.syteza.notes.edit.voice.VoiceRecordPopup;
import com.syteza.notes.widget.OverScrollLayout;
import com.syteza.notes.widget.SwipeRecyclerView;

import d3.NoteItemDecoration;
import e2.NoteAdapter;
import g3.WidgetHelper;
import i2.NoteRepository;
import p2.CtaPrefs;
import r2.Analytics;
import r2.Logger;
import s2.XlogReporter;
import y2.CloudServiceLauncher;
import y2.SyncController;
import y2.SyncControllerProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

import zui.app.ActionDialog;
import zui.app.MessageDialog;

/**
 * Serves as the click listener for the title-bar icons, select-all, cancel, add button, bottom
 * delete bar and cloud-service view, and as the long-click and touch listener for the add button
 * only.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    private OverScrollLayout recyclerLayout;
    /**
     * Raw list of NoteInfo. It is null until the first background load completes and is replaced
     * as a whole by loadNotes on the UI thread. The adapter receives it through setNotes.
     */
    private ArrayList noteList;
    private NoteAdapter noteAdapter;
    private SwipeRecyclerView notesList;
    private RelativeLayout emptyView;
    private RelativeLayout editBarLayout;
    private ImageView cancelEditView;
    private TextView selectAllView;
    private TextView editTitleView;
    private RelativeLayout titleBarLayout;
    private RelativeLayout titleLayout;
    private ImageView searchMenuView;
    private ImageView switchMenuView;
    private View settingView;
    private ImageView noDataView;
    private AnimationDrawable noDataAnimation;
    private Button addNoteButton;
    private RelativeLayout bottomDeleteLayout;
    private TextView bottomDeleteText;

    /**
     * Time of the first tap in a burst, in elapsedRealtime milliseconds. A value of 0 means no
     * burst is pending.
     */
    private long firstTapTime = 0;
    /**
     * Length of a tap burst in milliseconds. This field is declared before tapResetTimer, so the
     * timer is built with 300 as its length.
     */
    private int doubleTapInterval = 300;
    private int firstTapPosition = 0;
    private int lastTapPosition = 0;
    /**
     * Stays null unless showPreviewFragment ran on a two-pane layout that has a pre_container
     * view. Every use checks for null first.
     */
    private PreviewFragment previewFragment;

    // voice note
    private VoiceRecordPopup voicePopup;
    private TextView voiceReminderView;
    /**
     * Created anew by each showVoiceReminder call that shows the reminder, and cancelled in
     * onDestroy.
     */
    private CountDownTimer voiceReminderTimer = null;

    /**
     * Non-null exactly while the receiver is registered. This lets registerActionReceiver skip a
     * second registration and lets unregisterActionReceiver skip when nothing is registered.
     */
    private ActionReceiver receiver;
    /**
     * Fixed pool of three threads, created in onCreate and stopped with shutdownNow in onDestroy.
     * It runs note loading, background sync and the cloud-service view check.
     */
    private ExecutorService executor2;

    private View cloudServiceJumpView;
    /**
     * Set only while the two-column grid is active, so switchLayoutManager can detach it before
     * installing a new layout manager.
     */
    private RecyclerView.OnScrollListener gridScrollListener;

    /**
     * Returns true when the caller should show the value now, and false when a second call comes
     * within doubleTapInterval of the first. Every call restarts tapResetTimer. Example: a call at
     * 1000 returns true; a call at 1200 (200 ≤ 300) returns false and moves the start to 1200; a
     * call at 1600 (400 > 300) clears the start and returns true.
     */
    private boolean isDoubleTap(int position){
        long tapTime = SystemClock.elapsedRealtime();
        lastTapPosition = position;
        if(firstTapTime == 0){
            firstTapTime = tapTime;
            firstTapPosition = position;
            tapResetTimer.start();
            return true;
        }else{
            tapResetTimer.cancel();
            tapResetTimer.start();
            if ((tapTime - firstTapTime) > doubleTapInterval){
                firstTapTime = 0;
                return true;
            }else {
                firstTapTime = tapTime;
                return false;
            }
        }
    }

    //double tap timer
    private CountDownTimer tapResetTimer = new CountDownTimer(doubleTapInterval, 100) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            firstTapTime = 0;
            if(firstTapPosition != lastTapPosition){
                previewFragment.showNote(lastTapPosition);
            }
        }
    };

    /**
     * Hands the image folder paths to NotesService with action code 2 under the img_folders extra,
     * instead of deleting them on this thread.
     */
    private void deleteImageFolders(ArrayList folders) {
        Intent intent = new Intent(MainActivity.this, NotesService.class);
        intent.putExtra("action_name", 2);
        intent.putStringArrayListExtra("img_folders", folders);
        startService(intent);
    }

    /**
     * Same hand-off as deleteImageFolders, but with action code 3 and the voice_folders extra.
     */
    private void deleteVoiceFolders(ArrayList folders) {
        Intent intent = new Intent(MainActivity.this, NotesService.class);
        intent.putExtra("action_name", 3);
        intent.putStringArrayListExtra("voice_folders", folders);
        startService(intent);
    }

    /**
     * Folder paths are read for each selected id while those notes still exist in the repository.
     * The rows, the in-memory list and the folders are then removed in that order.
     */
    private void deleteSelectedNotes() {
        ArrayList<String> img_folder_list = new ArrayList<String>();
        ArrayList<String> voice_folder_list = new ArrayList<String>();
        for (Integer id : noteAdapter.selectedIds) {
            String folder = NoteRepository.getInstance().getImgFolder(id);
            if (!TextUtils.isEmpty(folder)) {
                img_folder_list.add(folder);
            }
            String voiceFolder = NoteRepository.getInstance().getVoiceFolder(id);
            if(!TextUtils.isEmpty(voiceFolder)){
                voice_folder_list.add(voiceFolder);
            }
            Logger.debug("deleteItems :: delete note - img_folder is : " + folder + ", id is : " + id);
        }
        NoteRepository.getInstance().deleteNotes(noteAdapter.selectedIds);

        // Removal goes through the Iterator, because removing from noteList inside a for-each
        // would throw ConcurrentModificationException.
        Iterator iter = noteList.iterator();
        while(iter.hasNext()){
            NoteInfo noteinfo = (NoteInfo) iter.next();
            if (noteAdapter.selectedIds.contains(noteinfo.id)){
                iter.remove();
            }
        }

        noteAdapter.notifyDataSetChanged();
        // Switches to the empty view when the deletion removed the last note.
        updateEmptyState(noteList == null || noteList.size() == 0);
        Logger.info("deleteItems :: delete " + noteAdapter.selectedIds.size() + " notes successfully");
        Toast.makeText(this, getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
        // Sync is requested after the local delete, so the change it sees already excludes these
        // notes. Folder deletion is queued afterwards and only when there is at least one path.
        SyncControllerProvider.getInstance().getController(this).sync();

        if(img_folder_list.size() > 0){
            deleteImageFolders(img_folder_list);
        }
        if(voice_folder_list.size() > 0){
            deleteVoiceFolders(voice_folder_list);
        }
    }

    /**
     * Only queues the work. Obtaining the controller and syncing both happen on executor2.
     */
    private void startSync() {
        Logger.debug("initSync ");
        executor2.execute(this::syncInBackground);
    }

    /**
     * First sends the xlog report if AppUtils judges it due from the stored last_xlog_time (0 when
     * never stored). It then counts the notes whose content holds an element of type 3 and tracks
     * that count. Example: 5 notes, 2 of them matching, sends 2. Nothing is counted before the
     * first load, while noteList is null.
     */
    private void reportVoiceNoteStats(){
        boolean xLog = AppUtils.isXlogDue(
                AppUtils.getPreferences().getLong("last_xlog_time", 0));
        if(xLog){
            Logger.debug("doXlog");
            XlogReporter.getInstance().report();
        }

        if(noteList != null){
            int totalNum = 0;
            for (int i = 0; i < noteList.size(); i++) {
                NoteInfo note = (NoteInfo) noteList.get(i);
                boolean b_1 = hasVoiceNote(note.content);
                if (b_1){
                    totalNum++;
                }
            }

            Analytics.trackValue("NOTE", "note_voicnote_count","note_voicnote_count", totalNum);
        }
    }

    /**
     * The note id travels under the "_id" extra.
     */
    private void openEditor(int id) {
        Intent intent = new Intent(MainActivity.this, EditActivity.class);
        intent.putExtra("_id",  id);
        startActivity(intent);
    }

    /**
     * Unless the stored CtaPrefs state is 2, shows a non-cancelable consent dialog instead of
     * settings. Agree stores 2 and opens settings through onAgreePermission, so later taps go
     * straight to settings. Disagree does nothing.
     */
    private void openSettingsOrPermissionDialog(){
        CtaPrefs preferences = new CtaPrefs(this);
        if(preferences.getState() != 2){

            MessageDialog.Builder builder = new MessageDialog.Builder(this).setMessageDialogType(0)
                    .setCancelable(false)
                    .setTitle(R.string.permission_group_1_title_2)
                    .setMessage(R.string.permission_group_1_text_2)
                    .setPositiveButton(R.string.permissionAgree, (dialog, whichButton) -> onAgreePermission(preferences, dialog, whichButton))
                    .setNegativeButton(R.string.permissionDisagree, (dialog, whichButton) -> ignoreDialogClick(dialog, whichButton));

            builder.setOnKeyListener(MainActivity::isBackKeyEvent);

            builder.show();
        }else {
            startActivity(new Intent(MainActivity.this, SettingActivity.class));
        }
    }

    /**
     * Handler for the disagree button. It takes no action, so the consent state stays unchanged.
     */
    private static void ignoreDialogClick(DialogInterface dialog, int whichButton) {
    }

    /**
     * Returning true for the back key consumes it in the dialog's key listener. Together with
     * setCancelable(false), back cannot close the consent dialog.
     */
    private static boolean isBackKeyEvent(DialogInterface dialog, int keyCode,
                                   KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    private void bindCloudServiceJump() {
        cloudServiceJumpView = findViewById(R.id.cloud_service_jump);
        cloudServiceJumpView.setOnClickListener(this);
    }

    /**
     * Runs only on a two-pane layout whose view tree contains pre_container. Each call builds a
     * new PreviewFragment and replaces the previewFragment reference. refreshNoteList and
     * updatePreviewFragment call it again when the list becomes empty.
     */
    private void showPreviewFragment(){
        if(!ActivityUtils.isTwoPaneLayout(this)){
            return;
        }

        if(findViewById(R.id.pre_container) == null){
            return;
        }

        FragmentTransaction fragmentManager = getSupportFragmentManager() .o();
        previewFragment =  new PreviewFragment();
        fragmentManager.m(R.id.pre_container, previewFragment, "");
        fragmentManager.g();

        OverScrollHelper.apply(this, recyclerLayout);

        // A note dropped onto the preview pane is saved and the list reloaded through onDropNote.
        previewFragment.setOnDropFinishListener(note -> onDropNote(note));
    }


    /**
     * Treats the content as a JSON array of objects and returns true at the first element whose
     * type field is 3. Malformed JSON, a non-object element or a missing type field throws
     * JSONException, which is printed and yields false.
     */
    private boolean hasVoiceNote(String note) {
        try {
            JSONArray array = new JSONArray(note);
            for (int i = 0; i < array.length(); i++) {
                int i_1 = array.getJSONObject(i).getInt("type");
                if (i_1 == 3){
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * If the window manager or default display is missing, it returns before attaching anything,
     * and the title then never resizes. The metrics captured here supply the density used to turn
     * the title dimension from pixels into units for setTextSize.
     */
    private void initTitleScroll(){
        TextView title = (TextView) findViewById(R.id.tv_main_title);
        final boolean isPad = ActivityUtils.isPadDevice(this);

        final WindowManager windowManager = getWindowManager();
        if (windowManager == null){
            Logger.error("windowManager is null");
            return;
        }
        Display display = windowManager.getDefaultDisplay();
        if (display == null){
            Logger.error("defaultDisplay is null");
            return;
        }
        final DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);


        if (notesList != null) {
            notesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    float textSize = AppUtils.getAppContext().getResources().getDimensionPixelSize(R.dimen.tv_first_title_text_size) / (metrics.density);
                    // The shrinking branch runs unless the device is both foldable and a pad. On a
                    // foldable pad only the unscaled size is applied and the bar height is left
                    // untouched.
                    if ((!ActivityUtils.isFoldable() || !isPad)) {
                        textSize -= 8;
                        float titleBar = getResources().getDimension(R.dimen.title_bar_height);

                        int offset = notesList.computeVerticalScrollOffset();
                        // Example: a 50 px offset gives ratio 0.5, so the text becomes base − 8 +
                        // 4 = base − 4 and the bar becomes title_bar_height + 8. Past 100 px the
                        // text stays at base − 8 and the bar at title_bar_height.
                        float ratio = ((float) offset) / 100;
                        // shrink the title and the title bar while the list scrolls its first 100px
                        if (ratio <= 1) {
                            textSize += (8 - 8 * ratio);
                            titleBar += (16 - ratio * 16);
                        } else if (ratio > 1) {
                            titleBar = getResources().getDimension(R.dimen.title_bar_height);
                        }

                        title.setTextSize(textSize);
                        ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
                        params.height = (int)titleBar;
                        titleLayout.setLayoutParams(params);
                    } else {
                        title.setTextSize(textSize);
                    }
                }
            });
        }
    }

    /**
     * True only on a two-pane layout that is on a tablet, on a large screen, or on a foldable that
     * is not in multi-window mode. On a true result a tapped note is previewed in place rather
     * than opened in EditActivity.
     */
    private boolean isPadLayout(){
        if(ActivityUtils.isTablet() &&
                ActivityUtils.isTwoPaneLayout(this)){
            return true;
        }else if(ActivityUtils.isFoldable() &&
                ActivityUtils.isTwoPaneLayout(this) &&
                !isInMultiWindowMode()){
            return true;
        }else if(ActivityUtils.isLargeScreen() &&
                ActivityUtils.isTwoPaneLayout(this)){
            return true;
        }

        return false;
    }

    /**
     * D-pad navigation, active only on two-pane layouts that have a preview. The adapter moves its
     * selection and returns the new index; a negative index switches to the empty state. Rapid
     * presses are collapsed by isDoubleTap, so the preview follows only the first press and the
     * position where tapResetTimer expires.
     */
    private void scrollSelection(boolean toPre) {
        if(!ActivityUtils.isTwoPaneLayout(this)){
            return;
        }

        if(previewFragment != null){
            int index = (toPre ? noteAdapter.selectPrevious() : noteAdapter.selectNext());
            if (index >= 0) {
                if(isDoubleTap(index)){
                    previewFragment.showNote(index);
                }

                int position = noteAdapter.getSelectedPosition();

                // The cast assumes switchLayoutManager installed a StaggeredGridLayoutManager,
                // which both of its branches do. The null check covers the time before any manager
                // is set.
                StaggeredGridLayoutManager layoutManager  = ((StaggeredGridLayoutManager) notesList.getLayoutManager());
                if(layoutManager != null){
                    int first[] = layoutManager.h2(null);
                    int end[] = layoutManager.e2(null);
                    int firstPosition = first[0];
                    int endPosition = end[0];
                    if(position <= endPosition || position >= firstPosition) {
                        notesList.i1(position);
                    }
                }

                noteAdapter.notifyDataSetChanged();
            } else {
                updateEmptyState(true);
            }
        }
    }

    /**
     * Runs on the UI thread after a background load, by which time the activity may have been
     * destroyed. updateEmptyState returns its argument, so the first branch is the non-empty case.
     * A null list takes the empty branch but does not rebuild the preview.
     */
    private void refreshNoteList() {
        if (isDestroyed()){
            Logger.warn("activity is Destroyed");
            return;
        }

        if (!updateEmptyState(noteList == null || noteList.size() == 0)) {
            noteAdapter.setNotes(noteList);
            if (noteAdapter.isEditMode()) {
                updateEditTitle(countSelected());
            }

            noteAdapter.notifyDataSetChanged();
            updatePreviewFragment();
        }else{
            if (noteList != null && noteList.size() == 0){
                showPreviewFragment();
            }
        }
    }

    /**
     * The repository query runs on an executor2 thread. The assignment to noteList and the refresh
     * are posted to the UI thread, so the list and adapter change only there.
     */
    private void loadNotes() {
        final ArrayList notes = NoteRepository.getInstance().getAllNotes();
        runOnUiThread(() -> {
            noteList = notes;
            refreshNoteList();
        });
    }

    /**
     * Account attachment and controller binding are skipped once the activity is destroyed,
     * because the post from syncInBackground can arrive after onDestroy.
     */
    private void finishSync(SyncControllerProvider provider, SyncController controller) {
        if (!isDestroyed()){
            provider.getAccountHelper().attach(this);
            controller.bind(this, true);
        }else{
            Logger.warn("activity is Destroyed");
        }
    }

    /**
     * Binding is posted to the UI thread and sync() starts on this worker without waiting, so
     * binding may happen before or after the sync begins.
     */
    private void syncInBackground() {
        SyncControllerProvider provider = SyncControllerProvider.getInstance();
        SyncController controller = provider.getController(this);
        runOnUiThread(() -> finishSync(provider, controller));
        controller.sync();
    }

    /**
     * State 2 is stored before anything else, so the dialog is not offered again. Sync settings,
     * the account helper and the controller are then initialised in that order before settings
     * opens.
     */
    private void onAgreePermission(CtaPrefs preferences, DialogInterface dialog, int whichButton) {
        //go to setting if confirmed
        preferences.setState(2);
        SyncControllerProvider provider = SyncControllerProvider.getInstance();
        provider.getSyncSettings().init(getApplicationContext());
        SyncController controller = provider.getController(this);
        provider.getAccountHelper().init(this);
        controller.init();
        startActivity(new Intent(MainActivity.this, SettingActivity.class));
    }

    /**
     * Sends the voice-note statistics as soon as consent is accepted, without waiting for the next
     * onResume.
     */
    @Override
    protected void acceptCta(CtaPrefs prefs) {
        super.acceptCta(prefs);
        reportVoiceNoteStats();
    }

    /**
     * Saves the dropped note at the preview's drop target and position. Only on success does it
     * reload the list asynchronously and call i1 with 0 on a list that has child views, as the
     * SCROLL_LIST_TO_HEAD broadcast also does.
     */
    private void onDropNote(NoteInfo note) {
        Logger.debug("on drop finished");
        if(NoteSaveHelper.saveDroppedNote(MainActivity.this,
                previewFragment.getDropTarget(), previewFragment.getDropPosition(),
                note, false, true)){
            Logger.debug("saved data");
            reloadNotes();
            if(notesList != null &&
                    notesList.getChildCount() > 0){
                notesList.i1(0);
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initView() {
        titleBarLayout = (RelativeLayout) findViewById(R.id.title_bar_layout);
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        settingView = findViewById(R.id.imv_setting);
        searchMenuView = (ImageView) findViewById(R.id.iv_search_menu);
        switchMenuView = (ImageView) findViewById(R.id.iv_switch_menu);
        settingView.setOnClickListener(this);
        searchMenuView.setOnClickListener(this);
        switchMenuView.setOnClickListener(this);

        editBarLayout = (RelativeLayout) findViewById(R.id.edit_bar_layout);
        editTitleView = (TextView) findViewById(R.id.tv_edit_title);
        selectAllView = (TextView) findViewById(R.id.tv_select_all);
        cancelEditView = (ImageView) findViewById(R.id.iv_cancel_edit);
        voiceReminderView = (TextView) findViewById(R.id.tv_voice_reminder);
        selectAllView.setOnClickListener(this);
        cancelEditView.setOnClickListener(this);

        recyclerLayout = (OverScrollLayout) findViewById(R.id.recycler_layout);
        notesList = findViewById(R.id.notes_list);
        emptyView = (RelativeLayout) findViewById(R.id.main_empty_view);
        noDataView = (ImageView) findViewById(R.id.iv_activity_main_no_data);
        // The no_note drawable is set as the background and then cast to AnimationDrawable.
        // updateEmptyState starts the animation and onPause stops it.
        noDataView.setBackgroundResource(R.drawable.no_note);
        noDataAnimation = (AnimationDrawable) noDataView.getBackground();
        addNoteButton = (Button) findViewById(R.id.btn_add_note);
        addNoteButton.setOnClickListener(this);
        // The add button takes touches, clicks and long clicks. onTouch forwards every touch to
        // the voice popup, while a long click opens that popup.
        addNoteButton.setOnTouchListener(this);
        addNoteButton.setOnLongClickListener(this);

        bottomDeleteLayout = (RelativeLayout) findViewById(R.id.rl_bottom_delete);
        bottomDeleteText = (TextView) findViewById(R.id.tv_bottom_delete);
        bottomDeleteLayout.setOnClickListener(this);

        // The popup content is inflated without a parent. VoiceRecordPopup owns it from here.
        View popupBottomView = View.inflate(this,R.layout.layout_popupwindow_bottom_voice, null);
        voicePopup  = new VoiceRecordPopup(popupBottomView, this);

        // Needs notesList and titleLayout, which are looked up above.
        initTitleScroll();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug("onCreate :: ");
        super.onCreate(savedInstanceState);

        ActivityUtils.applyScreenOrientation(this);

        setLightNavigationBar(true);
        applyStatusBarColor(R.color.title_bar_background);
        applyNavigationBarColor(R.color.navigationbar_color);

        // Must exist before onResume, which queues loads and the cloud-service check on it.
        executor2 = Executors.newFixedThreadPool(3);

        // noteList is still null here. The adapter receives real data later through setNotes in
        // refreshNoteList.
        noteAdapter = new NoteAdapter(this, noteList);
        // The stored layout choice defaults to the one-column layout. toggleLayoutManager writes
        // this preference.
        String layout = AppUtils.getPrefString("recycler_view_layout_manager", "linear_layout_manager");
        switchLayoutManager(layout);
        notesList.setAdapter(noteAdapter);
        notesList.setItemAnimator(null);
        notesList.g(new NoteItemDecoration(this, 1));
        noteAdapter.setOnItemClickListener(new NoteAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position >= noteAdapter.getItemCount()) {
                    return;
                }
                int id = noteAdapter.getNoteId(position);
                if (!noteAdapter.isEditMode()) {
                    if(isPadLayout()){
                        noteAdapter.setSelectedPosition(position);
                        scrollToNote(id);
                    }else {
                        openEditor(id);
                    }
                } else {
                    if (id > 0) {
                        // The explicit Integer.valueOf makes remove take the id as an element, not
                        // as an index, should selectedIds be a List.
                        if (noteAdapter.selectedIds.contains(Integer.valueOf(id))) {
                            noteAdapter.selectedIds.remove(Integer.valueOf(id));
                        } else {
                            noteAdapter.selectedIds.add(Integer.valueOf(id));
                        }
                        updateEditTitle(countSelected());
                    }
                }
            }
        });
        noteAdapter.setOnItemLongClickListener(new NoteAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(int position) {
                if (position >= noteAdapter.getItemCount()) {
                    return true;
                }
                int id = noteAdapter.getNoteId(position);
                if (!noteAdapter.isEditMode()) {
                    setEditMode(true);
                    noteAdapter.selectedIds.add(Integer.valueOf(id));
                    updateEditTitle(countSelected());
                }
                return true;
            }
        });
        noteAdapter.setOnItemSlideClickListener(new NoteAdapter.OnItemSlideClickListener() {
            @Override
            public void onItemSlideClick(int position) {
                if (noteList == null || noteList.size() == 0) {
                    return;
                }

                int id = noteAdapter.getNoteId(position);
                String img_folder = NoteRepository.getInstance().getImgFolder(id);
                String voice_folder = NoteRepository.getInstance().getVoiceFolder(id);

                if(!TextUtils.isEmpty(img_folder)){
                    ArrayList<String> img_folder_list = new ArrayList<String>(1);
                    img_folder_list.add(img_folder);
                    deleteImageFolders(img_folder_list);
                }
                if(!TextUtils.isEmpty(voice_folder)){
                    ArrayList<String> voice_folder_list = new ArrayList<String>(1);
                    voice_folder_list.add(voice_folder);
                    deleteVoiceFolders(voice_folder_list);
                }
                Logger.debug("OnRemoveListener-onRemoveItem :: delete note - img_folder is : " + img_folder + ", id is : " + id);
                NoteRepository.getInstance().deleteNote(id);
                noteList.remove(position);
                noteAdapter.setNotes(noteList);
                noteAdapter.j(position);

                WidgetHelper.updateWidgets(MainActivity.this);
                updatePreviewFragment();
                updateEmptyState(noteList == null || noteList.size() == 0);
                SyncControllerProvider.getInstance().getController(MainActivity.this).sync();
                Analytics.trackEvent("NOTE", "del_left");
            }
        });
        // In multi-window mode the add button is made visible at creation. The one-argument
        // onMultiWindowModeChanged hides it again when leaving multi-window on a two-pane layout.
        if(isInMultiWindowMode()){
            addNoteButton.setVisibility(View.VISIBLE);
        }

        showCtaPromptIfNeeded();
        registerActionReceiver();
        bindCloudServiceJump();

        // The preview is attached before showVoiceReminder, which reads the add button's
        // visibility as set above.
        showPreviewFragment();
        showVoiceReminder(true);
    }

    /**
     * Cancels the reminder timer, interrupts running executor2 tasks, drops queued ones and
     * unregisters the receiver, so no later load or broadcast reaches this instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug("onDestroy");
        if (voiceReminderTimer != null) {
            voiceReminderTimer.cancel();
        }
        if(executor2 != null){
            executor2.shutdownNow();
        }
        unregisterActionReceiver();
    }

    /**
     * Back first leaves edit mode, which also clears the selection. Only a back press outside edit
     * mode reaches the default handling.
     */
    @Override
    public void onBackPressed() {
        if (noteAdapter.isEditMode()) {
            setEditMode(false);
            return;
        }
        super.onBackPressed();
    }

    /**
     * D-pad down and up are always consumed, even when scrollSelection returns early on a
     * single-pane layout. Every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_DPAD_DOWN:{
                scrollSelection(false);
            }
            return true;
            case KeyEvent.KEYCODE_DPAD_UP:{
                scrollSelection(true);
            }
            return true;
            default:{
            }
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts at construction time, so clicks in the first 400 ms are also ignored. Example: clicks
     * at 1000, 1300 and 1500 ms accept the first, drop the second, and accept the third, because
     * 1500 − 1000 = 500. A dropped click does not move this time.
     */
    private long lastClickTime = SystemClock.elapsedRealtime();

    @Override
    public void onClick(View view) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 400) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        int id = view.getId();
        if (id == R.id.imv_setting) {
            if (noteAdapter.isEditMode()) {
                setEditMode(false);
            }

            openSettingsOrPermissionDialog();
        } else if (id == R.id.iv_search_menu) {
            startActivity(new Intent(MainActivity.this, SearchActivity.class));
            this.overridePendingTransition(R.anim.search_push_in, R.anim.fake_anim);
        } else if (id == R.id.iv_switch_menu) {
            toggleLayoutManager();
        } else if (id == R.id.tv_select_all) {
            // Acts as a toggle: when every item is already selected it clears the selection,
            // otherwise it selects all.
            if (countSelected() == noteAdapter.getItemCount()) {
                clearSelection();
            } else {
                selectAllNotes();
            }
            updateEditTitle(countSelected());
        } else if (id == R.id.iv_cancel_edit) {
            setEditMode(false);
        } else if (id == R.id.btn_add_note) {
            Intent intent = new Intent(MainActivity.this, EditActivity.class);
            startActivity(intent);
            this.overridePendingTransition(R.anim.activity_push_in, R.anim.fake_anim);
        } else if (id == R.id.rl_bottom_delete) {
            confirmDelete();
        } else if(id == R.id.cloud_service_jump){
            CloudServiceLauncher.launch(getApplicationContext());
        }
    }

    /**
     * The two-argument variant only adjusts the empty view's top margin for the new mode.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        updateEmptyLayoutMargin(isInMultiWindowMode);
    }

    /**
     * A popup left open, or a running empty-state animation, is stopped whenever the activity
     * leaves the foreground.
     */
    @Override
    protected void onPause() {
        Logger.debug("onPause :: ");
        if (voicePopup.isShowing()) {
            voicePopup.dismissPopup();
        }
        if (noDataAnimation != null) {
            noDataAnimation.stop();
        }
        super.onPause();
    }

    /**
     * Code 5 requires exactly one result, and it must be granted, before initSync runs. Code 9 is
     * the record-audio request made in onLongClick, and a denial there shows a toast. Other codes
     * go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.debug("Received response for permission request.");
        switch (requestCode) {
            case 5: {
                // Check if the only required permission has been granted.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Logger.debug("READ_PHONE_STATE permission has now been granted.");
                    initSync();
                } else {
                    Logger.debug("READ_PHONE_STATE permission was NOT granted.");
                }
                break;
            }
            case 9: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    AppUtils.showToast(this, getString(R.string.voice_record_permission_denied));
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * setEditMode runs before the ids are restored, because leaving edit mode clears the selection
     * while entering keeps it. The saved ids replace whatever selection exists.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger.info("onRestoreInstanceState");
        boolean isEditModeOn = savedInstanceState.getBoolean("edit_mode");
        setEditMode(isEditModeOn);
        if (isEditModeOn) {
            ArrayList<Integer> selectedList = savedInstanceState.getIntegerArrayList("selected_list_items");
            if (selectedList != null) {
                noteAdapter.selectedIds.clear();
                noteAdapter.selectedIds.addAll(selectedList);
            }
            noteAdapter.notifyDataSetChanged();
            updateEditTitle(countSelected());
        }
    }

    /**
     * Sync and statistics run only after consent. The list reloads on every resume, so edits made
     * in other activities appear on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.info("onResume");


        if (CtaPrefs.getInstance(this).isAccepted()){
            startSync();
            reportVoiceNoteStats();
        }


        reloadNotes();
        updateEmptyLayoutMargin(isInMultiWindowMode());

        if (ActivityUtils.isFoldable()) {
            FoldScreenHelper.INSTANCE.update(this);
        }

        // The account and sync check runs on executor2, and updateCloudServiceJump posts the
        // visibility change back to the UI thread.
        executor2.execute(this::updateCloudServiceJump);
        OverScrollHelper.apply(this, recyclerLayout);
    }

    /**
     * selectedIds is copied into an ArrayList<Integer> because that is the type
     * putIntegerArrayList stores. The list is written only when edit mode is on, matching what
     * onRestoreInstanceState reads.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        boolean isEditModeOn = noteAdapter.isEditMode();
        outState.putBoolean("edit_mode", isEditModeOn);
        if (isEditModeOn) {
            ArrayList<Integer> selectedList;
            selectedList = new ArrayList<Integer>(noteAdapter.selectedIds);
            outState.putIntegerArrayList("selected_list_items", selectedList);
        }
    }

    /**
     * Leaving multi-window on a two-pane layout hides the add button, matching setEditMode, which
     * always hides it in two-pane mode.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isMultiWindowEnabled) {
        super.onMultiWindowModeChanged(isMultiWindowEnabled);
        if (!isMultiWindowEnabled && ActivityUtils.isTwoPaneLayout(this)) {
            if (addNoteButton != null) {
                addNoteButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each call queues a separate load on executor2.
     */
    private void reloadNotes() {
        executor2.execute(this::loadNotes);
    }

    private void clearSelection() {
        noteAdapter.selectedIds.clear();
    }

    /**
     * Rebuilds the selection from the adapter's ids position by position, so it matches exactly
     * what the adapter currently holds.
     */
    private void selectAllNotes() {
        noteAdapter.selectedIds.clear();
        int size = noteAdapter.getItemCount();
        for (int i = 0; i < size; i++) {
            noteAdapter.selectedIds.add(Integer.valueOf(noteAdapter.getNoteId(i)));
        }
    }

    /**
     * The previous grid listener is detached first, so switching back and forth never stacks
     * listeners. The linear look is a one-span staggered grid and any other type string gives two
     * spans. The icon shows the layout a tap will switch to.
     */
    private void switchLayoutManager(String type) {
        final StaggeredGridLayoutManager layoutManager;
        if (gridScrollListener != null) {
            notesList.removeOnScrollListener(gridScrollListener);
            gridScrollListener = null;
        }
        if (type.equals("linear_layout_manager")) {
            switchMenuView.setImageResource(R.drawable.list_staggered_icon);
            noteAdapter.setLinearLayout(true);
            layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            layoutManager.H2(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
            notesList.setLayoutManager(layoutManager);

        } else {
            switchMenuView.setImageResource(R.drawable.list_linear_icon);
            noteAdapter.setLinearLayout(false);
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            layoutManager.H2(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
            notesList.setLayoutManager(layoutManager);
            gridScrollListener = new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Z1 fills this two-slot array, one slot per span. When scrolling goes idle
                    // and either slot holds 1, t2 is called on the layout manager.
                    int[] first = new int[2];
                    layoutManager.Z1(first);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (first[0] == 1 || first[1] == 1) {
                            layoutManager.t2();
                        }
                    }
                }
            };
            notesList.addOnScrollListener(gridScrollListener);
        }
    }

    /**
     * Zero or one selected note gets the singular message. More than one gets the plural message
     * formatted with the count. Cancel has no listener.
     */
    private void confirmDelete() {
        int size = noteAdapter.selectedIds.size();
        String message = getResources().getString(R.string.confirm_delete_file);
        if (size > 1) {
            message = getResources().getString(R.string.confirm_delete_items, size);
        }

        new ActionDialog.Builder(this)
                .setMessageTitle(message)
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.delete), (dialog, which) -> onDeleteConfirmed(dialog, which))
                .show();
    }

    /**
     * Order matters: deleteSelectedNotes reads selectedIds, and setEditMode(false) clears them, so
     * leaving edit mode first would delete nothing.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        deleteSelectedNotes();
        updatePreviewFragment();
        Analytics.trackEvent("NOTE", "del_edit");
        setEditMode(false);
        WidgetHelper.updateWidgets(this);
    }

    private int countSelected() {
        return noteAdapter.selectedIds.size();
    }

    /**
     * Example: 3 selected shows strSelected + "3" + strItems, and 1 uses strItem. With 0 the
     * delete bar is disabled and the title becomes choose_item. The select-all label flips to
     * deselect whenever the count equals the item count, including 0 of 0. The adapter is
     * refreshed so row checkmarks redraw.
     */
    private void updateEditTitle(int selected) {
        String strSelected = getResources().getString(R.string.selected);
        String strItem = getResources().getString(R.string.item);
        String strItems = getResources().getString(R.string.items);

        editTitleView.setText(strSelected + selected + strItems);
        if(selected == 1){
            editTitleView.setText(strSelected + selected + strItem);
        }
        if (selected > 0) {
            bottomDeleteLayout.setClickable(true);
            bottomDeleteText.setTextColor(getResources().getColor(R.color.tv_bottom_delete_text_color));
        } else {
            bottomDeleteLayout.setClickable(false);
            bottomDeleteText.setTextColor(getResources().getColor(R.color.tv_bottom_delete_text_color_disable));
            editTitleView.setText(getResources().getString(R.string.choose_item));
        }
        if (selected == noteAdapter.getItemCount()) {
            selectAllView.setText(getResources().getString(R.string.deselect));
        } else {
            selectAllView.setText(getResources().getString(R.string.select_all));
        }
        noteAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the list, layout switch and search for an empty list and shows the empty view, then
     * returns its argument so callers can branch on it. The animation is only started here, never
     * stopped.
     */
    private boolean updateEmptyState(boolean empty) {
        recyclerLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
        notesList.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        switchMenuView.setVisibility(empty ? View.GONE : View.VISIBLE);
        searchMenuView.setEnabled(!empty);

        if (previewFragment != null){
            previewFragment.setEmpty(empty);
        }

        if (noDataAnimation != null && empty) {
            noDataAnimation.start();
        }

        return empty;
    }

    /**
     * Once the flag preference is set to anything other than show_voice_reminder, as onLongClick
     * does, the reminder stays hidden for good. Otherwise it shows only when requested, with the
     * add button visible and edit mode off, and starts a fresh timer from ReminderTimerHelper.
     */
    private void showVoiceReminder(boolean to) {
        String r = AppUtils.getPrefString("show_voice_reminder_flag", "show_voice_reminder");
        String flag = r;
        if (!flag.equals("show_voice_reminder")) {

            voiceReminderView.setVisibility(View.GONE);
            return;
        }

        boolean toShow = to && addNoteButton.getVisibility() == View.VISIBLE && !noteAdapter.isEditMode();
        if (toShow) {
            voiceReminderView.setVisibility(View.VISIBLE);
            voiceReminderTimer = ReminderTimerHelper.createReminderTimer(voiceReminderView);
            voiceReminderTimer.start();
        } else {
            voiceReminderView.setVisibility(View.GONE);
        }
    }

    /**
     * On two-pane layouts the add button is hidden in both modes. The title area becomes INVISIBLE
     * rather than GONE, so it keeps its space. Leaving edit mode clears the selection and lets the
     * voice reminder show again.
     */
    private void setEditMode(boolean isEditMode) {
        recyclerLayout.setCanOverScroll(!isEditMode);
        editBarLayout.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        titleBarLayout.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
        titleLayout.setVisibility(isEditMode ? View.INVISIBLE : View.VISIBLE);
        if(!ActivityUtils.isTwoPaneLayout(this)){
            addNoteButton.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
        }else{
            addNoteButton.setVisibility(View.GONE);
        }
        noteAdapter.setEditMode(isEditMode);
        if (isEditMode) {
            showVoiceReminder(false);
        } else {
            noteAdapter.selectedIds.clear();
            showVoiceReminder(true);
        }
        bottomDeleteLayout.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
    }

    /**
     * The new choice is saved before it is applied. isLinearLayout reflects what
     * switchLayoutManager last set on the adapter.
     */
    private void toggleLayoutManager() {
        if(noteAdapter != null){
            if (noteAdapter.isLinearLayout) {
                AppUtils.putPrefString("recycler_view_layout_manager", "staggered_grid_layout_manager");
                switchLayoutManager("staggered_grid_layout_manager");
            } else {
                AppUtils.putPrefString("recycler_view_layout_manager", "linear_layout_manager");
                switchLayoutManager("linear_layout_manager");
            }
        }
    }

    /**
     * Inner class, so it reads and updates this activity's list and views. Registered without a
     * handler, it runs on the main thread.
     */
    private class ActionReceiver extends BroadcastReceiver {

        public ActionReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch(action){
                case Intent.ACTION_TIME_CHANGED:
                    if (noteAdapter != null){
                        noteAdapter.notifyDataSetChanged();
                    }
                    break;
                // The login status is forwarded to the account helper only after consent has been
                // accepted.
                case "com.lenovo.lsf.action.LENOVOUSER_STATUS":
                    String status = intent.getStringExtra("status");
                    Logger.debug(String.format("Login changed - status is %s", status));
                    if(CtaPrefs.getInstance(context).isAccepted()){
                        SyncControllerProvider.getInstance().getAccountHelper().onLoginStatusChanged(context, status);
                    }
                    break;
                case "com.syteza.notes.SYNC_DELETE_NOTE":
                case "com.syteza.notes.UPDATE_LIST":
                    reloadNotes();
                    break;
                case "com.syteza.notes.AUTO_SYNC_STATUS_CHAGNED":
                    // Called on the main thread here; its runOnUiThread posts then run the
                    // visibility change at once.
                    updateCloudServiceJump();
                    break;
                case "com.syteza.notes.SCROLL_LIST_TO_HEAD": {
                    if (notesList != null && notesList.getChildCount() > 0) {
                        notesList.i1(0);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Guarded by receiver, so repeated calls register only once. unregisterActionReceiver nulls
     * the field, which allows a fresh registration afterwards.
     */
    private void registerActionReceiver() {
        if (receiver != null) {
            return;
        }

        receiver = new ActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction("com.syteza.notes.SCROLL_LIST_TO_HEAD");
        intentFilter.addAction("com.syteza.notes.UPDATE_LIST");
        intentFilter.addAction("com.lenovo.lsf.action.LENOVOUSER_STATUS");
        intentFilter.addAction("com.syteza.notes.SYNC_DELETE_NOTE");
        intentFilter.addAction("com.syteza.notes.AUTO_SYNC_STATUS_CHAGNED");
        registerReceiver(receiver, intentFilter);
    }

    private void unregisterActionReceiver() {
        if (receiver != null) {
            MainActivity.this.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * The reminder is turned off permanently before any check. Without RECORD_AUDIO it requests
     * the permission with code 9 and stops, so the user must long-press again after granting.
     * Otherwise it opens the popup with a full-screen touch area. It always returns true,
     * consuming the long press.
     */
    @Override
    public boolean onLongClick(View v) {
        AppUtils.putPrefString("show_voice_reminder_flag", "no_show_voice_reminder");
        voiceReminderView.setVisibility(View.GONE);
        if (!PermissionUtil.hasPermission(this, "android.permission.RECORD_AUDIO")) {
            PermissionUtil.requestRecordAudioPermission(this, 9);
            return true;
        }

        if(!voicePopup.isShowing()){
            voicePopup.setTouchArea(0,0, AppUtils.getScreenWidth(this), AppUtils.getScreenHeight(this));
            Analytics.trackEvent("NOTE","crea_short_Voicenote");
            voicePopup.showPopup();
        }

        return true;
    }

    /**
     * Shows the view only when the user is logged in and sync is disabled, and hides it otherwise.
     * It is called from executor2 in onResume and from the receiver, so view changes are posted to
     * the UI thread.
     */
    private void updateCloudServiceJump() {
        if (cloudServiceJumpView == null) {
            Logger.debug("updateCloudServiceJumpView: view is null");

            return;
        }

        SyncControllerProvider provider = SyncControllerProvider.getInstance();
        if (provider.getAccountHelper().isLoggedIn(this)
                && !provider.getSyncSettings().isSyncEnabled()) {
            runOnUiThread(this::showCloudServiceJump);
            return;
        }

        runOnUiThread(this::hideCloudServiceJump);
    }

    private void showCloudServiceJump() {
        cloudServiceJumpView.setVisibility(View.VISIBLE);
    }

    private void hideCloudServiceJump() {
        cloudServiceJumpView.setVisibility(View.GONE);
    }

    /**
     * Every touch on the add button is also sent to the popup's content, so the gesture that
     * opened the popup keeps driving it. Returning false lets the button still process clicks and
     * long clicks.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        voicePopup.getContentView().dispatchTouchEvent(event);
        return false;
    }

    /**
     * The empty view's top margin uses a separate dimension in multi-window mode. Left, right and
     * bottom margins are set to 0.
     */
    private void updateEmptyLayoutMargin(boolean isMultiWindowEnabled) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
        params.setMargins(0, isMultiWindowEnabled ? getResources().getDimensionPixelSize(R.dimen.empty_layout_multi_window_margin_top) :
                        getResources().getDimensionPixelSize(R.dimen.empty_layout_margin_top),
                0, 0);
        emptyView.setLayoutParams(params);
    }

    /**
     * Runs only on a two-pane layout with an adapter and a preview. With no items it marks the
     * preview empty and rebuilds it when the list is empty; otherwise it shows the adapter's
     * selected note.
     */
    private void updatePreviewFragment(){
        if(!ActivityUtils.isTwoPaneLayout(this)){
            return;
        }

        if(noteAdapter == null){
            return;
        }

        if(previewFragment == null){
            return;
        }

        if(noteAdapter.getItemCount() <= 0){
            previewFragment.setEmpty(true);
            if(noteList != null && noteList.size() == 0){
                showPreviewFragment();
            }
        }else{
            previewFragment.showNote(noteAdapter.getSelectedNoteId());
        }
    }

    /**
     * Only acts on two-pane layouts with a preview. It passes the note id through isDoubleTap, so
     * a second tap within 300 ms defers the preview to tapResetTimer.
     */
    private void scrollToNote(int id) {
        if(!ActivityUtils.isTwoPaneLayout(this)){
            return;
        }

        if(previewFragment != null){
            if(isDoubleTap(id)){
                previewFragment.showNote(id);
            }
        }
    }
}
