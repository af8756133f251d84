/*
 * Holds a shared Boolean LiveData flag that is created only when its value is first read.
 */
package com.syteza.notes.main.memo

import androidx.lifecycle.MutableLiveData

val InsertDataCompleteLiveData = lazy {
    MutableLiveData<Boolean>()
}
