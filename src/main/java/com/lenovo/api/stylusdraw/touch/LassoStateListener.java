package com.lenovo.api.stylusdraw.touch;

/**
 * Told when a lasso starts being drawn and when it is finished.
 */
public interface LassoStateListener {
    void onLassoDraw();

    void lassoDrawFinish();
}
