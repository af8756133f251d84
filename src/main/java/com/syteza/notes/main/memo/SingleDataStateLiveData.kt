/*
 * Lazily created shared LiveData that holds a nullable Boolean state.
 */
package com.syteza.notes.main.memo

import androidx.lifecycle.MutableLiveData

val SingleDataStateLiveData: Lazy<MutableLiveData<Boolean?>?> = lazy {
    MutableLiveData()
}
