/*
 * Checks three rules of the speech client under Robolectric. Server URLs are built from the
 * application's manifest metadata. A grammar line matches only when its slot holds one of the
 * listed values. The domain or vdm extra of a request picks the scene and decoder, or is rejected.
 */
package com.lenovo.lasf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.lenovo.lasf.speech.Config;
import com.lenovo.lasf.speech.LasfConstant;
import com.lenovo.lasf.speech.LasfException;
import com.lenovo.lasf.speech.LasfWebCmdDecoderImpl;
import com.lenovo.lasf.speech.LasfWebIatDecoderImpl;
import com.lenovo.lasf.speech.LenovoSTT;
import com.lenovo.lasf.speech.grammar.LsrGrammar;
import com.lenovo.lasf.util.GrammarUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LasfRulesTest {

    @Test
    public void serverAddressesComeFromTheMetaData() {
        Application app = RuntimeEnvironment.getApplication();
        LenovoSTT.sContext = app;
        Bundle metaData = new Bundle();
        metaData.putString("lasf_ServerURL", "http://127.0.0.1:9");
        // Robolectric's shadow package manager hands back the live PackageInfo, so replacing its
        // metaData changes what the app reads from its own manifest.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        // Both URLs are the metadata base plus a fixed path; the address passed as the second
        // argument does not appear in the ASR URL.
        assertEquals("http://127.0.0.1:9/lasf/asr", LasfConstant.URL_ASR(app, "203.0.113.1"));
        assertEquals("http://127.0.0.1:9/lasf/connect", LasfConstant.URI_CONNECT(app));
    }

    @Test
    public void grammarLineMatchesOnlyItsSlotValues() {
        // The main rule is a template with one slot, and the slot's own extra lists the only
        // values it accepts.
        Intent intent = new Intent()
                .putExtra("<main>", new String[]{"打电话给<$CONTACT>"})
                .putExtra("<$CONTACT>", new String[]{"张三"});
        LsrGrammar grammar = new LsrGrammar(intent);
        LsrGrammar.GramLine line = grammar.getLines().get(0);
        // A hit returns a Bundle holding the slot's filled value and, under speech_type, the
        // template line that matched.
        Bundle matched = GrammarUtil.match(grammar, line, "打电话给张三");
        assertEquals("张三", matched.getString("<$CONTACT>"));
        assertEquals("打电话给<$CONTACT>", matched.getString("speech_type"));
        // A value outside the slot's list gives null rather than an empty Bundle.
        assertNull(GrammarUtil.match(grammar, line, "打电话给李四"));
    }

    @Test
    public void domainChoosesSceneAndDecoder() throws Exception {
        // The app domain selects the cmd scene and the command decoder alone; with no extras the
        // vdm defaults to all and only the dictation decoder is used.
        Config cmd = new Config(new Intent().putExtra("speech_domain", "app"));
        assertEquals("cmd", cmd.basic.sce);
        assertEquals(Collections.singletonList(LasfWebCmdDecoderImpl.class.getName()), cmd.basic.useDecoders);
        Config iat = new Config(new Intent());
        assertEquals("all", iat.basic.vdm);
        assertEquals(Collections.singletonList(LasfWebIatDecoderImpl.class.getName()), iat.basic.useDecoders);
        try {
            // An unsupported vdm throws from the constructor with error code 5, so fail() runs
            // only if nothing is thrown.
            new Config(new Intent().putExtra("speech_vdm", "music"));
            fail();
        } catch (LasfException e) {
            assertEquals(5, e.getErrorCode());
        }
    }
}
