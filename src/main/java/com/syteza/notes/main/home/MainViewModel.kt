/*
 * Holds the notes home screen's data and layout flags as LiveData, and loads, inserts, deletes and
 * searches notes through the injected database repository on coroutines tied to the ViewModel's
 * lifetime. The update setters assign value directly, so they must run on the main thread, and
 * they publish only when the value changes. Background work publishes with postValue instead. The
 * note-list result carries an insert flag and a uuid, so observers can tell a reload after an
 * insert from a plain refresh.
 */
package com.syteza.notes.main.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.syteza.notes.data.entity.ConfigResponse
import com.syteza.notes.data.entity.Note
import com.syteza.notes.data.repository.DbRepository
import com.syteza.notes.data.repository.RemoteRepository
import com.syteza.notes.levoice.AINotesDB
import com.syteza.notes.main.utils.ApplicationContext
import com.syteza.notes.main.utils.MainDataUtils
import com.syteza.notes.main.utils.SingleLiveData
import com.syteza.notes.sync.cloud.IDataSync
import com.syteza.notes.utils.DeviceUtils
import com.syteza.notes.utils.Logger
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainViewModel @Inject constructor(val dbRepository: DbRepository, private val remoteRepository: RemoteRepository, val dataSync: IDataSync) : ViewModel() {

    /**
     * The Triple holds, in order, whether the load followed an insert, the loaded notes, and the
     * caller's uuid, which is empty when none is given.
     */
    private val _notes = MutableLiveData<Triple<Boolean, List<Note>, String>>()
    var notes:LiveData<Triple<Boolean, List<Note>, String>> = _notes;
    /**
     * Pairs the caller's insertType with the note after an insert attempt.
     */
    var insertNote = SingleLiveData<Pair<Int, Note>>();
    var deleteNotes = MutableLiveData<List<Note>>();
    val searchNotes = MutableLiveData<List<Note>>()
    var isEditState = MutableLiveData<Boolean>();//true is edit state, false is normal other state
    var isNoteFUllScreen = MutableLiveData<Boolean>();//true  is full, false is window
    var screenConfiguration = MutableLiveData<Int>();//screen configuration
    var isMainShowBothListAndDetail = MutableLiveData<Boolean>();
    var isPortraitListState = MutableLiveData<Boolean>();

    /**
     * Skipping equal values keeps observers from firing again for a state they already hold.
     */
    fun updateIsEditState(isEdit:Boolean){
        Logger.d("updateIsEditState isEdit:"+isEdit);
        if(isEditState.value == null || isEditState.value != isEdit){
            isEditState.value = isEdit;
            Logger.d("updateIsEditState isEdit:"+isEdit+" changed");
        }
    }

    fun updateScreenConfiguration(configuration:Int){
        Logger.d("updateScreenConfiguration configuration:"+configuration);
        if(screenConfiguration.value == null || screenConfiguration.value != configuration){
            screenConfiguration.value = configuration;
            Logger.d("updateScreenConfiguration configuration:"+configuration+" changed");
        }
    }

    fun updateIsPortraitListState(isPortrait:Boolean){
        Logger.d("updateIsPortraitListState isPortrait:"+isPortrait);
        if(isPortraitListState.value == null || isPortraitListState.value != isPortrait){
            isPortraitListState.value = isPortrait;
            Logger.d("updateIsPortraitListState isPortrait:"+isPortrait+" changed");
        }
    }

    /**
     * Unlike updateIsPortraitListState, this posts even when the value is unchanged, so observers
     * fire again, and it may be called from any thread.
     */
    fun forceUpdateIsPortraitListState(isPortrait:Boolean){
        Logger.d("forceUpdateIsPortraitListState isPorttrait: $isPortrait")
        isPortraitListState.postValue(isPortrait)
    }

    fun updateIsNoteFUllScreen(isNoteFull:Boolean){
        Logger.d("updateIsNoteFUllScreen isNoteFull:"+isNoteFull);
        if(isNoteFUllScreen.value == null || isNoteFUllScreen.value != isNoteFull){
            isNoteFUllScreen.value = isNoteFull;
            // The device-wide full-screen flag is updated only on a real change, keeping it in
            // step with this LiveData.
            DeviceUtils.setIsFullScreen(isNoteFull)
            Logger.d("updateIsNoteFUllScreen isNoteFull:"+isNoteFull+" changed");
        }
    }

    fun updateIsMainShowBothListAndDetail(isShowBoth:Boolean){
        Logger.d("updateIsMainShowBothListAndDetail isShowBoth:"+isShowBoth);
        // An unset value is null, which differs from both true and false, so the first call always
        // publishes.
        if(isMainShowBothListAndDetail.value != isShowBoth){
            isMainShowBothListAndDetail.value = isShowBoth;
            Logger.d("updateIsMainShowBothListAndDetail isShowBoth:"+isShowBoth+" changed");
        }
    }


    /**
     * The whole list is reloaded on Dispatchers.IO rather than patched in place.
     */
    fun queryAllNote(isInsertQuery:Boolean,uuid:String){
        viewModelScope.launch(Dispatchers.IO) {
            Logger.d("queryAllNote..........")
            _notes.postValue(Triple(isInsertQuery, MainDataUtils.getAllNotesInfo(dbRepository), uuid))
        }
    }
    fun queryAllNote(isInsertQuery:Boolean){
        queryAllNote(isInsertQuery,"")
    }
    fun queryAllNote(){
        queryAllNote(false)
    }
    fun config(name: String) {
        viewModelScope.launch {
            // The response is fetched but not used yet
            val response: ConfigResponse? = remoteRepository.config(name)
        }
    }

    fun insertNote(note: Note, insertType: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            Logger.d("insertNote");
            val res = dbRepository.insert(note)
            // The repository's result decides the outcome. For example, a result of 42 sets
            // note.id to 42, while 0 or a negative value clears uuid so observers can tell the
            // insert failed.
            if(res > 0){
                note.id = res
            }else{
                note.uuid = ""
            }
            insertNote.postValue(Pair(insertType, note))
        }
    }

    fun queryDelNoteByUuids(ids: List<String>) {
        // Unlike the other queries, this launches without Dispatchers.IO and so runs on
        // viewModelScope's main dispatcher.
        viewModelScope.launch {
            Logger.d("delete ids : $ids")
            deleteNotes.postValue(dbRepository.getNoteByUuids(ids));
        }
    }

    /**
     * Database rows are deleted, and the list optionally reloaded, only when ids is non-empty. AI
     * notes are deleted per id in every case. For example, empty ids with aiNoteIds ["a"] makes
     * one AINotesDB call and no reload.
     */
    fun deleteNoteByIds(ids: List<Long>, aiNoteIds: List<String>, updateList: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            if(ids.isNotEmpty()){
                dbRepository.deleteByIds(ids);
                if(updateList){
                    // queryAllNote launches its own coroutine, so the reload is not awaited before
                    // the AI-note deletions below.
                    queryAllNote()
                }
            }
            for (id in aiNoteIds) {
                AINotesDB.deleteAINotes(ApplicationContext.context, id)
            }
        }
    }

    fun syncData() {
        dataSync.autoSync()
    }

    fun queryViaSearchKey(queryKey: String?) {
        Logger.d("start queryViaSearchKey");
        viewModelScope.launch(Dispatchers.IO) {
            // A null key posts nothing, so searchNotes keeps its previous result.
            queryKey?.let {
                Logger.d("queryViaSearchKey key: $it")
                searchNotes.postValue(MainDataUtils.getSearchNotes(dbRepository, it))
            }
        }
    }
}
