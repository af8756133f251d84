/*
 * Declares the one injection method Hilt_NotesService calls after casting its generated component.
 */
package com.syteza.notes.data.service;

public interface NotesService_GeneratedInjector {
  void injectNotesService(NotesService notesService);
}
