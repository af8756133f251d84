/*
 * Checks that CustomRequirementsEngine builds intents from the JSON config in the files directory
 * and picks up a rewritten file on reload.
 */
package com.calrorix.sdk.customization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import com.calrorix.sdk.TedSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CustomRequirementsEngineTest {

    @Test
    public void customIntentComesFromTheConfigAndFollowsItsReload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File cfg = new File(app.getFilesDir(), CustomRequirementsEngine.CUSTOM_CONFIG_FILE_NAME);
        // A type-3 entry whose uri carries a #params# part: id=item maps the query parameter id to
        // the source intent's extra named item.
        Files.write(cfg.toPath(), ("{\"version\":1,\"customIntent\":[{\"type\":3,"
                + "\"uri\":\"https://shop.example/item#params#id=item\"}]}").getBytes(StandardCharsets.UTF_8));
        // Initialising with INIT_CUSTOM_ENGINE loads the config written just before.
        TedSdk.initialize(app, TedSdk.INIT_CUSTOM_ENGINE);

        Intent in = new Intent().putExtra("item", 42);
        Intent out = CustomRequirementsEngine.getEngine(app).getCustomIntent(3, in);
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        // With the extra item = 42, the query becomes ?id=42 on a VIEW intent; type 4 has no entry
        // and gives null.
        assertEquals("https://shop.example/item?id=42", out.getDataString());
        assertNull(CustomRequirementsEngine.getEngine(app).getCustomIntent(4, in));

        Files.write(cfg.toPath(), "{\"version\":2,\"customIntent\":[]}".getBytes(StandardCharsets.UTF_8));
        CustomRequirementsEngine.reloadCustomConfig(app);
        // After the rewrite the version is 2, and the empty list drops type 3.
        assertEquals(2, CustomRequirementsEngine.getEngine(app).getVersion());
        assertNull(CustomRequirementsEngine.getEngine(app).getCustomIntent(3, in));
    }

    @Test
    public void customIntentWithParamsIsBuiltWithoutASourceIntent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Files.write(new File(app.getFilesDir(), CustomRequirementsEngine.CUSTOM_CONFIG_FILE_NAME).toPath(),
                ("{\"version\":1,\"customIntent\":[{\"type\":3,"
                + "\"uri\":\"https://shop.example/item#params#id=item\"}]}").getBytes(StandardCharsets.UTF_8));
        CustomRequirementsEngine.reloadCustomConfig(app);

        // Without a source intent the #params# part is dropped, leaving the bare uri.
        assertEquals("https://shop.example/item", CustomRequirementsEngine.getEngine(app).getCustomIntent(3).getDataString());
    }
}
