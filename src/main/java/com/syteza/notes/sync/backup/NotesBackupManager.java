/*
 * Declares an empty class with no fields or methods.
 */
package com.syteza.notes.sync.backup;

public class NotesBackupManager {
}
