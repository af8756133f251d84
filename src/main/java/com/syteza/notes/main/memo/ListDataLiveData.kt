/*
 * Lazily built shared LiveData that carries a nullable list of memo notes.
 */
package com.syteza.notes.main.memo

import androidx.lifecycle.MutableLiveData
import com.syteza.notes.data.entity.MemoNote

val ListDataLiveData: Lazy<MutableLiveData<List<MemoNote?>?>?> = lazy {
    MutableLiveData()
}
