/*
 * Captures the generic List<MemoNote?> type so that Gson can deserialize lists of notes.
 */
package com.syteza.notes.main.memo

import com.google.gson.reflect.TypeToken
import com.syteza.notes.data.entity.MemoNote

class MemoNoteListType : TypeToken<List<MemoNote?>>() {
}
