package com.syteza.notes.main.converter;

import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;

import com.syteza.notes.data.entity.Note;
import com.syteza.notes.main.R;
import com.syteza.notes.main.ui.edit.paragraph.Paragraph;
import com.syteza.notes.main.ui.edit.spans.EmptyGraffitiSpan;
import com.syteza.notes.main.ui.edit.spans.IImage;
import com.syteza.notes.main.ui.edit.spans.ImageSpan;
import com.syteza.notes.main.ui.edit.spans.TodoSpan;
import com.syteza.notes.main.ui.edit.spans.VoiceSpan;
import com.syteza.notes.main.ui.edit.voice.MediaManager;
import com.syteza.notes.main.widget.NotesEditText;
import com.syteza.notes.utils.Logger;
import com.syteza.notes.utils.StringUtils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the result of one conversion: convert never clears the buffers, the array or the flags, so
 * calling it twice on one instance appends every entry again.
 */
public class ConvertSpan2Json {
    private static final String TAG = "ConvertSpan2Json";

    private static final String PERCENT = "%";

    private final StringBuilder contentBuffer = new StringBuilder();
    private final JSONArray jsonArray = new JSONArray();

    private final NotesEditText editor;
    private final EditText titleEditor;


    private boolean containsImage;
    private boolean containsTodoSpan;
    private boolean containsVoice;
    private boolean containsTyYa;
    /**
     * Each file list ends every name with a comma, e.g. "a.jpg,b.jpg,".
     */
    private final StringBuilder img_files = new StringBuilder();
    private final StringBuilder tu_ya_files = new StringBuilder();
    private final StringBuilder voice_files = new StringBuilder();

    /**
     * Starts true so a walk over no paragraphs still calls savePlainText, which then does nothing
     * because start is -1.
     */
    private boolean hasPendingText = true;

    /**
     * Stays "" until a conversion finishes; updateNoteInfo takes an empty value as "nothing to
     * save".
     */
    private String data = "";
    /**
     * start and end are -1 when no plain-text range is pending; otherwise they are offsets into
     * the editable with end exclusive.
     */
    private int end = -1;
    private String first_img = "";
    private int start = -1;
    private String summary = "";
    private String title = "";

    /**
     * public constructor
     *
     * @param editor       the {@link NotesEditText}
     * @param titleEditor  the title {@link EditText}
     */
    public ConvertSpan2Json(final NotesEditText editor, final EditText titleEditor) {
        this.editor = editor;
        this.titleEditor = titleEditor;
    }

    /**
     * convert from editor
     *
     * @param isAutoSaveTitle if need auto save title
     * @return json data string
     */
    public String convert(boolean isAutoSaveTitle) {
        // Walk the paragraphs, collect the TODO, Image, Voice, TuYa(empty graffiti) spans and plain text into the json array
        final Editable editable = editor.getText();
        try {
            final java.util.List<Paragraph> paragraphs = editor.getParagraphLayout().getParagraphs();
            for (Paragraph paragraph : paragraphs) {
                // get the spans in this paragraph
                final ImageSpan[] imageSpans = editable.getSpans(paragraph.start(), paragraph.end(), ImageSpan.class);
                final VoiceSpan[] voiceSpans = editable.getSpans(paragraph.start(), paragraph.end(), VoiceSpan.class);
                final TodoSpan[] todoSpans = editable.getSpans(paragraph.start(), paragraph.end(), TodoSpan.class);
                final EmptyGraffitiSpan[] emptyGraffitiSpans = editable.getSpans(paragraph.start(), paragraph.end(), EmptyGraffitiSpan.class);
                // todo span
                if (todoSpans.length > 0) {
                    if (paragraph.start() == paragraph.end()) {
                        final TodoSpan todoSpan = todoSpans[0];
                        int end = editable.getSpanEnd(todoSpan);
                        int start = end - 1;
                        todoSpan.resetSpanRange(editable, editable.getSpanStart(todoSpan), start);
                        Logger.d("convert continue");
                        continue;
                    }
                    containsTodoSpan = true;
                    hasPendingText = false;
                    // saveTodoSpan reads the start/end fields for the text buffer, so they must
                    // hold this paragraph's range first. They are reset to -1 afterwards, so no
                    // range is left pending.
                    start = paragraph.start();
                    end = paragraph.end();
                    saveTodoSpan(todoSpans[0], paragraph);
                    start = -1;
                    end = -1;
                } else if (imageSpans.length > 0) {
                    containsImage = true;
                    hasPendingText = true;
                    // Sorting by span start makes the JSON entries follow the images' order in the
                    // text, so the one passed isLast = true is the last image by position.
                    final List<ImageSpan> imgList = Arrays.stream(imageSpans)
                            .sorted(Comparator.comparingInt(editable::getSpanStart))
                            .collect(Collectors.toList());
                    for (int i = 0; i < imgList.size(); i++) {
                        ImageSpan imageSpan = imgList.get(i);
                        saveImageSpan(imageSpan, jsonArray, i == imgList.size() - 1);
                    }
                    // don't filter the last '\n'
                    if (editable.charAt(paragraph.end() - 1) == '\n') {
                        if (start == -1) {
                            start = paragraph.end() - 1;
                        }
                        end = paragraph.end();
                    }
                }
                // voice span
                else if (voiceSpans.length > 0) {
                    containsVoice = true;
                    hasPendingText = true;
                    // Only the first voice span of the paragraph is written.
                    saveVoiceSpan(voiceSpans[0]);
                }
                // empty graffiti(tu ya) span
                else if (emptyGraffitiSpans.length > 0) {
                    containsTyYa = true;
                    hasPendingText = true;
                    // Graffiti spans are written in the order getSpans returns them, without the
                    // sorting used for images.
                    for (EmptyGraffitiSpan emptyGraffitiSpan : emptyGraffitiSpans) {
                        saveEmptyGraffitiSpan(emptyGraffitiSpan);
                    }
                    // don't filter the last '\n'
                    if (editable.charAt(paragraph.end() - 1) == '\n') {
                        if (start == -1) {
                            start = paragraph.end() - 1;
                        }
                        end = paragraph.end();
                    }
                }
                else {
                    if (todoSpans.length == 0) {
                        hasPendingText = false;
                        start = paragraph.start();
                        end = paragraph.end();
                        savePlainText();
                    } else {
                        hasPendingText = true;
                        if (start == -1) {
                            start = paragraph.start();
                        }
                        end = paragraph.end();
                    }

                }
            }
            // Flushes a range still pending after the last paragraph, such as the newline kept
            // after a final image.
            if (hasPendingText) {
                savePlainText();
            }
            data = jsonArray.toString();
        } catch (Exception e) {
            Logger.e("convert() error :: " + e.getMessage());
        }
        // Runs even when conversion failed, so the title editor is still updated.
        assignNoteTitle(isAutoSaveTitle);
        return data;
    }

    public void updateNoteInfo(final Note note) {
        updateNoteInfo(note, true);
    }

    /**
     * Copies the last convert result into the note, so convert must run first. AI notes, and any
     * note when convert failed and left no data, are left unchanged, modified time included.
     */
    public void updateNoteInfo(final Note note, boolean isUpdateModifiedTime) {
        // AI notes, and notes whose conversion left no data, are returned from before any field,
        // including the modified time, is touched.
        if (note.isAiNoteType() || data.isEmpty()) return;
        if (isUpdateModifiedTime) {
            note.setModifiedTime(System.currentTimeMillis());
        }
        // The condition holds exactly when a voice span was found; only then is the raw title
        // editor text, or the voice default, used instead of the computed title.
        if (containsVoice() || (containsVoice() && containsImage())) {
            if (titleEditor.getText().toString().equals("")) {
                note.setTitle(titleEditor.getContext().getString(R.string.voice_title));
            } else
                note.setTitle(titleEditor.getText().toString());
        } else {
            note.setTitle(title);
        }
        note.setSummary(summary.trim());
        // The searchable text is four parts joined and wrapped by '%': title text, editor text and
        // export string, e.g. "%T%body%export%".
        note.setPlain(PERCENT + titleEditor.getText().toString() + PERCENT + editor.getText().toString() + PERCENT + editor.getExportString() + PERCENT);
        note.setData(data);
        note.setFirstImg(first_img);
        note.setImgFiles(img_files.toString());
        note.setInkFiles(tu_ya_files.toString());
        note.setVoiceFiles(voice_files.toString());
        // Every update resets the alerted time to 0.
        note.setAlertedTime(0L);
    }

    private void assignNoteTitle(boolean isAutoSaveTitle) {
        // Removes U+FFFC object replacement characters so placeholder characters never end up in
        // the title.
        title = titleEditor.getText().toString().replaceAll("\ufffc", "");
        if (isAutoSaveTitle) {
            String content = contentBuffer.toString().trim();
            if (StringUtils.isNullOrEmpty(title)) {
                if (StringUtils.isNullOrEmpty(content)) {
                    if (containsVoice) {
                        title = editor.getContext().getString(R.string.voice_title);
                    } else if (containsTyYa) {
                        title = editor.getContext().getString(R.string.tu_ya_title);
                    } else if (containsImage) {
                        title = editor.getContext().getString(R.string.no_title);
                    } else if (StringUtils.isNullOrEmpty(content) && containsTodoSpan) {
                        title = editor.getContext().getString(R.string.no_title);
                    }
                } else {
                    title = getContentTitle(content);
                }
            } else {
                // a default voice title is replaced by the content title once there is text
                if (TextUtils.equals(title, editor.getContext().getString(R.string.voice_title)) && !StringUtils.isNullOrEmpty(content)) {
                    title = getContentTitle(content);
                }
            }
        }
        // The editor text is only replaced when it differs from the computed title.
        if (!TextUtils.equals(titleEditor.getText(), title)) {
            titleEditor.setText(title);
            // read the title back as the editor stored it
            title = titleEditor.getText().toString();
        }
    }

    /**
     * get note title
     *
     * @return title
     */
    public String getTitle() {
        return title;
    }

    /**
     * get json data
     *
     * @return data
     */
    public String getData() {
        return data;
    }

    public boolean containsImage() {
        return containsImage;
    }

    public boolean containsTodoSpan() {
        return containsTodoSpan;
    }

    public boolean containsVoice() {
        return containsVoice;
    }

    // save plain text
    private void savePlainText() {
        final Editable editable = editor.getText();
        // Needs a pending range (start not -1) that is non-empty. After writing, the range is
        // cleared, so the same text is never written twice.
        if (end > start && start != -1) {
            try {
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", ConvertContract.TYPE_PLAIN);
                // The same subsequence goes into the JSON entry and into contentBuffer, so the
                // auto title sees exactly the saved plain text.
                final CharSequence plainText = editable.subSequence(start, end);
                jsonObject.put("text", plainText);
                contentBuffer.append(plainText);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            start = -1;
            end = -1;
        }
    }

    // image span
    private void saveImageSpan(IImage span, JSONArray array, boolean isLast) {
        if (span != null) {
            try {
                final JSONObject jsonObject = new JSONObject();
                final String name = span.getFileName();
                final String folder = span.getFolder();
                // This exception is not a JSONException, so it passes this catch and aborts the
                // whole convert call.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(folder)) {
                    throw new IllegalStateException("image name or folder can't be null. name " + name + ", folder " + folder);
                }
                // Only names are listed, not folders; two images with the same name in different
                // folders give the same list entry twice.
                img_files.append(span.getFileName()).append(",");
                jsonObject.put("type", ConvertContract.TYPE_IMAGE);
                jsonObject.put("name", name);
                jsonObject.put("folder", folder);
                jsonObject.put("sizeType", span.getSizeType());
                jsonObject.put("width", span.getIntrinsicWidth());
                jsonObject.put("height", span.getIntrinsicHeight());
                jsonObject.put("scale", span.isScaling());
                // "end" marks the last image of its paragraph by text position; every other image
                // in that paragraph gets "notEnd".
                jsonObject.put("location", isLast ? "end" : "notEnd");
                array.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // empty graffiti(tu ya) span
    private void saveEmptyGraffitiSpan(IImage span) {
        if (span != null) {
            try {
                final JSONObject jsonObject = new JSONObject();
                final String name = span.getFileName();
                final String folder = span.getFolder();
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(folder)) {
                    throw new IllegalStateException("image name or folder can't be null. name " + name + ", folder " + folder);
                }
                tu_ya_files.append(span.getFileName()).append(",");
                jsonObject.put("type", ConvertContract.TYPE_GRAFFITI);
                jsonObject.put("name", name);
                jsonObject.put("folder", folder);
                jsonObject.put("width", span.getIntrinsicWidth());
                jsonObject.put("height", span.getIntrinsicHeight());

                // The casts need the span to be an EmptyGraffitiSpan; any other IImage throws
                // ClassCastException, which convert catches and which ends the conversion.
                jsonObject.put("topLine", ((EmptyGraffitiSpan) span).getIsTopLineDisplay());
                jsonObject.put("bottomLine", ((EmptyGraffitiSpan) span).getIsBottomLineDisplay());
                jsonObject.put("topOffsetY", ((EmptyGraffitiSpan) span).getMaxScaleGraffitiTopLineOffsetY());
                jsonObject.put("bottomOffsetY", ((EmptyGraffitiSpan) span).getMaxScaleBottomIncreaseOffsetY());
                jsonObject.put("contentHeight", ((EmptyGraffitiSpan) span).getGraffitiContentHeight());
                jsonObject.put("graffitiSpanHeightType", ((EmptyGraffitiSpan) span).getGraffitiSpanHeightType());
                jsonObject.put("memoDataGraffiti", ((EmptyGraffitiSpan) span).isMemoDataGraffiti());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // voice span
    private void saveVoiceSpan(VoiceSpan span) {
        Logger.d("voiceNote---" + "saveVoiceSpan....");
        if (span != null) {
            try {
                // The name is listed before the checks below, but a failed check aborts convert,
                // so updateNoteInfo then saves nothing.
                voice_files.append(span.getFileName()).append(",");
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", ConvertContract.TYPE_VOICE);
                final String name = span.getFileName();
                final String folder = span.getFolder();
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(folder)) {
                    throw new IllegalStateException("voice name or folder can't be null. name " + name + ", folder " + folder);
                }
                jsonObject.put("name", span.getFileName());
                jsonObject.put("folder", span.getFolder());
                // read the duration from the file when the span has none
                int timeLength = span.getTimeLength();
                // A length of 0 counts as unknown, and the duration is then read from the file in
                // folder with this name.
                if (timeLength == 0) {
                    timeLength = MediaManager.INSTANCE.getDurationFromSource(folder, name);
                }
                Logger.d("voiceNote---" + "timeLength::: " + timeLength);
                jsonObject.put("length", timeLength);
                jsonObject.put("result", span.getResult());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // todo span
    private void saveTodoSpan(TodoSpan span, Paragraph paragraph) {
        final Editable editable = editor.getText();
        if (span != null) {
            try {
                final JSONObject object = new JSONObject();
                object.put("type", ConvertContract.TYPE_TODO);
                object.put("check", span.isChecked());
                object.put("text", editable.subSequence(paragraph.start(), paragraph.end()));
                jsonArray.put(object);
                // Reads the start/end fields, which convert has just set to this paragraph's
                // range; calling this with them at -1 would throw from subSequence.
                String plainText = editable.subSequence(start, end).toString();
                contentBuffer.append(plainText);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // get content title
    private String getContentTitle(String content) {
        // Titles are at most 20 characters and stop at the first newline within them, e.g.
        // "Shopping list\nmilk" gives "Shopping list" (newline at 13). A 26-letter line gives its
        // first 20 letters, and "hi" is returned whole.
        int notePreviewLen = 20;
        int index = content.indexOf("\n");
        if (index != -1 && index <= 20) {
            notePreviewLen = index;
        }

        if (content.length() >= notePreviewLen) {
            return content.substring(0, notePreviewLen).trim();
        } else {
            return content;
        }
    }
}
