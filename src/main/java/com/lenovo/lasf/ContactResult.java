package com.lenovo.lasf;

import com.lenovo.lasf.speech.LenovoSTT;

/**
 * Maps a numeric error code to a localized message. Codes 1 to 8 have their own strings; any other
 * code gets the unknown-error text.
 */
public class ContactResult {
    private int mErrorCode;
    private String mErrorMessage;

    private ContactResult() {

    }

    /**
     * The only way to create an instance. The message is looked up later.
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
     * Needs LenovoSTT.sContext to be set. The string is resolved again on every call.
     */
    public String getErrorMessage() {
        switch (mErrorCode) {
            case 1:
                mErrorMessage = LenovoSTT.sContext.getResources().getString(R.string.tips_error_1);
                break;
            case 2:
                mErrorMessage = LenovoSTT.sContext.getResources().getString(R.string.tips_error_2);
                break;
            case 3:
                mErrorMessage = LenovoSTT.sContext.getResources().getString(R.string.tips_error_3);
                break;
            case 4:
                mErrorMessage = LenovoSTT.sContext.getResources().getString(R.string.tips_error_4);
                break;
            case 5:
                mErrorMessage = LenovoSTT.sContext.getResources().getString(R.string.tips_error_5);
                break;
            case 6:
                mErrorMessage = LenovoSTT.sContext.getResources().getString(R.string.tips_error_6);
                break;
            case 7:
                mErrorMessage = LenovoSTT.sContext.getResources().getString(R.string.tips_error_7);
                break;
            case 8:
                mErrorMessage = LenovoSTT.sContext.getResources().getString(R.string.tips_error_8);
                break;
            default:
                mErrorMessage = LenovoSTT.sContext.getResources().getString(R.string.tips_error_unknown);
                break;
        }
        return mErrorMessage;
    }
}
