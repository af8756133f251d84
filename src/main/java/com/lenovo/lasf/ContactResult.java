/*
 * Wraps a speech-recognition error code and turns it into a localized message. parseResult is the
 * only way to create an instance. getErrorMessage looks up a string resource through the static
 * sContext of the imported speech class, which must already be set when the lookup runs.
 */
package com.lenovo.lasf;

import android.speech.SpeechRecognizer;

import com.lenovo.lasf.speech.LenovoSTT;

public class ContactResult {
    private int mErrorCode;
    private String mErrorMessage;

    private ContactResult() {

    }

    /**
     * Stores the code unchecked; any int is accepted, and codes with no matching message are
     * handled at lookup.
     */
    public static ContactResult parseResult(int errorCode) {
        ContactResult result = new ContactResult();
        result.mErrorCode = errorCode;
        return result;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Rebuilds mErrorMessage on every call from the current resources; any code other than the
     * eight SpeechRecognizer constants listed gets the tips_error_unknown string.
     */
    public String getErrorMessage() {
        switch (mErrorCode) {
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                mErrorMessage = LenovoSTT.sContext.getResources().getString(R.string.tips_error_1);
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                mErrorMessage = LenovoSTT.sContext.getResources().getString(R.string.tips_error_2);
                break;
            case SpeechRecognizer.ERROR_AUDIO:
                mErrorMessage = LenovoSTT.sContext.getResources().getString(R.string.tips_error_3);
                break;
            case SpeechRecognizer.ERROR_SERVER:
                mErrorMessage = LenovoSTT.sContext.getResources().getString(R.string.tips_error_4);
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                mErrorMessage = LenovoSTT.sContext.getResources().getString(R.string.tips_error_5);
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                mErrorMessage = LenovoSTT.sContext.getResources().getString(R.string.tips_error_6);
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                mErrorMessage = LenovoSTT.sContext.getResources().getString(R.string.tips_error_7);
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                mErrorMessage = LenovoSTT.sContext.getResources().getString(R.string.tips_error_8);
                break;
            default:
                mErrorMessage = LenovoSTT.sContext.getResources().getString(R.string.tips_error_unknown);
                break;
        }
        return mErrorMessage;
    }
}
