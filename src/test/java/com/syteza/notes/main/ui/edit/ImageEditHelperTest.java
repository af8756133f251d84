package com.syteza.notes.main.ui.edit;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Spanned;

import com.syteza.notes.analyze.UeAnalyze;
import com.syteza.notes.main.edit.NoteModeManager;
import com.syteza.notes.main.ui.MainApplication;
import com.syteza.notes.main.ui.edit.spans.ImageSpan;
import com.syteza.notes.main.ui.edit.undoredo.CommandExecutor;
import com.syteza.notes.main.widget.NotesEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An image in a note: deleted from the picture's menu, it leaves the text around it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class ImageEditHelperTest {

    @Test
    public void deletingAnImageRemovesItsCharacterAndSpan() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UeAnalyze.init(activity.getApplication());
        NotesEditText body = new NotesEditText(activity);
        body.setExecutor(new CommandExecutor());
        body.setNoteModeManager(new NoteModeManager());
        // Offsets: a at 0, a line break at 1, the replacement character at 2, a line break at 3
        // and b at 4.
        body.setText("a\n\ufffc\nb");
        ImageSpan image = new ImageSpan(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        image.setPath("img1", "a.jpg");
        // The span covers exactly offsets 2 to 3, the single replacement character.
        body.getText().setSpan(image, 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ImageEditHelper.deleteImageSpan(image, body);

        assertEquals("a\n\nb", body.getText().toString());
        // No ImageSpan may remain anywhere in the body.
        assertEquals(0, body.getText().getSpans(0, body.length(), ImageSpan.class).length);
    }
}
