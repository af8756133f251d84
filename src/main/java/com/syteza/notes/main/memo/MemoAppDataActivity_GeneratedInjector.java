/*
 * Injection entry point that Hilt_MemoAppDataActivity casts its component to before it fills
 * MemoAppDataActivity's fields.
 */
package com.syteza.notes.main.memo;

public interface MemoAppDataActivity_GeneratedInjector {
  void injectMemoAppDataActivity(MemoAppDataActivity memoAppDataActivity);
}
