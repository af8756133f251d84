/*
 * Shared string keys for Intent extras read by the configuration code, plus two numeric error
 * codes.
 */
package com.lenovo.speech.util;

public class Constant {
    public static final String PCM_PATH = "pcm_path";

    /**
     * Read by MfeConfig, which falls back to -1 when this extra is absent.
     */
    public static final String THINKIT_EXTRA_MFE_PARAM_SPEECH_END = "thinkit_extra_mfe_parm_speech_end";

    public static final String THINKIT_WEB_TIMEOUT = "thinkit_web_timeout";

    public static final String LASF_WEB_TIMEOUT = "lasf_web_timeout";

    public static final String EXTRA_ONLY_LOCAL = "extra_only_local";

    public static final String ACTION_ROOT = "<main>";

    public static final int ERROR_SPEECH_TIMEOUT = 6;

    public static final int ERROR_NO_MATCH = 7;

}
