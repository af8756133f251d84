/*
 * Handles content dropped onto a view and inserts dropped text or files into an editor.
 * dropConfigureView registers a DropHelper listener that handles only the clip's first item: it
 * creates a note through AddNotesUtils when the clip lists plain text, and otherwise passes the
 * item's URI to a PreviewFragment. The EditText overload of handlePlainTextDrop is separate and
 * writes an item's text, or bytes read from its URI, into the field.
 */
package com.syteza.notes.main.utils.dragdrop;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import android.util.Pair;
import androidx.core.view.ContentInfoCompat;
import androidx.draganddrop.DropHelper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.syteza.notes.data.repository.DbRepository;
import com.syteza.notes.main.R;
import com.syteza.notes.main.home.PreviewFragment;
import com.syteza.notes.main.utils.AddNotesUtils;
import com.syteza.notes.sync.cloud.IDataSync;
import com.syteza.notes.utils.Logger;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class DragDropUtils {
    public static void dropConfigureView(Activity act, View view, IDataSync iDataSync,
                                         DbRepository dbRepository) {
        DropHelper.configureView(act, view,
                new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN, "image/*",
                        "application/x-arc-uri-list"}, new DropHelper.Options.Builder()
                        .setHighlightColor(act.getColor(R.color.colorPrimary))
                        .build(), (view1, payload) -> {
                    Logger.d("payload item count: " + payload.getClip().getItemCount());
                    Logger.d("payload description: " + payload.getClip().getDescription());
                    Logger.d("payload item 0 text: " + payload.getClip().getItemAt(0).getText());

                    ClipData.Item item = payload.getClip().getItemAt(0);
                    // partition splits the payload into the first item (pair.first) and every
                    // other item (pair.second), so only item 0 is handled here.
                    Pair<ContentInfoCompat, ContentInfoCompat> pair = payload.partition(it -> item == it);

                    // The test reads the MIME types of the whole clip, not of item 0, so a clip
                    // that lists plain text among other types goes to note creation.
                    if (payload.getClip().getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                        handlePlainTextDrop(act, item, iDataSync, dbRepository);
                    } else {
                        handleOtherDrop(act, item);
                    }
                    // Returning the unhandled remainder lets the platform apply its default
                    // handling to items 1 and up; returning null would mark them all consumed.
                    return pair.second;
                });
    }

    /**
     * 将ClipData保存到文本中
     * @param act Activity
     * @param item ClipData
     * @param view 需要被保存的view
     * @throws IOException IOException
     */
    public static void handlePlainTextDrop(Activity act, ClipData.Item item, EditText view) throws IOException {
        // A null view or item, or a view without an editable buffer, makes the call a silent
        // no-op.
        if (view == null || item == null) {
            return;
        }
        Editable editable = view.getEditableText();
        if (editable == null) {
            return;
        }

        if (item.getText() != null) {
            // With a visible cursor the dropped text replaces the current selection; when start
            // equals end, e.g. 5 and 5, it is simply inserted at offset 5.
            if (view.isCursorVisible()) {
                int selectionStart = view.getSelectionStart();
                int selectionEnd = view.getSelectionEnd();
                editable.replace(selectionStart, selectionEnd, item.getText());
            } else {
                editable.append(item.getText());
            }
        } else {
            ParcelFileDescriptor pfd = null;
            // Without an activity there is no content resolver, so pfd stays null and the drop is
            // ignored.
            if (act != null) {
                try {
                    pfd = act.getContentResolver().openFileDescriptor(item.getUri(), "r");
                } catch (FileNotFoundException e) {
                    Logger.e("Exception: " + e);
                    Logger.e("Could not load file: " + item.getUri().toString());
                    return;
                }
            }
            if (pfd != null) {
                FileDescriptor fd = pfd.getFileDescriptor();
                // One read of at most 20000 bytes: for a 50000-byte file at most the first 20000
                // bytes are inserted, and a UTF-8 character split at that edge decodes to a
                // replacement character.
                byte[] buffer = new byte[20000];
                FileInputStream fis = new FileInputStream(fd);
                int byteCount = 0;
                try {
                    byteCount = fis.read(buffer, 0, 20000);
                    Logger.d("file descriptor fis read :" + byteCount);
                } catch (Exception e) {
                    // Read errors are logged and nothing is inserted; errors from closing still
                    // propagate as IOException.
                    Logger.d("Unable to read file: " + e.getMessage());
                    return;
                } finally {
                    fis.close();
                    pfd.close();
                }
                // byteCount is -1 at end of stream, so the prefix is appended with empty text.
                editable.append("Dropped text: ")
                        .append(new String(buffer, 0, Math.max(byteCount, 0), StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * Overload used by the DropHelper listener; it hands the item to AddNotesUtils.createNotes
     * without touching any view.
     */
    public static void handlePlainTextDrop(Activity act, ClipData.Item item, IDataSync iDataSync,
                                           DbRepository dbRepository) {
        Logger.d("drag text to view");
        AddNotesUtils.createNotes(act, item, iDataSync, dbRepository);
    }

    /**
     * 将ClipData中的uri插入到PreviewFragment中
     * @param act Activity
     * @param item ClipData
     */
    public static void handleOtherDrop(Activity act, ClipData.Item item) {
        // 获取ClipData中的uri
        final Uri uri = item.getUri();
        // Only items carrying a URI are inserted; a text-only item is logged and dropped.
        if (uri == null) {
            Logger.e("Invalid drop type");
            return;
        }
        if (act instanceof FragmentActivity) {
            List<Fragment> fragments = ((FragmentActivity) act).getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (!(fragment instanceof PreviewFragment)) {
                    continue;
                }
                ((PreviewFragment) fragment).insertImage(uri);
                // Stopping at the first match means that, with two PreviewFragments attached, only
                // the earlier one in the manager's list receives the image.
                break;
            }
        }
    }
}
