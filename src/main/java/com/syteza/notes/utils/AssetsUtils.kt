/*
 * Reads a whole asset file as UTF-8 text and closes the stream afterwards.
 */
package com.syteza.notes.utils

import android.content.Context

object AssetsUtils {
    fun loadJsonFromAsset(context: Context, filePath: String): String {
        return context.assets.open(filePath).bufferedReader().use { it.readText() }
    }
}
