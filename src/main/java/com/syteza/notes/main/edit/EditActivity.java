package com.syteza.notes.main.edit;

import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.ViewModelProvider;

import com.syteza.notes.data.entity.Note;
import com.syteza.notes.main.R;
import com.syteza.notes.main.databinding.ActivityEditBinding;
import com.syteza.notes.main.home.PreviewFragment;
import com.syteza.notes.main.utils.FloatingViewUtils;
import com.syteza.notes.sync.account.IAccount;
import com.syteza.notes.sync.backup.ICloudService;
import com.syteza.notes.sync.cloud.IDataSync;
import com.syteza.notes.utils.LiveDataBus;
import com.syteza.notes.utils.Logger;

import java.util.Collections;

import javax.inject.Inject;

/**
 * The full-screen editor (route /main/edit): a new note in the PreviewFragment that fills the
 * screen, also over the lock screen when it is started while the device is locked.
 */
public class EditActivity extends Hilt_EditActivity<ActivityEditBinding>
        implements PreviewFragment.screenLockCreateFinshListener {
    @Inject
    public ICloudService cloudService;
    @Inject
    public IAccount account;
    @Inject
    public IDataSync dataSync;

    private EditViewModel editViewModel;
    private PreviewFragment previewFragment;
    private Note note;
    private boolean screenOff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
        screenOff = keyguardManager != null && keyguardManager.isKeyguardLocked();
        if (screenOff) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        }
        FloatingViewUtils.isEditActivity = true;
        FloatingViewUtils.getInstance().setScreenOffEditActivity(screenOff);
        super.onCreate(savedInstanceState);
    }

    /**
     * True when the editor was opened over the lock screen.
     */
    public boolean isScreenOff() {
        return screenOff;
    }

    @Override
    protected void initViews() {
        previewFragment = (PreviewFragment) getSupportFragmentManager().findFragmentById(R.id.edit_container);
        if (previewFragment == null) {
            previewFragment = new PreviewFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.edit_container, previewFragment).commitNow();
        }
        // The fragment's view (and binding) exists only once the activity starts.
        previewFragment.getViewLifecycleOwnerLiveData().observe(this, owner -> {
            if (owner != null) previewFragment.isEditActivity(true);
        });
        previewFragment.setScreenLockCreateFinshListener(this);
    }

    @Override
    protected void initData() {
        editViewModel = new ViewModelProvider(this).get(EditViewModel.class);
        editViewModel.getInsertNote().observe(this, inserted -> {
            if (inserted != null && !TextUtils.isEmpty(inserted.getUuid())) {
                note = inserted;
                previewFragment.setDataId(inserted, true, null);
            } else {
                Logger.e("EditActivity: the new note was not saved");
                finish();
            }
        });
        if (screenOff) {
            LiveDataBus.getInstance("create_note_screen_off").setValue(true);
        }
        if (editViewModel.getInsertNote().getValue() == null) {
            editViewModel.insertNote(new Note(true));
        }
    }

    /**
     * Finish (true) saves the note and leaves the editor; a note left empty is deleted. Otherwise
     * the note was saved and the lists are told.
     */
    @Override
    public void clickFinsh(boolean finished) {
        if (!finished) {
            editViewModel.queryAllNote();
            return;
        }
        previewFragment.saveData();
        if (note != null && note.getId() != null && (note.getData().isEmpty() || "[]".equals(note.getData()))) {
            editViewModel.deleteNoteByIds(Collections.singletonList(note.getId()), this);
        }
        finish();
    }

    /** The camera and gallery are started from the activity; their results go to the editor (as MainActivity hands them). */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        previewFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        FloatingViewUtils.isEditActivity = false;
        FloatingViewUtils.getInstance().setScreenOffEditActivity(false);
        super.onDestroy();
    }
}
