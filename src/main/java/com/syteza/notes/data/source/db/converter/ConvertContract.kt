/*
 * Defines the JSON keys and integer type codes that encode a note's content as an array of typed
 * objects. TYPE picks an object's kind, and the nested object for that kind lists the keys its
 * entries use.
 */
package com.syteza.notes.data.source.db.converter

object ConvertContract {

    /**
     * Marks graffiti images by name: OldNotesHandler checks an old path for this prefix and puts
     * it in front of the new file name.
     */
    const val TU_YA_NAME = "innk_"

    const val TYPE = "type"
    const val TYPE_PLAIN = 0
    const val TYPE_IMAGE = 1
    const val TYPE_TODO = 2
    const val TYPE_VOICE = 3
    const val TYPE_GRAFFITI = 4

    object PLAIN {
        const val TEXT = "text"
    }

    object IMAGE {
        const val NAME = "name"
        const val FOLDER = "folder"
        const val LOCATION = "location"
        const val WIDTH = "width"
        const val HEIGHT = "height"
        const val SIZETYPE = "sizeType"
        const val SCALE = "scale"
        const val LINECOUNT = "line_count"
    }

    object TUYA {
        const val NAME = "name"
        const val FOLDER = "folder"
        const val WIDTH = "width"
        const val HEIGHT = "height"
        const val SCALE = "scale"
    }

    object VOICE {
        const val NAME = "name"
        const val FOLDER = "folder"
        const val LENGTH = "length"
        const val RESULT = "result"
    }

    object TODO {
        const val CHECK = "check"
        const val TEXT = "text"
    }
}
