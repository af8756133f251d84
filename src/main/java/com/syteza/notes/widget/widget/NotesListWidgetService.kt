/*
 * Serves the list widget's item views by handing each request to NotesRemoteViewsFactory.
 */
package com.syteza.notes.widget.widget

import android.content.Intent
import android.widget.RemoteViewsService
import g3.NotesRemoteViewsFactory

class NotesListWidgetService : RemoteViewsService() {

    /**
     * 与数据绑定的 Adapter 间的桥梁，将数据加载到列表
     */
    override fun onGetViewFactory(intent: Intent?): RemoteViewsFactory {
        // Each call creates a new factory with the application context and the intent that bound
        // the list.
        return NotesRemoteViewsFactory(applicationContext, intent)
    }

}
