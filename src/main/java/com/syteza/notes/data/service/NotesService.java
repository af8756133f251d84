/*
 * Does background work described by an intent's extras, choosing the job by the integer
 * "action_name". Actions 2 and 3 delete the folders listed in a string array extra and log how
 * many deletions succeeded. Actions 4 to 6 pass the injected repositories to OldNoteHelper, which
 * checks old notes and updates the database to versions 2 and 3. Hilt supplies both repositories
 * before any work is done.
 */
package com.syteza.notes.data.service;

import android.content.Intent;
import android.os.Bundle;

import com.syteza.notes.data.repository.DbRepository;
import com.syteza.notes.data.repository.OldDbRepository;
import com.syteza.notes.data.source.db.converter.olddata.OldNoteHelper;
import com.syteza.notes.data.utils.DataUtil;
import com.syteza.notes.utils.FileHelper;
import com.syteza.notes.utils.Logger;

import dagger.hilt.android.AndroidEntryPoint;

import java.util.ArrayList;

import javax.inject.Inject;

@AndroidEntryPoint
public class NotesService extends Hilt_NotesService {

    @Inject
    OldDbRepository oldDbRepository;
    @Inject
    DbRepository dbRepository;

    public NotesService() {
        // The no-argument form passes the fixed worker name "NotesService".
        this("NotesService");
    }

    public NotesService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        Bundle bundle = intent.getExtras();
        // With no action key the intent is ignored. Once the key is present, any value other than
        // 2 to 6 throws.
        if (bundle == null || !bundle.containsKey("action_name")) {
            return;
        }
        // Bundle.getInt returns the default 0 when the value is missing or not an int, and that
        // reaches the default branch and throws.
        switch (bundle.getInt("action_name", 0)) {
            case 2:
                deleteImageFolders(bundle);
                break;
            case 3:
                deleteVoiceFolders(bundle);
                break;
            case 4:
                OldNoteHelper.INSTANCE.checkOldNotes(this, oldDbRepository, dbRepository);
                break;
            case 5:
                OldNoteHelper.INSTANCE.updateDbVersion2(this, dbRepository);
                break;
            case 6:
                OldNoteHelper.INSTANCE.updateDbVersion3(this, dbRepository);
                break;
            default:
                throw new IllegalArgumentException("invalid action " + bundle.getInt("action_name", 0));
        }
    }

    private void deleteImageFolders(Bundle bundle) {
        // A missing or empty list leaves the count at 0, and that count is still logged.
        ArrayList<String> imgFolders = bundle.getStringArrayList("img_folders");

        int successDels = 0;
        if (imgFolders != null && imgFolders.size() > 0) {
            for (String folder : imgFolders) {
                // Each folder name is turned into a full path first; only directories that are
                // removed add to the count.
                if (FileHelper.deleteDirectory(DataUtil.INSTANCE.getImageFolderPath(this, folder))) {
                    successDels++;
                }
            }
        }

        Logger.i("deleteImageFolders :: delete " + successDels + " folders successfully!");
    }

    private void deleteVoiceFolders(Bundle bundle) {
        // Reads the "voice_folders" list; a null or empty list deletes nothing and logs 0.
        ArrayList<String> voiceFolders = bundle.getStringArrayList("voice_folders");

        int successDels = 0;
        if (voiceFolders != null && voiceFolders.size() > 0) {
            for (String folder : voiceFolders) {
                // Failed deletions are skipped and not counted, so the logged number can be lower
                // than the list size.
                if (FileHelper.deleteDirectory(DataUtil.INSTANCE.getImageFolderPath(this, folder))) {
                    successDels++;
                }
            }
        }

        Logger.i("deleteVoiceFolders :: delete " + successDels + " folders successfully!");
    }
}
