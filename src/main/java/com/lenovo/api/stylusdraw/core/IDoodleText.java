/*
 * Contract for attaching a text recognition listener and detaching it again without naming it.
 */
package com.lenovo.api.stylusdraw.core;

import com.lenovo.api.stylusdraw.touch.TextRecognitionListener;

public interface IDoodleText {
    public void addRecognitionListener(TextRecognitionListener recognitionListener);
    public void removeRecognitionListener();
}
