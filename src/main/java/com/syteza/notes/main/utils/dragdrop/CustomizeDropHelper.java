package com.syteza.notes.main.utils.dragdrop;

import android.app.Activity;
import android.content.ClipDescription;
import android.graphics.drawable.ColorDrawable;
import android.view.DragEvent;
import android.view.View;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.draganddrop.DropHelper;

/**
 * DropHelper's drop handling, returned as a listener instead of set on the view, so a view that
 * handles its own drags (the note editor, the list) can pass drags from outside to it. A drop is
 * handed to the view's receive-content handling.
 */
public class CustomizeDropHelper {

    public static View.OnDragListener configureView(Activity activity, View view, String[] mimeTypes,
                                                    DropHelper.Options options) {
        return (v, event) -> {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    ClipDescription description = event.getClipDescription();
                    if (description != null) {
                        for (String mimeType : mimeTypes) {
                            if (description.hasMimeType(mimeType)) {
                                return true;
                            }
                        }
                    }
                    return false;
                case DragEvent.ACTION_DRAG_ENTERED:
                    view.setForeground(new ColorDrawable(options.getHighlightColor()));
                    return true;
                case DragEvent.ACTION_DRAG_EXITED:
                case DragEvent.ACTION_DRAG_ENDED:
                    view.setForeground(null);
                    return true;
                case DragEvent.ACTION_DROP:
                    view.setForeground(null);
                    if (activity != null) {
                        activity.requestDragAndDropPermissions(event);
                    }
                    ViewCompat.performReceiveContent(view, new ContentInfoCompat.Builder(
                            event.getClipData(), ContentInfoCompat.SOURCE_DRAG_AND_DROP).build());
                    return true;
                default:
                    return true;
            }
        };
    }
}
