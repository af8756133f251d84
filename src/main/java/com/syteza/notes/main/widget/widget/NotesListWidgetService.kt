/*
 * Hilt entry-point RemoteViewsService that gives the notes-list widget its row factory, with
 * DbRepository injected first.
 */
package com.syteza.notes.main.widget.widget

import android.content.Intent
import android.widget.RemoteViewsService
import com.syteza.notes.data.repository.DbRepository
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * 便签列表widget的RemoteViewsService
 */
@AndroidEntryPoint
class NotesListWidgetService : Hilt_NotesListWidgetService() {
    @Inject
    lateinit var dbRepository: DbRepository

    /**
     * Each request gets a new factory built on the application context.
     */
    override fun onGetViewFactory(intent: Intent?): RemoteViewsService.RemoteViewsFactory {
        return NotesListRemoteViewsFactory(this.applicationContext, intent, dbRepository)
    }
}
