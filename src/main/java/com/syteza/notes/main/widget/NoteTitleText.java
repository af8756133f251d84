/*
 * A multi-line title field without suggestions that is wired into the note editor through three
 * setters: the body view, a text-change listener it asks for the note id, and a drop listener.
 * Lifting a finger on it takes focus and moves a SHOW-mode note into EDIT mode. Incoming content
 * is first reduced to plain text in performReceiveContent and then reaches onReceiveContent.
 * There, when a drop listener is set, a drop goes to that listener instead of being inserted here.
 * When any drag ends, the same listener is told to finish.
 */
package com.syteza.notes.main.widget;

import android.content.ClipData;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.ContentInfo;
import android.view.DragEvent;
import android.view.MotionEvent;

import com.syteza.notes.main.edit.NoteMode;
import com.syteza.notes.utils.Logger;

public class NoteTitleText extends BaseEditText {
    /**
     * Told of text dropped on the title (to insert it) and of the end of each drag (to save).
     */
    public interface OnDropFinishListener {
        void onDropFinish();

        void onReceiveContent(ClipData.Item item);
    }

    private OnDropFinishListener mDropFinishListener;
    private NotesEditText mNotesEditText;
    private NotesEditText.TextChangeListener mTextChangeListener;

    /** The note body this title belongs to. */
    public void setNotesEditText(NotesEditText notesEditText) {
        mNotesEditText = notesEditText;
    }

    public void setTextChangeListener(NotesEditText.TextChangeListener listener) {
        mTextChangeListener = listener;
    }

    /** The id of the note being edited, from the listener (the editor); null without one. */
    public Long getNoteID() {
        return mTextChangeListener == null ? null : mTextChangeListener.getNoteID();
    }

    public void setOnDropFinishListener(OnDropFinishListener dropFinishListener) {
        mDropFinishListener = dropFinishListener;
    }

    public NoteTitleText(Context context) {
        this(context, null);
    }

    public NoteTitleText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoteTitleText(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public NoteTitleText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initInputType(context);
    }

    /**
     * Sets the same input type that setEditable(true) restores, so a newly built title and a
     * re-enabled one accept text alike.
     */
    private void initInputType(Context context) {
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    public void setEditable(boolean enable) {
        if (enable) {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        } else {
            // TYPE_NULL marks the field as having no editable content, so the title can't be typed
            // into while disabled.
            setInputType(InputType.TYPE_NULL);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lifting acts: it makes the view focusable, takes focus, shows the cursor
        // and switches a SHOW-mode note to EDIT. The event still goes on to EditText so the cursor
        // is placed as usual.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setFocusable(true);
            setFocusableInTouchMode(true);
            requestFocus();
            setCursorVisible(true);
            if (getMode() == NoteMode.SHOW) {
                setMode(NoteMode.EDIT);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public ContentInfo performReceiveContent(ContentInfo payload) {
        try {
            // Strip object replacement characters and receive the content as plain text
            ClipData clip = payload.getClip();
            // Only the first clip item is kept. U+FFFC, the placeholder character for embedded
            // objects, is removed so none lands in the title.
            String text =
                    clip.getItemAt(0).getText().toString().replace("\ufffc", "");
            ClipData newClip = ClipData.newPlainText(null, text);
            // The rebuilt payload keeps the source of the original payload.
            payload =
                    new ContentInfo.Builder(newClip, payload.getSource())
                            .setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT)
                            .build();
        } catch (Exception e) {
            // Any failure here, such as a first item with no text, leaves the original payload to
            // be received unchanged.
            Logger.d(e.getMessage());
        }
        return super.performReceiveContent(payload);
    }

    @Override
    public ContentInfo onReceiveContent(ContentInfo payload) {
        // A drop hands its first item to the listener, which inserts the text.
        if (payload.getSource() == ContentInfo.SOURCE_DRAG_AND_DROP && mDropFinishListener != null) {
            mDropFinishListener.onReceiveContent(payload.getClip().getItemAt(0));
            // Returning null tells the platform that all the content was consumed, so EditText
            // inserts nothing itself.
            return null;
        }
        return super.onReceiveContent(payload);
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        // The superclass handles the drag first and its result is returned unchanged.
        // ACTION_DRAG_ENDED also reaches this view for drags that ended elsewhere, so onDropFinish
        // runs for those too.
        boolean result = super.onDragEvent(event);
        if (event.getAction() == DragEvent.ACTION_DRAG_ENDED && mDropFinishListener != null) {
            mDropFinishListener.onDropFinish();
        }
        return result;
    }
}
