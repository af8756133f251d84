/*
 * Hilt's injection entry for OnePxService; Hilt_OnePxService casts its service component to this
 * interface.
 */
package com.syteza.notes.main.ui;

public interface OnePxService_GeneratedInjector {
  void injectOnePxService(OnePxService onePxService);
}
