package com.lenovo.api.stylusdraw.touch;

/**
 * Listener for text recognition results (see IDoodleText).
 */
public interface TextRecognitionListener {
}
