/*
 * These tests write number dictionaries with the DictFiles helpers: .mdic files under files/main
 * and .edic extensions under files/extension. They then call NumDicManager.init, loadDicConfig and
 * loadAllDics in that order, and check what queryNum returns. Items are JSON text, and queryNum
 * hands them back as they are.
 */
package com.valvario;

import static com.valvario.DictFiles.bsdict;
import static com.valvario.DictFiles.envelope;
import static com.valvario.DictFiles.trie;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.TextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NumDicManagerTest {
    private static final String MOBILE = "{\"itemId\":1,\"name\":\"中国移动\"}";
    private static final String EXPRESS = "{\"itemId\":3,\"name\":\"快递\"}";

    /**
     * Arguments pair up as key then value, so an odd count throws ArrayIndexOutOfBoundsException
     * on the last key.
     */
    private static Map<String, String> map(String... keyValues) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put(keyValues[i], keyValues[i + 1]);
        return m;
    }

    private static void write(File dir, String name, byte[] data) throws Exception {
        // mkdirs creates the main or extension folder the first time a file is written there.
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), data);
    }

    @Test
    public void numbersComeFromTheNewestDictionaryThatHoldsThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File main = new File(app.getFilesDir(), "main"), extension = new File(app.getFilesDir(), "extension");
        write(main, "num_1.mdic", envelope(bsdict(map("10086", MOBILE, "95555", "{\"itemId\":2}")), 1));
        // a newer extension (XOR-coded trie) adds a number and deletes one
        write(extension, "num_2.edic", envelope(trie(map("4008", EXPRESS, "95555", "d")), 2));
        // AES dictionaries need DataBus.SECURITYKEY, which is not held: refused
        write(extension, "num_3.edic", envelope(bsdict(map("12345", EXPRESS)), 3));
        NumDicManager.init(app);
        NumDicManager.loadDicConfig();
        NumDicManager.loadAllDics();

        // 10086 exists only in num_1 and is still found. 4008 comes from the extension. 95555 is
        // empty because num_2 marks it "d", even though num_1 holds it. 12345 exists only in the
        // refused num_3, and 777 is in no dictionary.
        assertEquals(MOBILE, NumDicManager.queryNum("10086"));
        assertEquals(EXPRESS, NumDicManager.queryNum("4008"));
        assertTrue(TextUtils.isEmpty(NumDicManager.queryNum("95555")));
        assertTrue(TextUtils.isEmpty(NumDicManager.queryNum("12345")));
        assertTrue(TextUtils.isEmpty(NumDicManager.queryNum("777")));
    }

    @Test
    public void theNumberWithTheHighestHashIsFound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // one number: its record is the last of the dictionary
        write(new File(app.getFilesDir(), "main"), "num_1.mdic", envelope(bsdict(map("10086", MOBILE)), 1));
        NumDicManager.init(app);
        NumDicManager.loadDicConfig();
        NumDicManager.loadAllDics();

        // With a single number, its record is both the first and the last, so the lookup has to
        // reach the end of the dictionary.
        assertEquals(MOBILE, NumDicManager.queryNum("10086"));
    }

    @Test
    public void anEmptyConfigStillLoadsTheDictionaries() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A zero-byte num_dic.cfg is written next to the folders before loading, and lookups must
        // still work.
        write(app.getFilesDir(), "num_dic.cfg", new byte[0]);
        write(new File(app.getFilesDir(), "main"), "num_1.mdic", envelope(bsdict(map("10086", MOBILE, "95555", EXPRESS)), 1));
        NumDicManager.init(app);
        NumDicManager.loadDicConfig();
        NumDicManager.loadAllDics();

        assertEquals(MOBILE, NumDicManager.queryNum("10086"));
    }
}
