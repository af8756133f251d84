/*
 * Runnable queued by NumDicManager.handleUpdate that reacts to one updated file on the dictionary
 * executor.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.common.update.model.UpdateFileItem;

final class UpdateFileTask implements Runnable {
    final UpdateFileItem item;

    UpdateFileTask(UpdateFileItem item) {
        this.item = item;
    }

    @Override
    public void run() {
        String path = this.item.getPath();
        String fileName = this.item.getFileName();
        // An empty path does nothing. num_dic.cfg only rereads the extension limit, which takes
        // effect at the next full load. An .edic path containing "extension" or an .mdic path
        // containing "main" triggers loadAllDics. Other files are ignored.
        if (!TextUtils.isEmpty(path)) {
            if (fileName.equals("num_dic.cfg")) {
                NumDicManager.loadDicConfig();
            } else if ((path.endsWith("edic") && path.contains("extension")) || (path.endsWith("mdic") && path.contains("main"))) {
                NumDicManager.loadAllDics();
            }
        }
    }
}
