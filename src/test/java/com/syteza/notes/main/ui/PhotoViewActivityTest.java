/*
 * Writes a 40x30 PNG to internal files, grants image permissions and opens PhotoViewActivity with
 * the file's path in the photo_path extra. It checks that the shown bitmap keeps the 4:3 ratio. It
 * then holds a press on the image for a second to raise the long-press dialog, picks the first
 * option and waits for a toast. The save must have inserted a MediaStore row whose relative path
 * ends with /Notes, and the toast must name DCIM/Notes.
 */
package com.syteza.notes.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syteza.notes.main.R;
import com.syteza.notes.main.ui.edit.ImageEditHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** A note's image opens full-screen from its path; a long press offers to save it to the gallery. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewActivityTest {
    @Test
    public void showsTheImageAndSavesItOnLongPress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File png = new File(app.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A blank bitmap; only its proportions matter for the ratio check.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Granted before the activity is built, so it has image permissions from its first start.
        shadowOf(app).grantPermissions(com.syteza.notes.utils.PermissionLauncher.Companion.getPermissionsImage());
        PhotoViewActivity activity = Robolectric.buildActivity(PhotoViewActivity.class,
                new Intent(app, PhotoViewActivity.class).putExtra("photo_path", png.getPath())).setup().get();
        ImageView image = activity.findViewById(R.id.iv_image);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Cross-multiplied ratio check with no division rounding: a shown 80x60 bitmap gives 40 x
        // 60 = 2400 and 30 x 80 = 2400.
        assertEquals(40 * shown.getHeight(), 30 * shown.getWidth());

        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent; leaving the pointer down while the looper advances one second
        // lets the long-press timeout fire.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        android.widget.ListView options = list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Clicks position 0 with a null view, so the save option must be first in the dialog's
        // list.
        options.performItemClick(null, 0, 0);
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) { // saved on AsyncTask's thread
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The first insert recorded by the shadow content resolver is read as the gallery save.
        ContentValues saved = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertTrue(saved.getAsString(MediaStore.Images.Media.RELATIVE_PATH).endsWith("/Notes"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("DCIM/Notes"));
    }

    /**
     * Depth-first search in child order for the first ListView; returns null when none is found,
     * and for a null view the instanceof checks fail and null is returned too.
     */
    private static android.widget.ListView list(View view) {
        if (view instanceof android.widget.ListView) return (android.widget.ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.widget.ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
