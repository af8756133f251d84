/*
 * Searches notes by a key and publishes the matches through searchNotes. The query runs in
 * viewModelScope on the IO dispatcher, so observers receive results asynchronously.
 */
package com.syteza.notes.main.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.syteza.notes.data.entity.Note
import com.syteza.notes.data.repository.DbRepository
import com.syteza.notes.main.utils.MainDataUtils
import com.syteza.notes.utils.Logger
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SearchViewModel @Inject constructor(private val dbRepository: DbRepository) : ViewModel() {
    val searchNotes = MutableLiveData<List<Note>>()
    fun queryViaSearchKey(queryKey: String?) {
        Logger.d("start queryViaSearchKey")
        // postValue is used because this runs off the main thread. A null key posts nothing, so
        // observers keep the previous results.
        viewModelScope.launch(Dispatchers.IO) {
            if (queryKey != null) {
                Logger.d("queryViaSearchKey key: $queryKey")
                searchNotes.postValue(MainDataUtils.getSearchNotes(dbRepository, queryKey))
            }
        }
    }
}
