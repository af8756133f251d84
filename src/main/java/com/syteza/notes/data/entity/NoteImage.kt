/*
 * Pairs an image path with an integer type, compared by value.
 */
package com.syteza.notes.data.entity

data class NoteImage(val type: Int, val path: String)
