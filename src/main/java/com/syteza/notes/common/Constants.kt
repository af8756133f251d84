/*
 * Shared constants, including a pen service component name in package/class form, an export folder
 * name, and -1 as the invalid id.
 */
package com.syteza.notes.common

object Constants {
    const val PEN_SET_FREEWRITE_ON = "pen_set_freewrite_on"
    const val PEN_SERVICE_VIEW_EVENT_SERVICE = "com.lenovo.penservice/com.lenovo.penservice.service.ViewEventService"

    const val Export_path: String = "MemoryBank"

    /**
     * 无效id
     */
    const val INVALID_ID = -1L

    const val OBJ_CHAR = "\uFFFC"
}
