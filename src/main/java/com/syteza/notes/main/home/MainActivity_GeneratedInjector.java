/*
 * Injection entry point that Hilt_MainActivity casts its component to before it fills
 * MainActivity's fields.
 */
package com.syteza.notes.main.home;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
