/*
 * Hilt_NotesFirstWidget casts the broadcast component to this type to inject a NotesFirstWidget.
 */
package com.syteza.notes.main.widget.widget;

public interface NotesFirstWidget_GeneratedInjector {
  void injectNotesFirstWidget(NotesFirstWidget notesFirstWidget);
}
