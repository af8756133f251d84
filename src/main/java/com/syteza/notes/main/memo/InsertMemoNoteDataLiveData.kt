/*
 * Shared Boolean LiveData flag, built lazily on first access through value.
 */
package com.syteza.notes.main.memo

import androidx.lifecycle.MutableLiveData

val InsertMemoNoteDataLiveData: Lazy<MutableLiveData<Boolean>> = lazy {
    MutableLiveData()
}
