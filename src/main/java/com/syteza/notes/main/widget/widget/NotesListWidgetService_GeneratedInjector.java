/*
 * Declares the hook that injects dependencies into a NotesListWidgetService.
 */
package com.syteza.notes.main.widget.widget;

public interface NotesListWidgetService_GeneratedInjector {
  void injectNotesListWidgetService(NotesListWidgetService noteListWidgetService);
}
