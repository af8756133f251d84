package com.syteza.notes.data.source.db.dao

/**
 * The type converters NoteDao names. Every Note column is a plain integer or text value, so it
 * holds none (NoteDao_Impl.getRequiredConverters is empty).
 */
class Converters
