/*
 * Action and permission strings shared by the notes list broadcast.
 */
package com.syteza.notes.data.utils

object Constants {
    const val ACTION_UPDATE_LIST = "com.syteza.notes.UPDATE_LIST"
    const val ACTION_NOTES_BROADCAST_PERMISSION = "com.syteza.notes.broadcast_PERMISSION"
}
