package androidx.draganddrop;

import android.app.Activity;
import android.content.ClipDescription;
import android.graphics.drawable.ColorDrawable;
import android.view.DragEvent;
import android.view.View;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentListener;
import androidx.core.view.ViewCompat;

/**
 * Stand-in for androidx.draganddrop.DropHelper (the library is not served): makes a view a drop
 * target for the MIME types given, tints it in the highlight colour while a drag hovers over it,
 * and hands the dropped clip to the listener as a ContentInfoCompat.
 */
public final class DropHelper {

    private DropHelper() {
    }

    public static void configureView(Activity activity, View view, String[] mimeTypes, Options options,
                                     OnReceiveContentListener listener) {
        ViewCompat.setOnReceiveContentListener(view, mimeTypes, listener);
        view.setOnDragListener((v, event) -> {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    ClipDescription description = event.getClipDescription();
                    if (description == null) {
                        return false;
                    }
                    for (String mimeType : mimeTypes) {
                        if (description.hasMimeType(mimeType)) {
                            return true;
                        }
                    }
                    return false;
                case DragEvent.ACTION_DRAG_ENTERED:
                    v.setForeground(new ColorDrawable(options.getHighlightColor()));
                    return true;
                case DragEvent.ACTION_DRAG_EXITED:
                case DragEvent.ACTION_DRAG_ENDED:
                    v.setForeground(null);
                    return true;
                case DragEvent.ACTION_DROP:
                    v.setForeground(null);
                    activity.requestDragAndDropPermissions(event);
                    ViewCompat.performReceiveContent(v, new ContentInfoCompat.Builder(
                            event.getClipData(), ContentInfoCompat.SOURCE_DRAG_AND_DROP).build());
                    return true;
                default:
                    return true;
            }
        });
    }

    public static final class Options {
        private final int mHighlightColor;

        Options(int highlightColor) {
            mHighlightColor = highlightColor;
        }

        public int getHighlightColor() {
            return mHighlightColor;
        }

        public static final class Builder {
            /**
             * Left unset, the colour here stays 0, which is fully transparent, while the library
             * falls back to the theme's accent colour.
             */
            private int mHighlightColor;

            public Builder setHighlightColor(int color) {
                mHighlightColor = color;
                return this;
            }

            public Options build() {
                return new Options(mHighlightColor);
            }
        }
    }
}
