/*
 * Turns a recognition Intent's extras into a set of configuration objects for the decoders. The
 * constructor first lets GrammarUtil rewrite the contact and slot extras, then builds each
 * sub-config from the intent. BasicConfig picks the domain and scene, validates them and chooses
 * the decoder class names, and LasfWebConfig reads the timeout. Client package information is then
 * copied from basic into lasfWeb. The intent itself stays available through getConfigIntent and
 * can be enriched later with rich.
 */
package com.lenovo.lasf.speech;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lenovo.lasf.speech.grammar.LsrGrammar;
import com.lenovo.lasf.util.EngineUtil;
import com.lenovo.lasf.util.GrammarUtil;
import com.lenovo.lasf.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Config {
    private final static String TAG="Config";
    public BasicConfig basic;
    public RecoderConfig recoder;
    public MsrConfig msr;
    public MfeConfig mfe;
    public LasfWebConfig lasfWeb;

    public String city;
    private final Intent intent;

    /**
     * encodeContacts and encodeSlots run before any sub-config reads the intent, so all of them see the
     * intent as those calls leave it.
     */
    public Config(Intent intent) throws Exception {
        GrammarUtil.encodeContacts(intent);
        GrammarUtil.encodeSlots(intent);

        this.intent = intent;
        basic = new BasicConfig(intent);
        recoder = new RecoderConfig(intent);
        msr = new MsrConfig(intent);
        mfe = new MfeConfig(intent);
        lasfWeb = new LasfWebConfig(intent);

        // city stays null unless the extra is present and non-empty.
        if (!TextUtils.isEmpty(intent.getStringExtra("city"))) {
            city = intent.getStringExtra("city");
        }
        // Client package and version come from the speech_pkg and speech_pkgv extras; with a
        // package but no version, clientPkgVer becomes "unknown".
        if (basic.pkg != null) {
            lasfWeb.clientPkg = basic.pkg;
        }
        if (basic.pkgv != null) {
            lasfWeb.clientPkgVer = basic.pkgv;
        }
        if (lasfWeb.clientPkg != null && lasfWeb.clientPkgVer == null) {
            lasfWeb.clientPkgVer = "unknown";
        }

    }

    public void printInfo() {
        StringBuilder newInfo = new StringBuilder();
        newInfo.append("config:\r\n");
        newInfo.append("==basic==\r\n" + basic + "\r\n");
        newInfo.append("==recoder==\r\n" + recoder + "\r\n");
        newInfo.append("==msr==\r\n" + msr + "\r\n");
        newInfo.append("==mfe==\r\n" + mfe + "\r\n");
        newInfo.append("==lasfWeb==\r\n" + lasfWeb + "\r\n");
        newInfo.append("\r\n");
        Log.d(TAG, newInfo + "");
    }

    public Intent getConfigIntent(){
        return intent;
    }

    /**
     * Sub-configs read the intent only at construction, so whatever richRecognizeIntent adds is
     * seen only by later readers of getConfigIntent.
     */
    public void rich(Context context){
        EngineUtil.richRecognizeIntent(context,intent);
    }

    public String toLog(){
        return "";
    }

    /**
     * No retention is declared, so the default CLASS retention applies and the annotation is not
     * visible through runtime reflection.
     */
    public static @interface ConfigDefault {
        String Desc();

        String Default();
    }

    public static class BasicConfig {
        public String vdm;
        public String sce;
        public String pkg;
        public String pkgv;
        public List<String> useDecoders = new ArrayList<>();
        public LsrGrammar grammar;
        public boolean isContinuousRecognition;
        public boolean syncContacts;

        public BasicConfig(Intent intent) throws Exception {
            // A non-empty speech_domain gives vdm = that domain and sce = "cmd"; otherwise vdm =
            // "all" and sce = "iat". Non-empty speech_vdm and speech_sce then override either
            // value.
            String tmpDomain = intent.getStringExtra("speech_domain");
            Log.d(TAG, " tmpDomain " + tmpDomain);
            if (tmpDomain != null && !"".equals(tmpDomain)) {
                this.vdm = tmpDomain;
                this.sce = "cmd";
            } else {
                this.vdm = "all";
                this.sce = "iat";
            }
            String tmp_vdm = intent.getStringExtra("speech_vdm");
            String tmp_sce = intent.getStringExtra("speech_sce");
            String tmp_pkg = intent.getStringExtra("speech_pkg");
            String tmp_pkgv = intent.getStringExtra("speech_pkgv");
            if (tmp_vdm != null && !"".equalsIgnoreCase(tmp_vdm)) {
                this.vdm = tmp_vdm;
            }
            if (tmp_sce != null && !"".equalsIgnoreCase(tmp_sce)) {
                this.sce = tmp_sce;
            }
            if (tmp_pkg != null && !"".equalsIgnoreCase(tmp_pkg)) {
                this.pkg = tmp_pkg;
            }
            if (tmp_pkgv != null && !"".equalsIgnoreCase(tmp_pkgv)) {
                this.pkgv = tmp_pkgv;
            }

            // Checked by substring, so "ctc_app" passes while "music" throws LasfException with
            // code 5.
            if (!vdm.contains("all") &&
                    !vdm.contains("contacts") &&
                    !vdm.contains("ctc") &&
                    !vdm.contains("vod") &&
                    !vdm.contains("app") &&
                    !vdm.contains("was") &&
                    !vdm.contains("les")) {
                throw new LasfException("speech_vdm \"" + vdm + "\" is invalid!", 5);
            }

            // sce must contain "iat" or "cmd", else code 5 is thrown as for vdm.
            if (!sce.contains("iat") &&
                    !sce.contains("cmd")
                    ) {
                throw new LasfException("speech_sce \"" + sce + "\"is invalid!", 5);
            }
            // Continuous only when sce is exactly "iat" and the intent has no "<main>" extra or
            // does have an "sce" extra; sce "cmd" is never continuous.
            if ("iat".equals(sce)) {
                if (!intent.hasExtra("<main>") ||
                        intent.hasExtra("sce")) {
                    this.isContinuousRecognition = true;
                } else {
                    this.isContinuousRecognition = false;
                }
            } else {
                this.isContinuousRecognition = false;
            }

            // Only the substring "ctc" turns this on; vdm "contacts" passes validation but leaves
            // syncContacts false.
            if (vdm.contains("ctc")) {
                this.syncContacts = true;
            } else {
                this.syncContacts = false;
            }


            grammar = new LsrGrammar(intent);
            intent.getStringArrayExtra("<main>");
            // With extra_only_local true, useDecoders stays empty.
            boolean only_local=intent.getBooleanExtra("extra_only_local", false);
            if (!only_local) {
                new LasfWebConfig(intent);

                // Exact match: sce "cmd" picks the command decoder, while any other valid value,
                // such as "iat,cmd", picks the IAT decoder.
                if ("cmd".equals(sce)) {//任务类
                    this.useDecoders.add(LasfWebCmdDecoderImpl.class.getName());

                } else {

                    this.useDecoders.add(LasfWebIatDecoderImpl.class.getName());

                }

            }
        }


        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("\tisContinuousRecognition=" + isContinuousRecognition + "\r\n");
            builder.append("\tvdm=" + vdm + "\r\n");
            builder.append("\tsce=" + sce + "\r\n");
            builder.append("\tsyncContacts=" + syncContacts + "\r\n");
            builder.append("\tgrammar=" + (grammar == null ? "null" : grammar.hashCode()) + "\r\n");
            builder.append("\tuseDecoders:\r\n");
            if (useDecoders != null || useDecoders.size() < 1) {
                for (String string : useDecoders) {
                    builder.append("\t\t").append(string).append("\r\n");
                }
            }
            return builder.toString();
        }
    }

    public static class LasfWebConfig {
        private final static int LASF_WEB_DEFAULT_TIMOUT = 10*1000;
        public int timeout;
        public String clientPkg;
        public String clientPkgVer;


        public LasfWebConfig(Intent intent) {
            // lasf_web_timeout wins over thinkit_web_timeout, which wins over 10,000 ms; with only
            // thinkit_web_timeout = 5000 the result is 5000.
            this.timeout = intent.getIntExtra("thinkit_web_timeout", LASF_WEB_DEFAULT_TIMOUT);
            this.timeout = intent.getIntExtra("lasf_web_timeout", this.timeout);
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("\ttimeout=" + timeout + "\r\n");
            return builder.toString();
        }
    }

    public static class RecoderConfig {
        /**
         * The constructor leaves this at 0.
         */
        public int sampleRate;

        public RecoderConfig(Intent intent) {
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("\tsampleRate=" + sampleRate + "\r\n");
            return builder.toString();
        }
    }

    public static class MfeConfig {
        public int mfeParmSpeechEnd;

        public MfeConfig(Intent intent) {
            // -1 when the extra is absent.
            mfeParmSpeechEnd = intent.getIntExtra("thinkit_extra_mfe_parm_speech_end", -1);
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("\tmfeParmSpeechEnd=" + mfeParmSpeechEnd + "\r\n");
            return builder.toString();
        }
    }


    public static class MsrConfig {



        /**
         * Reads nothing from the intent, and toString returns an empty string.
         */
        public MsrConfig(Intent intent) {

        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            return builder.toString();
        }
    }
}
