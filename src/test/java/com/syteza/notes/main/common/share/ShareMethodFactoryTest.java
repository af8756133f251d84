package com.syteza.notes.main.common.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.syteza.notes.main.common.share.scene.Scene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The note's image goes to the chosen app: the chooser for "more", or that app's share screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareMethodFactoryTest {
    @Test
    public void eachSceneHandsTheImageToItsTarget() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The URI is only compared, never opened, so no file or provider has to exist.
        Uri image = Uri.parse("content://com.syteza.notes.fileprovider/share/note.png");

        ShareMethodFactory.getShareMethodWithType(activity, Scene.Type.ALL).share(image, "Share");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertEquals(image, send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Each getNextStartedActivity call removes the intent it returns, so each check sees only
        // the start caused by the share just before it.
        ShareMethodFactory.getShareMethodWithType(activity, Scene.Type.MOMENTS).share(image, null);
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ShareMethodFactory.getShareMethodWithType(activity, Scene.Type.WECHAT).share(image, null);
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ShareMethodFactory.getShareMethodWithType(activity, Scene.Type.QQ).share(image, null);
        Intent qq = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", qq.getComponent().getPackageName());
        assertEquals(image, qq.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
