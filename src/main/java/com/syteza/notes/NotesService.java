package com.syteza.notes;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import util.FileUtil;
import util.FilePathUtils;

import data.NoteRepository;
import data.NoteSyncManager;

import java.util.ArrayList;

import common.Logger;

/**
 * Intents are handled one at a time on the IntentService worker thread. The int extra
 * "action_name" selects the job.
 */
public class NotesService extends IntentService {

    public NotesService() {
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
        // 1 to 6 throws.
        if (bundle == null || !bundle.containsKey("action_name")) {
            return;
        }
        switch (bundle.getInt("action_name", 0)) {
            case 1:
                moveImagesToFolder(bundle);
                break;
            case 2:
                deleteImageFolders(bundle);
                break;
            case 3:
                deleteVoiceFolders(bundle);
                break;
            case 4:
                NoteSyncManager.getInstance().syncLocal();
                break;
            case 5:
                NoteRepository.getInstance().clearRecycle();
                break;
            case 6:
                NoteRepository.getInstance().deleteSyncing();
                break;
            default:
                throw new IllegalArgumentException("invalid action " + bundle.getInt("action_name", 0));
        }
    }

    private void moveImagesToFolder(Bundle bundle) {
        String name = bundle.getString("img_folder");
        ArrayList<String> imgNames = bundle.getStringArrayList("img_name");

        // A null or empty name list moves nothing.
        if (imgNames != null && imgNames.size() > 0) {
            FileUtil.moveFiles(FilePathUtils.getFolderPath(name), imgNames);
        }
    }

    private void deleteImageFolders(Bundle bundle) {
        ArrayList<String> imgFolders = bundle.getStringArrayList("img_folders");

        // Only successful deletions are counted. A failed folder is not retried and appears only
        // as a lower count in the log.
        int successDels = 0;
        if (imgFolders != null && imgFolders.size() > 0) {
            for (String folder : imgFolders) {
                if (FileUtil.deleteFolder(FilePathUtils.getFolderPath(folder))) {
                    successDels++;
                }
            }
        }

        Logger.info("deleteImageFolders :: delete " + successDels + " folders successfully!");
    }

    private void deleteVoiceFolders(Bundle bundle) {
        ArrayList<String> voiceFolders = bundle.getStringArrayList("voice_folders");

        // Same counting as deleteImageFolders. A null or empty list logs 0.
        int successDels = 0;
        if (voiceFolders != null && voiceFolders.size() > 0) {
            for (String folder : voiceFolders) {
                if (FileUtil.deleteFolder(FilePathUtils.getFolderPath(folder))) {
                    successDels++;
                }
            }
        }

        Logger.info("deleteVoiceFolders :: delete " + successDels + " folders successfully!");
    }
}
