/*
 * Builds a recognition configuration from the extras of an Intent. The constructor fills five
 * sections in order (basic, recorder, msr, mfe, web), then copies the caller package name and
 * version from basic into the web section. When only a package name is given, the version defaults
 * to "unknown". Each section reads its own extras, and printInfo logs all of them through their
 * toString methods.
 */
package com.lenovo.speech.util;

import android.content.Intent;

import com.lenovo.lasf.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Config {

    private static final String TAG = "Config";
    /**
     * An annotation that carries a default value and a description as strings; it declares no
     * retention, so it is not visible through reflection at run time.
     */
    public @interface ConfigDefault {
        String Default();
        String Desc();
    }

    private final Intent intent;

    public static class BasicConfig {
        public boolean isContinuousRecognition;

        public List<String> useDecoders = new ArrayList<String>();

        public String vdm;
        public String sce;
        public String pkg;
        public String pkgv;

        public boolean syncContacts;

        /**
         * Values are applied in layers. An absent or empty speech_domain gives vdm "all" and sce
         * "iat"; any other domain becomes vdm with sce "cmd". After that, each nonempty
         * speech_vdm, speech_sce, speech_pkg or speech_pkgv extra replaces its field. For example,
         * speech_domain "music" plus speech_sce "iat" yields vdm "music" and sce "iat".
         */
        public BasicConfig(Intent intent) throws Exception {
            // default vdm/sce from the domain extra
            String _vdm = intent.getStringExtra("speech_domain");
            if (_vdm == null || "".equals(_vdm)) {
                vdm = "all";
                sce = "iat";
            } else {
                vdm = _vdm;
                sce = "cmd";
            }

            // explicit extras override the defaults
            String _new_vdm = intent.getStringExtra("speech_vdm");
            String _new_sce = intent.getStringExtra("speech_sce");
            String _new_pkg = intent.getStringExtra("speech_pkg");
            String _new_pkgv = intent.getStringExtra("speech_pkgv");
            if (_new_vdm != null && !"".equalsIgnoreCase(_new_vdm)) {
                vdm = _new_vdm;
            }
            if (_new_sce != null && !"".equalsIgnoreCase(_new_sce)) {
                sce = _new_sce;
            }
            if (_new_pkg != null && !"".equalsIgnoreCase(_new_pkg)) {
                pkg = _new_pkg;
            }
            if (_new_pkgv != null && !"".equalsIgnoreCase(_new_pkgv)) {
                pkgv = _new_pkgv;
            }

            /**
             * decoders
             */
            if ("iat".equals(sce)) {
                isContinuousRecognition = true;
                if (intent.hasExtra(Constant.ACTION_ROOT) && !intent.hasExtra("sce")) {
                     isContinuousRecognition = false;
                }
            } else {
                isContinuousRecognition = false;
            }

            // True when vdm contains "ctc" anywhere, so the default "all" leaves it false.
            syncContacts = vdm.contains("ctc");

            // Decoder names are appended in array order; when the extra is absent, useDecoders
            // stays empty.
            String[] decoders = intent.getStringArrayExtra("<main>");
            if (decoders != null) {
                for (String decoder : decoders) {
                    useDecoders.add(decoder);
                }
            }

            boolean onlyLocal = intent.getBooleanExtra(Constant.EXTRA_ONLY_LOCAL, false);
            if (!onlyLocal) {
                new LasfWebConfig(intent);
            }
        }

        @Override
        public String toString() {
            StringBuilder result = new StringBuilder();
            result.append("\tisContinuousRecognition=" + isContinuousRecognition + "\r\n");
            result.append("\tvdm=" + vdm + "\r\n");
            result.append("\tsce=" + sce + "\r\n");
            result.append("\tsyncContacts=" + syncContacts + "\r\n");
            result.append("\tuseDecoders:" + "\r\n");

            if (useDecoders == null && useDecoders.size() >= 1) {

            } else {
                for(String str : useDecoders) {
                    result.append("\t\t" + str + "\r\n");
                }
            }

            return result.toString();
        }
    }

    public static class RecoderConfig {
        public int sampleRate;

        public RecoderConfig(final Intent intent) {
        }

        @Override
        public String toString() {
            StringBuilder result = new StringBuilder();
            result.append("\tsampleRate=" + sampleRate + "\r\n");
            return result.toString();
        }

    }

    public static class MsrConfig {
        public MsrConfig(final Intent _intent) {
        }

        @Override
        public String toString() {
            StringBuilder result = new StringBuilder();
            return result.toString();
        }
    }

    public static class MfeConfig {

        public int mfeParmSpeechEnd;

        public MfeConfig(final Intent intent) {
            // The value is -1 when the Intent lacks this extra.
            mfeParmSpeechEnd = intent.getIntExtra(Constant.THINKIT_EXTRA_MFE_PARAM_SPEECH_END, -1);
        }

        @Override
        public String toString() {
            StringBuilder result = new StringBuilder();
            result.append("\tmfeParmSpeechEnd=" + mfeParmSpeechEnd + "\r\n");

            return result.toString();
        }

    }

    public static class LasfWebConfig {
        public String clientPkg;
        public String clientPkgVer;

        private static final int LASF_WEB_DEFAULT_TIMOUT = 10000;
        public int timeout = LASF_WEB_DEFAULT_TIMOUT;

        /**
         * LASF_WEB_TIMEOUT is used first, then THINKIT_WEB_TIMEOUT, then 10000 when neither extra
         * is present.
         */
        public LasfWebConfig(final Intent intent) {
            timeout = intent.getIntExtra(Constant.LASF_WEB_TIMEOUT,
                    intent.getIntExtra(Constant.THINKIT_WEB_TIMEOUT, LASF_WEB_DEFAULT_TIMOUT));
        }

        @Override
        public String toString() {
            StringBuilder result = new StringBuilder();
            result.append("\ttimeout=" + timeout + "\r\n");
            return result.toString();
        }

    }

    public BasicConfig basic;
    public RecoderConfig recoder;
    public MsrConfig msr;
    public MfeConfig mfe;
    public LasfWebConfig lasfWeb;

    /**
     * Any exception thrown by BasicConfig propagates from here, and in that case the remaining
     * sections are not built.
     */
    public Config(final Intent _intent) throws Exception {
        intent = _intent;
        basic = new BasicConfig(_intent);
        recoder = new RecoderConfig(_intent);
        msr = new MsrConfig(_intent);
        mfe = new MfeConfig(_intent);
        lasfWeb = new LasfWebConfig(_intent);

        // A package name from basic overrides clientPkg. "unknown" is filled in only when a
        // package is set and no version is, so clientPkgVer stays null when both are absent.
        if(basic.pkg != null)
            lasfWeb.clientPkg = basic.pkg;
        if(basic.pkgv != null)
            lasfWeb.clientPkgVer = basic.pkgv;

        if(lasfWeb.clientPkg != null && lasfWeb.clientPkgVer == null)
            lasfWeb.clientPkgVer = "unknown";
    }

    /**
     * Each section is added by string concatenation, which calls its toString; the msr section
     * prints an empty body.
     */
    public void printInfo() {
        StringBuilder builder = new StringBuilder();
        builder.append("config:\r\n");
        builder.append("==basic==\r\n" + basic + "\r\n");
        builder.append("==recoder==\r\n" + recoder + "\r\n");
        builder.append("==msr==\r\n" + msr + "\r\n");
        builder.append("==mfe==\r\n" + mfe + "\r\n");
        builder.append("==lasfWeb==\r\n" + lasfWeb + "\r\n");
        builder.append("\r\n");
        Log.d(TAG, builder.toString());
    }

    public Intent getConfigIntent() {
        return intent;
    }

    public String toLog() {
        return "";
    }
}
