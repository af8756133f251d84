/*
 * Holds one parsed entry of a note's JSON text: spoken text, speaker and translation.
 */
package com.syteza.notes.levoice

import com.google.gson.annotations.SerializedName

data class AINotesData(
    @SerializedName("rawText") var rawText: String? = null,
    @SerializedName("speaker") var speaker: String? = null,
    @SerializedName("translate") var translate: String? = null
)
