/*
 * Injection entry point that Hilt_PreviewFragment casts its fragment component to before it fills
 * PreviewFragment's fields.
 */
package com.syteza.notes.main.home;

public interface PreviewFragment_GeneratedInjector {
  void injectPreviewFragment(PreviewFragment previewFragment);
}
