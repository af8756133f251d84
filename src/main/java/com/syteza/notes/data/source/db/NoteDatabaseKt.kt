/*
 * Holds the file name and schema version NoteDatabase is built with.
 */
package com.syteza.notes.data.source.db

internal const val DB_NAME = "notes.db"

internal const val DB_VERSION = 10
