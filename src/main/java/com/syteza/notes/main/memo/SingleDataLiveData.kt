/*
 * Lazily created shared LiveData that holds a single nullable memo note.
 */
package com.syteza.notes.main.memo

import androidx.lifecycle.MutableLiveData
import com.syteza.notes.data.entity.MemoNote

val SingleDataLiveData: Lazy<MutableLiveData<MemoNote?>?> = lazy {
    MutableLiveData()
}
