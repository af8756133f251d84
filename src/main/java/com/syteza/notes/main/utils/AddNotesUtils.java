/*
 * Turns the text of a clipboard item into a new note. createNotes puts the text into a temporary
 * NotesEditText and a title taken from it into a plain EditText, converts both through
 * ConvertSpan2Json into the note and passes the note to updateNoteData. updateNoteData requests a
 * sync, inserts the note on a background thread and then broadcasts a list refresh on the UI
 * thread.
 */
package com.syteza.notes.main.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.widget.EditText;

import com.syteza.notes.data.entity.Note;
import com.syteza.notes.data.repository.DbRepository;
import com.syteza.notes.main.converter.ConvertSpan2Json;
import com.syteza.notes.main.converter.olddata.ThreadExecutor;
import com.syteza.notes.main.widget.NotesEditText;
import com.syteza.notes.sync.cloud.IDataSync;
import com.syteza.notes.utils.Logger;

public class AddNotesUtils {

    public static void createNotes(Activity mContext, ClipData.Item dataItem,
                                   IDataSync iDataSync, DbRepository repository) {
        Logger.d("CreateNotes");
        Note note = new Note(true);
        NotesEditText notesEditText = new NotesEditText(mContext);
        EditText titleEditText = new EditText(mContext);
        CharSequence text = dataItem.getText();
        // When the item has no text, the conversion and the insert still run with both edit texts
        // empty.
        if (text != null) {
            Editable editableText = notesEditText.getEditableText();
            Editable titleEditableText = titleEditText.getEditableText();
            if (editableText != null && titleEditableText != null) {
                editableText.append(text);
                String title;
                Logger.d("indexof: " + text.toString().indexOf("\n"));
                // The title is the text before the first newline, cut to 200 characters:
                // "Milk\nEggs" gives "Milk", and a single 250-character line keeps its first 200.
                if (text.toString().contains("\n")) {
                    title = text.toString().substring(0, text.toString().indexOf("\n"));
                } else {
                    title = text.toString();
                }
                if (title.length() > 200) {
                    titleEditableText.append(title.substring(0, 200));
                } else {
                    titleEditableText.append(title);
                }
            }
        }
        ConvertSpan2Json convertSpan2Json = new ConvertSpan2Json(notesEditText, titleEditText);
        // convert runs before updateNoteInfo receives the note that is inserted afterwards.
        convertSpan2Json.convert(false);
        convertSpan2Json.updateNoteInfo(note);
        updateNoteData(mContext, note, iDataSync, repository);
    }

    private static void updateNoteData(Context mContext, Note note, IDataSync iDataSync, DbRepository repository) {
        Logger.d("updateNoteData");
        iDataSync.doNotesUpdateModifyTimeError(note);
        // The sync is requested here, before the background insert has run.
        iDataSync.autoSync();
        ThreadExecutor.execute(() -> {
            long insert = repository.insert(note);
            Logger.d("updateNoteData >>> insert result: " + insert);
            ThreadExecutor.runOnUiThread(() -> {
                mContext.sendBroadcast(new Intent("com.syteza.notes.UPDATE_LIST"),
                        "com.syteza.notes.broadcast_PERMISSION");
            });
        });
    }

}
