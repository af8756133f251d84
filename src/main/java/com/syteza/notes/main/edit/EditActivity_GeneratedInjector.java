/*
 * Injection entry point that Hilt_EditActivity casts its component to before it fills
 * EditActivity's fields.
 */
package com.syteza.notes.main.edit;

public interface EditActivity_GeneratedInjector {
  void injectEditActivity(EditActivity editActivity);
}
