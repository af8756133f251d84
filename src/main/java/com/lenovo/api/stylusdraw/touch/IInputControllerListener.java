package com.lenovo.api.stylusdraw.touch;

/**
 * Told of a long press on the editor view, in view pixels.
 */
public interface IInputControllerListener {
    void onLongPress(float x, float y);
}
