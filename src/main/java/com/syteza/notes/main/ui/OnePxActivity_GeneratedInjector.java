/*
 * Hilt's injection entry for OnePxActivity; Hilt_OnePxActivity casts its activity component to
 * this interface.
 */
package com.syteza.notes.main.ui;

public interface OnePxActivity_GeneratedInjector {
  void injectOnePxActivity(OnePxActivity onePxActivity);
}
