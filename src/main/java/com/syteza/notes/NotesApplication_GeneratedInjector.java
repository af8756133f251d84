/*
 * Interface the singleton component implements to inject NotesApplication's fields.
 */
package com.syteza.notes;

public interface NotesApplication_GeneratedInjector {
  void injectNotesApplication(NotesApplication notesApplication);
}
