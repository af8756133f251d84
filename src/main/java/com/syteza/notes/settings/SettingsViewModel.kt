package com.syteza.notes.settings

import androidx.lifecycle.ViewModel
import com.syteza.notes.sync.cloud.IDataSync
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * The settings screen's sync actions. The component creates it with no arguments and then sets
 * dataSync (SettingsViewModel_MembersInjector).
 */
@HiltViewModel
class SettingsViewModel @Inject constructor() : ViewModel() {

    @Inject
    lateinit var dataSync: IDataSync

    val isSyncing: Boolean
        get() = dataSync.isSync

    fun syncData() {
        dataSync.syncData()
    }
}
