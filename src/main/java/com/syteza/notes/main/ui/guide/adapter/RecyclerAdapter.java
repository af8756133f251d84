/*
 * Drives a RecyclerView list of notes: each row shows a title, up to two preview lines with to-do
 * checkboxes, up to three images, voice and AI-note icons, and the modified time, all parsed from
 * the note's JSON data at bind time. The adapter tracks one highlighted note as a pair of uuid and
 * position, which item clicks, drags and the previous/next helpers move, and an edit mode in which
 * rows show checkboxes backed by a set of selected notes. Search highlighting runs in two hops:
 * the UI thread tags a TextView with the text to colour and posts it to a background
 * HandlerThread, which finds key matches and posts a spannable back to the main looper, where it
 * is applied only if the view's tag still equals that text. Image loading uses the same tag check,
 * with Glide started after the view is laid out, so a recycled row never shows a result meant for
 * an earlier note.
 */
package com.syteza.notes.main.ui.guide.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.syteza.notes.data.entity.Note;
import com.syteza.notes.data.entity.NoteImage;
import com.syteza.notes.data.utils.DataUtil;
import com.syteza.notes.levoice.AINotesHelper;
import com.syteza.notes.main.R;
import com.syteza.notes.main.common.global.Constants;
import com.syteza.notes.main.converter.ConvertContract;
import com.syteza.notes.main.converter.ConvertJson2TextSpan;
import com.syteza.notes.main.home.MainActivity;
import com.syteza.notes.main.utils.ApplicationContext;
import com.syteza.notes.main.utils.ContextHelper;
import com.syteza.notes.main.utils.DeviceUtils;
import com.syteza.notes.main.utils.ImageUtils;
import com.syteza.notes.main.utils.Utils;
import com.syteza.notes.main.utils.dragdrop.DragBlockHelper;
import com.syteza.notes.main.widget.SwipeLayout;
import com.syteza.notes.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.SwipeViewHolder> {
    /**
     * Per key, scanning stops once the next search offset passes this value; the match that pushed
     * it past is still kept, so with a 2-char key found at 99 the offset becomes 101 and no later
     * matches are looked for.
     */
    private final static int MAX_KEY_HIHTIGHT_SEARCH = 100;

    /**
     * Message payload passed between the two handlers: a request carries the view and the text,
     * and the result also carries the built spannable.
     */
    private static final class KeyHighlightObj {
        public TextView mTextView;
        public String mText;
        public SpannableStringBuilder mSpannable;
    }

    /**
     * Never null after construction or setDataSet; the caller's list is held by reference, so the
     * caller must call setDataSet or a notify method after changing it.
     */
    private List<Note> mDataSet;
    public boolean mIsLinearManager = false;
    /**
     * Notes ticked in edit mode; bind checks membership with contains, so it relies on Note's
     * equals and hashCode.
     */
    public HashSet<Note> mSelectedItems = new HashSet<Note>();
    private Bitmap defaultBitmap;
    private boolean isSearchActivity = false;
    private boolean mActionMode = false;
    private boolean mCanSwipe = true;
    private final Context mContext;
    private OnItemClickListener mItemClickListener;
    private OnItemLongClickListener mItemLongClickListener;
    private OnItemSlideClickListener mItemSlideClickListener;
    private String[] mFilterKeys = null;
    /**
     * -1 means nothing selected; getSelectNote only trusts this together with mSelectNoteId when
     * both point at the same row.
     */
    private int mLastSelectPosition = -1;//记录上次选的位置
    /**
     * Uuid of the highlighted row; bind gives a row the selected background when its uuid equals
     * this and edit mode is off.
     */
    private String mSelectNoteId = "";
    /**
     * Bound to the background looper; stays null if that looper could not be obtained.
     */
    private Handler mComputeKeyHLStrHandler;
    /**
     * Bound to the main looper, so the spannable is set on the TextView from the UI thread.
     */
    private Handler mUpdateUIHandler;

    private HandlerThread mComputeKeyHLStrThread;
    private OnDragOnListener mOnDragOnListener;

    /**
     * Must run before getLooper, because HandlerThread only hands out a looper once the thread is
     * alive.
     */
    private void startThread() {
        if (mComputeKeyHLStrThread != null) {
            mComputeKeyHLStrThread.start();
        }
    }

    /**
     * Quitting the looper drops any highlight requests still queued, and later sendMessage calls
     * on that handler no longer run.
     */
    public void quitThread() {
        mComputeKeyHLStrThread.quit();
    }

    /**
     * Setup order matters: the thread is started first so getLooper can block until the looper is
     * ready, then both handlers are built before any bind can post to them.
     */
    public RecyclerAdapter(Context context, List<Note> noteList) {
        mContext = context;
        mComputeKeyHLStrThread = new HandlerThread("computeKeyHLStrThread");
        startThread();
        Looper looper = mComputeKeyHLStrThread.getLooper();
        if (looper != null) {
            mComputeKeyHLStrHandler = new Handler(looper) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    KeyHighlightObj obj = (KeyHighlightObj) msg.obj;
                    if (obj != null) {
                        // Runs on the background thread; the result comes back through
                        // mUpdateUIHandler.
                        setKeyHighlightInThread(obj.mTextView, obj.mText);
                    }
                }
            };
        }
        mUpdateUIHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                KeyHighlightObj obj = (KeyHighlightObj) msg.obj;
                // The tag holds the text most recently requested for this view; after recycling, a
                // newer bind has set a different tag, so an old result is dropped instead of
                // overwriting the new row.
                if (obj != null && obj.mText != null && obj.mText.equals(obj.mTextView.getTag())) {
                    obj.mTextView.setText(obj.mSpannable);
                }
            }
        };
        // A null list is replaced by an empty one so getItemCount and the lookups need no null
        // checks.
        if (noteList == null) {
            mDataSet = new ArrayList<>();
        } else {
            this.mDataSet = noteList;
        }
        // The drawable must be a BitmapDrawable, since setDefaultBitmap casts it.
        setDefaultBitmap(AppCompatResources.getDrawable(context, R.drawable.ic_image));
    }

    public void setDataSet(List<Note> noteList) {
        if (noteList == null) {
            mDataSet = new ArrayList<>();
        } else {
            this.mDataSet = noteList;
        }
        // Full rebind because the whole list may differ; the selection fields are not reset here.
        notifyDataSetChanged();
    }

    public void setCanSwipe(boolean canSwipe) {
        mCanSwipe = canSwipe;
    }

    @Override
    public int getItemCount() {
        // Null check kept even though the constructor and setDataSet never leave mDataSet null.
        return mDataSet == null ? 0 : mDataSet.size();
    }

    /**
     * Returns "" for out-of-range positions, because getItem yields null there.
     */
    public String getUuid(int position) {
        Note noteInfo = getItem(position);
        return noteInfo == null ? "" : noteInfo.getUuid();
    }

    public void setmLastSelectPosition(int lastSelectPosition) {
        mLastSelectPosition = lastSelectPosition;
    }

    public void setLastSelectNoteId(String id) {
        mSelectNoteId = id;
    }

    /**
     * Returns the selected note only when some row has the stored uuid at exactly the stored
     * position; otherwise it resets selection to row 0 and its uuid, e.g. id "a" stored at
     * position 2 after the list shifted "a" to 3 falls back to the first note, and an empty list
     * leaves the id "" and returns null.
     */
    public Note getSelectNote() {
        for (int i = 0; i < mDataSet.size(); i++) {
            Note noteInfo = mDataSet.get(i);
            if (!TextUtils.isEmpty(mSelectNoteId) && mSelectNoteId.equals(noteInfo.getUuid()) && i == mLastSelectPosition) {
                return noteInfo;
            }
        }
        mLastSelectPosition = 0;
        mSelectNoteId = getUuid(mLastSelectPosition);
        return getItem(mLastSelectPosition);
    }

    /**
     * Moves the selection one row up and returns the new note; with nothing selected (-1) it
     * returns getItem(-1), which is null, and at row 0 it returns row 0 unchanged, e.g. position 3
     * becomes 2 and the uuid is updated to row 2's.
     */
    public Note getSelectNoteBeforeId() {
        if (mLastSelectPosition == -1 && getItemCount() > 0) {
            return getItem(mLastSelectPosition);
        }
        if (mLastSelectPosition - 1 < 0 && getItemCount() > 0) {
            return getItem(mLastSelectPosition);
        }
        // Only reached when the position is at least 1, or the list is empty.
        mLastSelectPosition--;
        // Covers an empty list or a position left past the end after the data shrank; selection is
        // then cleared.
        if (mLastSelectPosition < 0
                || mDataSet == null
                || mLastSelectPosition > mDataSet.size() - 1) {
            mLastSelectPosition = -1;
            return null;
        }
        Note noteInfo = getItem(mLastSelectPosition);
        if (noteInfo != null) {
            mSelectNoteId = noteInfo.getUuid();
        }
        return noteInfo;
    }

    /**
     * Linear scan returning the first row with the uuid, or -1 for an empty uuid or no match.
     */
    public int getPositionByUuid(String uuid) {
        if (TextUtils.isEmpty(uuid) || mDataSet == null) {
            return -1;
        }
        int position = -1;
        for (int i = 0; i < mDataSet.size(); i++) {
            Note noteinfo = mDataSet.get(i);
            if (uuid.equals(noteinfo.getUuid())) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Yields null when the uuid is not found, since getItem(-1) returns null.
     */
    public Note getNoteByUuid(String uuid) {
        int position = getPositionByUuid(uuid);
        return getItem(position);
    }

    /**
     * Moves the selection one row down; at the last row it returns that row unchanged, e.g. with 5
     * rows position 4 stays 4, while position 2 moves to 3 and updates the uuid.
     */
    public Note getSelectNoteAfterId() {
        if (mLastSelectPosition == -1 && getItemCount() > 0) {
            return getItem(mLastSelectPosition);
        }
        if (mLastSelectPosition + 1 >= getItemCount() && getItemCount() > 0) {
            //如果是最后一项，返回最后一项
            return getItem(mLastSelectPosition);
        }
        // Reached only when a next row exists, or when the list is empty.
        mLastSelectPosition++;
        if (mLastSelectPosition < 0
                || mDataSet == null
                || mLastSelectPosition > mDataSet.size() - 1) {
            mLastSelectPosition = -1;
            return null;
        }
        Note returnNoteInfo = getItem(mLastSelectPosition);
        if (returnNoteInfo != null) {
            mSelectNoteId = returnNoteInfo.getUuid();
        }
        return returnNoteInfo;
    }

    public int getLastSelectPosition() {
        return mLastSelectPosition;
    }

    /**
     * Every row uses FullViewHolder; there is a single view type.
     */
    @Override
    public SwipeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new FullViewHolder(
                LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.swipe_full_layout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(SwipeViewHolder viewHolder, int position) {
        // Delegates to the holder, whose override fills the note content after the base class sets
        // shared state.
        viewHolder.onBindViewHolder(position);
    }

    /**
     * Called on the UI thread during bind; the tag is set before posting so that any later bind of
     * the same view invalidates this request.
     */
    private void setKeyHighlight(TextView textView, String text) {
        Message msg = Message.obtain();
        KeyHighlightObj obj = new KeyHighlightObj();
        obj.mTextView = textView;
        obj.mText = text;
        msg.obj = obj;
        textView.setTag(text);
        // A null text still sets a null tag, and the background step returns early for it.
        mComputeKeyHLStrHandler.sendMessage(msg);
    }

    //跑在独立线程中执行异步耗时操作
    private void setKeyHighlightInThread(TextView textView, String text) {
        // Reads mFilterKeys on the background thread and builds the spannable off the UI thread;
        // when nothing matches no result is posted and the view keeps the plain text set during
        // bind.
        Logger.d("setKeyHighlight text = " + text);
        if (text == null) {
            return;
        }
        // Text and keys are upper-cased with the default locale for a quick check; positions are
        // found on the original text, ignoring case.
        String upperText = text.toUpperCase(Locale.getDefault());
        // Maps match start to match length; two keys matching at the same start keep the length of
        // whichever key is processed later.
        HashMap<Integer, Integer> map = new HashMap<>();
        int keyLen;
        // Keys come from splitting on single spaces, so repeated spaces yield empty keys, which
        // the isEmpty test below skips.
        for (String key : mFilterKeys) {
            String upperKey = key.toUpperCase(Locale.getDefault());
            if (!key.isEmpty() && upperText.contains(upperKey)) {
                keyLen = key.length();
                // The update clause only re-reads keyLen; the offset is advanced inside the body.
                for (int offset = 0; offset < text.length(); keyLen = key.length()) {
                    int index = indexOfIgnoreCase(text, key, offset);
                    if (-1 == index) {
                        break;
                    }
                    map.put(index, keyLen);
                    // Searching resumes after the match, so matches of one key never overlap: key
                    // "aa" in "aaaa" is found at 0 and 2.
                    offset = index + keyLen;
                    if (offset > MAX_KEY_HIHTIGHT_SEARCH) {
                        break;
                    }
                }
            }
        }
        SpannableStringBuilder spannable;
        // Spans from different keys may overlap, and each gets its own colour span.
        if (!map.isEmpty()) {
            spannable = new SpannableStringBuilder(text);
            for (Integer index : map.keySet()) {
                Integer len = map.get(index);
                ForegroundColorSpan whiteSpan;
                if (len != null) {
                    whiteSpan =
                            new ForegroundColorSpan(mContext.getResources().getColor(R.color.search_highlight_color, null));
                    spannable.setSpan(whiteSpan, index, index + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // A fresh payload carries the result so the request object is not shared between the
            // two threads.
            KeyHighlightObj obj = new KeyHighlightObj();
            obj.mText = text;
            obj.mTextView = textView;
            obj.mSpannable = spannable;
            Message msg = Message.obtain();
            msg.obj = obj;
            mUpdateUIHandler.sendMessage(msg);
        }
    }

    /**
     * Tries every start where the key still fits and compares regions ignoring case, e.g. "Hello"
     * with key "LL" from 0 checks starts 0 to 3 and returns 2; -1 when none matches.
     */
    private static int indexOfIgnoreCase(String text, String key, int fromIndex) {
        for (int i = fromIndex; i <= text.length() - key.length(); i++) {
            if (text.regionMatches(true, i, key, 0, key.length())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @param searchKey filter key.
     */
    public void setFilterKey(String searchKey) {
        Logger.d("setFilterKey");
        // A null or empty key returns without clearing, so earlier keys stay in effect.
        if (searchKey == null || searchKey.isEmpty()) {
            return;
        }
        // "foo  bar" splits into "foo", "" and "bar".
        mFilterKeys = searchKey.split(" ");
    }

    public boolean isEditMode() {
        return mActionMode;
    }

    /**
     * Rebinds only on a real change, because checkbox visibility, swipe and the selected
     * background all depend on this flag.
     */
    public void setEditMode(boolean editmode) {
        if (editmode != mActionMode) {
            mActionMode = editmode;
            notifyDataSetChanged();
        }
    }

    /**
     * No rebind here; the flag affects the second and third images and the voice icon on the next
     * bind.
     */
    public void setLayoutManager(boolean isLinearManager) {
        mIsLinearManager = isLinearManager;
    }

    /**
     * The flag also sets row margins, but only in holders created afterwards, since the holder
     * constructor reads it.
     */
    public void isSearchActivity(boolean isSearchActivity) {
        if (isSearchActivity != this.isSearchActivity) {
            this.isSearchActivity = isSearchActivity;
            notifyDataSetChanged();
        }
    }

    public OnItemClickListener getOnItemClickListener() {
        return mItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void setOnDragOnListener(OnDragOnListener new_listener) {
        mOnDragOnListener = new_listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.mItemLongClickListener = longClickListener;
    }

    public void setOnItemSlideClickListener(OnItemSlideClickListener slideClickListener) {
        this.mItemSlideClickListener = slideClickListener;
    }

    /**
     * Null for any position outside the list, including -1.
     */
    public Note getItem(int position) {
        Note noteInfo;
        Logger.d("getItem position: "+position);
        if (position >= 0 && position < mDataSet.size()) {
            noteInfo = mDataSet.get(position);
        } else {
            noteInfo = null;
        }
        return noteInfo;
    }

    public void addSelectedNote(Note noteInfo) {
        if (noteInfo != null) {
            mSelectedItems.add(noteInfo);
        } else {
            Logger.e("addSelectedNote note is null!");
        }
    }

    /**
     * A null drawable leaves defaultBitmap unset.
     */
    private void setDefaultBitmap(Drawable defaultImage) {
        if (defaultImage != null) {
            defaultBitmap = ((BitmapDrawable) defaultImage).getBitmap();
        }
    }

    /**
     * Both the old and new rows are marked changed so the old one loses its highlight; the rebind
     * happens on the next layout pass, by which time the fields below are updated.
     */
    public void setSelectItem(int pos) {
        Logger.d("setSelectItem");
        Logger.d("last pos: " + getLastSelectPosition() + " current pos: " + pos);
        notifyItemChanged(getLastSelectPosition());
        notifyItemChanged(pos);
        mSelectNoteId = getUuid(pos);
        mLastSelectPosition = pos;
    }

    /**
     * Checked to-do lines get the checked text colour; unchecked or plain lines get the normal
     * content colour.
     */
    private void setTextLineVisibility(String text, TextView textView, Boolean isChecked) {
        Logger.d("setTextLineVisibility");
        if (text == null) {
            textView.setVisibility(View.GONE);
        } else if (isChecked != null && isChecked) {
            textView.setTextColor(ApplicationContext.context.getColor(R.color.ev_edit_activity_check_text_color));
        } else {
            textView.setTextColor(ApplicationContext.context.getColor(R.color.edit_content_text_color));
        }
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
    }

    /**
     * A null state means the line is not a to-do item, so the box is hidden; otherwise its
     * drawable reflects checked or unchecked.
     */
    private void setCheckBoxVisibility(Boolean isChecked, View checkBoxView) {
        Logger.d("setCheckBoxVisibility");
        if (isChecked != null) {
            if (isChecked) {
                checkBoxView.setBackground(AppCompatResources.getDrawable(ApplicationContext.context,
                        R.drawable.checkbox_pressed));
            } else {
                checkBoxView.setBackground(AppCompatResources.getDrawable(ApplicationContext.context,
                        R.drawable.checkbox_normal));
            }
            checkBoxView.setVisibility(View.VISIBLE);
            return;
        }
        checkBoxView.setVisibility(View.GONE);
    }

    // Collects at most three existing images (pictures and ink thumbnails) of the note.
    private void findImgs(Note noteInfo, List<NoteImage> images) {
        // getData must not be null here. Top-level objects may add a picture or an ink thumbnail,
        // while nested arrays (to-do groups) are scanned for pictures only.
        if (noteInfo.getData().length() == 0) {
            Logger.d("findImgs :: data is empty!");
            return;
        }
        try {
            JSONArray array = new JSONArray(noteInfo.getData());
            for (int i = 0; i < array.length(); i++) {
                Object obj = array.get(i);
                if (obj instanceof JSONObject) {
                    JSONObject item = (JSONObject) obj;
                    int type = item.getInt("type");
                    if (type == ConvertContract.TYPE_IMAGE) {
                        String imagePath = ImageUtils.getImageAbsolutePath(item.getString("name"),
                                item.getString("folder"));
                        File file = new File(imagePath);
                        // Only files that exist and are non-empty are listed, so a missing
                        // attachment simply leaves a gap.
                        if (file.exists() && file.length() > 0L) {
                            images.add(new NoteImage(type, imagePath));
                        }
                    }
                    if (type == ConvertContract.TYPE_GRAFFITI) {
                        String name = item.getString("name");
                        String thumbName;
                        // Ink thumbnails have separate night and day files chosen by the current
                        // UI mode.
                        if (DeviceUtils.isNightMode()) {
                            thumbName = name + "nightsmall";
                        } else {
                            thumbName = name + "small";
                        }
                        Logger.d("name : " + thumbName);
                        String inkPath = DataUtil.INSTANCE.createIINKImgName(ImageUtils.getImageAbsolutePath(thumbName,
                                item.getString("folder")));
                        File file = new File(inkPath);
                        if (file.exists() && file.length() > 0L) {
                            images.add(new NoteImage(type, inkPath));
                        }
                    }
                    // The cap is checked after each top-level object, so pictures and ink both
                    // count toward the limit.
                    if (images.size() >= Constants.MAX_PIC_COUNT_FOR_LIST) {
                        return;
                    }
                } else if (obj instanceof JSONArray) {
                    JSONArray todoJa = (JSONArray) obj;
                    for (int i1 = 0; i1 < todoJa.length(); i1++) {
                        // Each nested entry must be an object; anything else throws and ends the
                        // walk through the catch below.
                        JSONObject todoObject = todoJa.getJSONObject(i1);
                        int type = todoObject.getInt("type");
                        if (type == ConvertContract.TYPE_IMAGE) {
                            String imagePath = ImageUtils.getImageAbsolutePath(todoObject.getString("name"),
                                    todoObject.getString("folder"));
                            File file = new File(imagePath);
                            if (file.exists() && file.length() > 0L) {
                                images.add(new NoteImage(type, imagePath));
                            }
                            if (images.size() >= Constants.MAX_PIC_COUNT_FOR_LIST) {
                                return;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A parse error or missing key stops the walk, but images added before it stay in the
            // list.
            Logger.e("convert() error :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * onTouch reports whether the first pointer of the touch is a stylus, before any click is
     * decided.
     */
    public interface OnItemClickListener {
        void onItemClick(int pos);

        void onTouch(boolean isStylus);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(int pos);
    }

    public interface OnItemSlideClickListener {
        void onItemSlideClick(int pos);
    }

    public interface OnDragOnListener {
        void onItemDragOn(int pos);
    }

    /**
     * Base holder binding the shared row state: time, selected background, edit-mode checkbox and
     * swipe-to-delete area.
     */
    class SwipeViewHolder extends RecyclerView.ViewHolder {
        TextView tv_time;
        SwipeLayout swipeLayout;
        ViewGroup itemLayout;
        ImageView slide_delete;
        RelativeLayout slideDeleteLayout;
        CheckBox checkbox;

        public SwipeViewHolder(View itemView) {
            super(itemView);
            Logger.d("SwipeViewHolder");
            swipeLayout = itemView.findViewById(R.id.swipe_layout);
            itemLayout = itemView.findViewById(R.id.item_layout);
            checkbox = itemView.findViewById(R.id.item_edit_checkbox);
            tv_time = itemView.findViewById(R.id.item_tv_time);
            slide_delete = itemView.findViewById(R.id.item_slide_delete);
            slideDeleteLayout = itemView.findViewById(R.id.item_slide_delete_layout);
            // The layout params must be LinearLayout.LayoutParams, which holds when the swipe
            // layout sits in a LinearLayout.
            if (isSearchActivity && swipeLayout != null) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) swipeLayout.getLayoutParams();
                lp.setMarginEnd(
                    mContext.getResources().getDimensionPixelSize(R.dimen.children_item_left_margin_horizontal));
                swipeLayout.setLayoutParams(lp);
            }

            if (itemLayout != null) {
                itemLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // Returning false lets the click and long-click listeners below still
                        // receive the gesture.
                        if (mItemClickListener != null) {
                            mItemClickListener.onTouch(event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS);
                        }
                        return false;
                    }
                });
                itemLayout.setOnClickListener(v -> {
                    if (mItemClickListener != null) {
                        int position = getLayoutPosition();
                        // The uuid is updated even in edit mode, but the position only outside it,
                        // so in edit mode the two can point at different rows.
                        mSelectNoteId = getUuid(position);
                        mItemClickListener.onItemClick(position);
                        if (!isEditMode()) {
                            mLastSelectPosition = position;
                        }
                    }
                });
                itemLayout.setOnLongClickListener(v -> {
                    if (mItemLongClickListener != null) {
                        int position = getLayoutPosition();
                        // The listener's result decides whether the long press is consumed.
                        return mItemLongClickListener.onItemLongClick(position);
                    }
                    return false;
                });
            }

            if (slide_delete != null) {
                // Both the delete icon and its surrounding area report the same slide click.
                slide_delete.setOnClickListener(v -> {
                    if (mItemSlideClickListener != null) {
                        int position = getLayoutPosition();
                        mItemSlideClickListener.onItemSlideClick(position);
                    }
                });
            }

            if (slideDeleteLayout != null) {
                slideDeleteLayout.setOnClickListener(v -> {
                    if (mItemSlideClickListener != null) {
                        int position = getLayoutPosition();
                        mItemSlideClickListener.onItemSlideClick(position);
                    }
                });
            }

            if (checkbox != null) {
                // The checkbox click goes to the item click listener, so updating mSelectedItems
                // is left to that listener.
                checkbox.setOnClickListener(v -> {
                    if (mItemClickListener != null) {
                        int position = getLayoutPosition();
                        mItemClickListener.onItemClick(position);
                    }
                });
            }
        }

        /**
         * Set the modified time, the selected state and whether the item can be swiped.
         *
         * @param position           item position in ViewHolder.
         */
        public void onBindViewHolder(int position) {
            // Sets the state that does not need the note first, then returns early if the position
            // has no note.
            Logger.d("onBindViewHolder");
            checkbox.setVisibility(mActionMode ? View.VISIBLE : View.GONE);
            Resources resources = ApplicationContext.context.getResources();
            // Set content text color.
            tv_time.setTextColor(resources.getColor(R.color.item_time_text_color));
            // Set current item is selected.
            String selectUuid = getUuid(position);
            // The selected background is suppressed in edit mode so it cannot be confused with
            // checkbox selection.
            if (!TextUtils.isEmpty(selectUuid) && selectUuid.equals(mSelectNoteId) && !isEditMode()) {
                // Display selected background.
                swipeLayout.setBackground(resources.getDrawable(R.drawable.item_selected_bg));
            } else {
                // Display default background.
                swipeLayout.setBackground(resources.getDrawable(R.drawable.item_bg));
            }
            if (mActionMode) {
                // Checkbox state is restored from the selected set because holders are recycled
                // between notes.
                checkbox.setChecked(mSelectedItems.contains(getItem(position)));
            }
            // Swiping is off in edit mode regardless of setCanSwipe.
            swipeLayout.setSwipeEnabled(mCanSwipe && !mActionMode);
            Note noteInfo = getItem(position);
            if (noteInfo == null) {
                Logger.w("NoteInfo is null");
                return;
            }
            // A note that is recording cannot be ticked in edit mode and is forced unchecked
            // below.
            checkbox.setEnabled(!mActionMode || noteInfo.getAiNoteStatus() != AINotesHelper.AI_NOTES_IS_RECORDING);
            checkbox.setClickable(!mActionMode || noteInfo.getAiNoteStatus() != AINotesHelper.AI_NOTES_IS_RECORDING);
            if (mActionMode && noteInfo.getAiNoteStatus() == AINotesHelper.AI_NOTES_IS_RECORDING) {
                checkbox.setChecked(false);
            }
            // The delete area is dimmed for a recording note, while the slide click still reaches
            // the listener.
            if (noteInfo.getAiNoteStatus() == AINotesHelper.AI_NOTES_IS_RECORDING) {
                slideDeleteLayout.setBackgroundResource(R.drawable.sel_item_not_delete_bg);
                slide_delete.setAlpha(0.5f);
            } else {
                slideDeleteLayout.setBackgroundResource(R.drawable.sel_item_delete_bg);
                slide_delete.setAlpha(1.0f);
            }
            tv_time.setText(Utils.getListModifiedTime(noteInfo.getModifiedTime()));
        }
    }

    /**
     * Full row holder that adds the title, preview lines, images, voice and AI icons, and drag
     * support.
     */
    class FullViewHolder extends SwipeViewHolder {
        ImageView pic_first;
        ImageView pic_second;
        ImageView pic_third;
        TextView tv_title;
        TextView tv_content_one;
        TextView tv_content_two;
        ImageView iv_voice;
        View recycler_view_safeSpace;
        View firstCheckBox;
        View secondCheckBox;
        ImageView ivAiNoteType;
        ImageView ivAiNoteState;

        FullViewHolder(View itemView) {
            super(itemView);
            // The view model is passed only when the row lives in MainActivity; otherwise null
            // goes to the drag helper.
            Activity activity = ContextHelper.Companion.getActivityFromView(swipeLayout);
            MainActivity mainActivity = null;
            if (activity instanceof MainActivity){
                mainActivity = (MainActivity) activity;
            }
            DragBlockHelper.ViewDragInSideHelper viewDragInSideHelper = new DragBlockHelper.ViewDragInSideHelper();
            viewDragInSideHelper.initConfigureView(swipeLayout);
            // The drag callback reads the position stored on the swipe layout at bind time; AI
            // notes are not reported as dragged but still become the selection.
            viewDragInSideHelper.setListenerTextDragFromInSide(swipeLayout, () -> {
                Object obj = swipeLayout.getTag(R.id.swipe_layout);
                if (obj instanceof Integer && mOnDragOnListener != null) {
                    Integer position = (Integer) obj;
                    Note item = getItem(position);
                    if (item != null && !item.isAiNoteType()) {
                        mOnDragOnListener.onItemDragOn(position);
                    }
                    mSelectNoteId = getUuid(position);
                    mLastSelectPosition = position;
                }
            }, mainActivity != null ? mainActivity.getMainViewModel() : null);
            pic_first = itemView.findViewById(R.id.item_picture_first);
            pic_second = itemView.findViewById(R.id.item_picture_second);
            pic_third = itemView.findViewById(R.id.item_picture_third);
            tv_title = itemView.findViewById(R.id.item_tv_title);
            tv_content_one = itemView.findViewById(R.id.item_tv_content_one);
            tv_content_two = itemView.findViewById(R.id.item_tv_content_two);
            iv_voice = itemView.findViewById(R.id.item_iv_voice);
            ivAiNoteType = itemView.findViewById(R.id.ai_note_type_iv);
            ivAiNoteState = itemView.findViewById(R.id.ai_note_state);
            recycler_view_safeSpace = itemView.findViewById(R.id.recycler_view_safeSpace);
            firstCheckBox = itemView.findViewById(R.id.firstCheckbox);
            secondCheckBox = itemView.findViewById(R.id.secondCheckbox);
        }

        /**
         * Fill the title, content lines, icons and images of the note.
         *
         * @param position           the item position in ViewHolder.
         */
        @Override
        public void onBindViewHolder(int position) {
            // Store the position as the item's tag.
            swipeLayout.setTag(R.id.swipe_layout, position);
            Logger.d("onBindViewHolder");
            // The position tag is set before super so drag callbacks see the current row, and the
            // base class sets shared state before content is filled.
            super.onBindViewHolder(position);
            // The extra spacer only shows on the last row.
            if (position == (mDataSet.size() - 1)) {
                recycler_view_safeSpace.setVisibility(View.VISIBLE);
            } else {
                recycler_view_safeSpace.setVisibility(View.GONE);
            }
            Note noteInfo = getItem(position);
            Resources resources = ApplicationContext.context.getResources();
            if (isSearchActivity) {
                itemLayout.setBackground(resources.getDrawable(R.drawable.item_click_status));
            }

            tv_title.setVisibility(View.VISIBLE);
            tv_title.setTextColor(resources.getColor(R.color.item_title_text_color));
            tv_content_one.setTextColor(resources.getColor(R.color.item_content_text_color));
            tv_content_two.setTextColor(resources.getColor(R.color.item_content_text_color));

            // The title colour and visibility above are reset even when the note is missing.
            if (noteInfo == null) {
                return;
            }
            String[] imgNameArr;
            // Attachment names are comma-separated; an empty field gives an empty array.
            if (TextUtils.isEmpty(noteInfo.getImgFiles())) {
                imgNameArr = new String[]{};
            } else {
                imgNameArr = noteInfo.getImgFiles().split(",");
            }
            String[] inkNameArr;
            if (TextUtils.isEmpty(noteInfo.getInkFiles())) {
                inkNameArr = new String[]{};
            } else {
                inkNameArr = noteInfo.getInkFiles().split(",");
            }

            // With no title and some image or ink names, ink wins the placeholder; a
            // whitespace-only title is not empty here, so it skips this branch and, trimming to
            // nothing, falls to new_note even when attachments exist.
            if (TextUtils.isEmpty(noteInfo.getTitle()) && ((imgNameArr.length > 0 && !imgNameArr[0].isEmpty())
                    || (inkNameArr.length > 0 && !inkNameArr[0].isEmpty()))) {
                if (inkNameArr.length > 0 && !inkNameArr[0].isEmpty()) {
                    tv_title.setText(R.string.tu_ya_title);
                } else {
                    tv_title.setText(R.string.no_title);
                }
            } else if (!TextUtils.isEmpty(noteInfo.getTitle()) && !TextUtils.isEmpty(noteInfo.getTitle().trim())) {
                tv_title.setText(noteInfo.getTitle().trim());
            } else {
                tv_title.setText(R.string.new_note);
            }
            dealAiNoteType(noteInfo);
            // Update the display of audio icons.
            if (isHasVoice(noteInfo.getData()) && DeviceUtils.isPhone() && !mIsLinearManager && mActionMode) {
                iv_voice.setVisibility(View.GONE);
            } else if (isHasVoice(noteInfo.getData())) {
                iv_voice.setVisibility(View.VISIBLE);
            } else {
                iv_voice.setVisibility(View.GONE);
            }
            // Both lines and checkboxes are hidden first because setTextByJson returns early on
            // empty data and only shows what it fills.
            tv_content_one.setVisibility(View.GONE);
            tv_content_two.setVisibility(View.GONE);
            firstCheckBox.setVisibility(View.GONE);
            secondCheckBox.setVisibility(View.GONE);
            setTextByJson(noteInfo);
            //if searching, highlight keywords
            if (mFilterKeys != null) {
                // Highlighting uses the raw title and is queued to the background thread, so the
                // spannable arrives after bind finishes.
                setKeyHighlight(tv_title, noteInfo.getTitle());
            }
            //set image
            List<NoteImage> images = new ArrayList<>();
            findImgs(noteInfo, images);
            //reset image view
            pic_first.setVisibility(View.GONE);
            pic_second.setVisibility(View.GONE);
            pic_third.setVisibility(View.GONE);
            // In grid layout only the first image is shown; the list layout shows up to three.
            for (int i = 0; i < images.size(); i++) {
                switch (i) {
                    case 0:
                        // Pictures are cropped to fill, while ink thumbnails are stretched to fit
                        // the view.
                        pic_first.setScaleType(images.get(0).getType() == ConvertContract.TYPE_IMAGE ? ImageView.ScaleType.CENTER_CROP :
                            ImageView.ScaleType.FIT_XY);
                        pic_first.setVisibility(View.VISIBLE);
                        loadHomeListNoteImage(mContext, images.get(0), pic_first);
                        break;
                    case 1:
                        if (mIsLinearManager) {
                            pic_second.setScaleType(images.get(1).getType() == ConvertContract.TYPE_IMAGE
                                    ? ImageView.ScaleType.CENTER_CROP
                                    : ImageView.ScaleType.FIT_XY);
                            pic_second.setVisibility(View.VISIBLE);
                            loadHomeListNoteImage(mContext, images.get(1), pic_second);
                        }
                        break;
                    case 2:
                        if (mIsLinearManager) {
                            pic_third.setScaleType(images.get(2).getType() == ConvertContract.TYPE_IMAGE
                                    ? ImageView.ScaleType.CENTER_CROP
                                    : ImageView.ScaleType.FIT_XY);
                            pic_third.setVisibility(View.VISIBLE);
                            loadHomeListNoteImage(mContext, images.get(2), pic_third);
                        }
                        break;
                }
            }
        }

        /**
         * Tags the view with the image path, then waits for a post so the view has a measured size
         * for Glide's override before loading.
         */
        public void loadHomeListNoteImage(Context mContext, NoteImage ni, ImageView target) {
            try {
                // Ink images skip the disk and memory caches.
                boolean isIinkImg = ni.getType() == ConvertContract.TYPE_GRAFFITI;
                // Ink images are read fresh from disk each time, with neither the disk cache nor
                // the memory cache used.
                DiskCacheStrategy diskCacheStrategy = isIinkImg ? DiskCacheStrategy.NONE : DiskCacheStrategy.RESOURCE;
                ImageView imageView = target;
                // The tag set here is compared when Glide delivers, so a row rebound to another
                // note ignores the older load.
                imageView.setTag(ni.getPath());
                imageView.post(
                        () -> {
                            // Glide throws when a load is started for a destroyed activity, so the
                            // load is skipped unless the context is a live activity.
                            if (!isActivityDestroyed(mContext)) {
                                Glide.with(mContext)
                                        .load(ni.getPath())
                                        .dontAnimate()
                                        .override(imageView.getMeasuredWidth(), imageView.getMeasuredHeight())
                                        .diskCacheStrategy(diskCacheStrategy)
                                        .skipMemoryCache(isIinkImg)
                                        .into(
                                                new SimpleTarget<Drawable>() {
                                                    @Override
                                                    public void onResourceReady(
                                                            Drawable drawable, Transition<? super Drawable> transition) {
                                                        // Drops the drawable if the view now shows a
                                                        // different path.
                                                        if (ni.getPath() != null && ni.getPath().equals(imageView.getTag())) {
                                                            imageView.setImageDrawable(drawable);
                                                        }
                                                    }
                                                });
                            }
                        });
            } catch (Exception e) {
                // Only errors while setting up the post are caught here; errors inside the posted
                // block are not.
                Logger.e("glide load error " + e.getMessage());
            }
        }

        /**
         * Check whether the context is missing, not an activity, or a finishing or destroyed activity.
         *
         * @param context context.
         * @return false if the context is a live activity, otherwise true.
         */
        private boolean isActivityDestroyed(Context context) {
            if (context == null) {
                Logger.w("context is null");
                return true;
            }
            if (!(context instanceof Activity)) {
                Logger.w("context is not a Activity");
                return true;
            }
            boolean isActivityDestroyed = false;
            // Finishing counts as destroyed so no load starts while the activity is closing.
            if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                isActivityDestroyed = false;
            } else {
                isActivityDestroyed = true;
            }
            return isActivityDestroyed;
        }

        /**
         * Shows the AI-note icons only for AI notes; an unknown type gets the offline-meeting
         * icon, and the state icon shows play while paused and pause while recording.
         */
        private void dealAiNoteType(Note noteInfo) {
            if (noteInfo.isAiNoteType()) {
                ivAiNoteType.setVisibility(View.VISIBLE);
                if (noteInfo.getAiNotesType() == Constants.AI_NOTE_TYPE_ONLINE_CALL) {
                    ivAiNoteType.setImageResource(R.drawable.icon_ai_note_online_call);
                } else if (noteInfo.getAiNotesType() == Constants.AI_NOTE_TYPE_LISTENING) {
                    ivAiNoteType.setImageResource(R.drawable.icon_ai_note_listening);
                } else {
                    ivAiNoteType.setImageResource(R.drawable.icon_ai_note_offline_meeting);
                }
                if (noteInfo.getAiNoteStatus() == AINotesHelper.AI_NOTES_IS_PAUSE) {
                    ivAiNoteState.setImageResource(R.drawable.ic_ai_notes_play);
                    ivAiNoteState.setVisibility(View.VISIBLE);
                } else if (noteInfo.getAiNoteStatus() == AINotesHelper.AI_NOTES_IS_RECORDING) {
                    ivAiNoteState.setImageResource(R.drawable.ic_ai_notes_pause);
                    ivAiNoteState.setVisibility(View.VISIBLE);
                } else {
                    ivAiNoteState.setVisibility(View.GONE);
                }
            } else {
                ivAiNoteType.setVisibility(View.GONE);
                ivAiNoteState.setVisibility(View.GONE);
            }
        }

        /**
         * Check whether the note data contains a voice item.
         *
         * @param data is the note data.
         * @return true has voice, otherwise false.
         */
        private boolean isHasVoice(String data) {
            // Only top-level objects are checked, so a voice entry inside a nested array is not
            // found; a parse error yields false.
            Logger.d("isHasVoice, data: " + data);
            if (TextUtils.isEmpty(data)) {
                return false;
            }

            try {
                JSONArray array = new JSONArray(data);
                for (int i = 0; i < array.length(); i++) {
                    Object obj = array.get(i);
                    if (obj instanceof JSONObject) {
                        JSONObject item = (JSONObject) array.get(i);
                        int type = item.getInt("type");
                        if (type == ConvertContract.TYPE_VOICE) {
                            return true;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Builds the two preview lines and their to-do states from the note JSON; AI notes use
         * their own short conversion.
         */
        private void setTextByJson(Note noteInfo) {
            Logger.d("setTextByJson");
            String json = noteInfo.getData();
            if (json == null || json.length() == 0) {
                Logger.e("setTextByJson :: json is empty!");
                return;
            }
            try {
                boolean hasImg = hasImage(json);
                Logger.d("json is : " + json + ",has img:" + hasImg);
                ConvertJson2TextSpan convert_span = new ConvertJson2TextSpan(json);
                if (noteInfo.isAiNoteType()) {
                    convert_span.shortConvertAiNote();
                } else {
                    convert_span.shortConvert();
                }
                String firstLineText = convert_span.getFirstLineText();
                String secondLineText = convert_span.getSecondLineText();
                // Only one trailing line-break character is removed from each line.
                if (!TextUtils.isEmpty(firstLineText) && firstLineText.endsWith(String.valueOf(Constants.N_CHAR))) {
                    firstLineText = firstLineText.substring(0, firstLineText.length() - 1);
                }
                if (!TextUtils.isEmpty(secondLineText) && secondLineText.endsWith(String.valueOf(Constants.N_CHAR))) {
                    secondLineText = secondLineText.substring(0, secondLineText.length() - 1);
                }
                // One entry per preview line: true is a checked to-do, false unchecked, null a
                // plain line; an empty list throws on get(0), which the catch below absorbs with
                // both lines left hidden.
                ArrayList<Boolean> status = convert_span.getTodoSpanStatus();
                // Spaces are removed from the shown text, e.g. "a b" shows as "ab"; with both an
                // image and several text blocks the line ends with "...".
                setTextLineVisibility(converterFirstTxt(
                    firstLineText.replace(" ", ""), hasMultiTxt(json), hasImg
                ), tv_content_one, status.get(0));
                setCheckBoxVisibility(status.get(0), firstCheckBox);
                // The second line is shown only when there is no image, leaving room for the
                // pictures.
                if (status.size() > 1 && !hasImg) {
                    setTextLineVisibility(secondLineText.replace(" ", ""), tv_content_two, status.get(1));
                    setCheckBoxVisibility(status.get(1), secondCheckBox);
                }
                // If searching, highlight keywords.
                if (mFilterKeys != null && mFilterKeys.length > 0) {
                    setKeyHighlight(tv_content_one, firstLineText);
                    setKeyHighlight(tv_content_two, secondLineText);
                }
            } catch (Exception e) {
                // Any failure leaves the lines as reset during bind.
                Logger.d("Exception : " + e);
                Logger.e(e.getMessage());
            }
        }

        /**
         * "Buy milk" with an image and more text becomes "Buy milk..."; otherwise unchanged.
         */
        private String converterFirstTxt(String firstTxt, boolean hasMultiTxt, boolean hasImg) {
            if (hasImg && hasMultiTxt) {
                return firstTxt + "...";
            } else {
                return firstTxt;
            }
        }

        /**
         * True for a top-level picture or ink block, or a picture inside a nested array; nested
         * ink is not counted.
         */
        private boolean hasImage(String json) {
            boolean isHasImg = false;
            try {
                JSONArray array = new JSONArray(json);
                // An empty array means no image.
                if (array.length() < 1) {
                    return isHasImg;
                }
                for (int i = 0; i < array.length(); i++) {
                    Object obj = array.get(i);
                    if (obj instanceof JSONObject) {
                        JSONObject item = (JSONObject) obj;
                        int type = item.getInt("type");
                        if (type == ConvertContract.TYPE_IMAGE || type == ConvertContract.TYPE_GRAFFITI) {
                            isHasImg = true;
                            break;
                        }
                    } else if (obj instanceof JSONArray) {
                        JSONArray todoJa = (JSONArray) obj;
                        for (int i1 = 0; i1 < todoJa.length(); i1++) {
                            JSONObject todoObject = todoJa.getJSONObject(i1);
                            int type = todoObject.getInt("type");
                            if (type == ConvertContract.TYPE_IMAGE) {
                                return true;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                Logger.e("check has img err" + e.getMessage());
            }
            return isHasImg;
        }

        /**
         * Counts top-level plain blocks with non-blank text plus top-level to-do blocks, and
         * reports more than one, e.g. blocks "hi" and "\n" count 1, so false.
         */
        private boolean hasMultiTxt(String json) {
            boolean isHasMultiTxt = false;
            try {
                JSONArray array = new JSONArray(json);
                if (array.length() < 1) {
                    return isHasMultiTxt;
                }
                int count = 0;
                for (int i = 0; i < array.length(); i++) {
                    Object obj = array.get(i);
                    if (obj instanceof JSONObject) {
                        JSONObject item = (JSONObject) obj;
                        int type = item.getInt("type");
                        if (type == ConvertContract.TYPE_PLAIN) {
                            String text = item.getString("text");
                            // A block of only line breaks and spaces does not count as text.
                            if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.replaceAll("\n", "").trim())) {
                                count++;
                            }
                        }
                        if (type == ConvertContract.TYPE_TODO) {
                            count++;
                        }
                    }
                }
                isHasMultiTxt = count > 1;
            } catch (JSONException e) {
                Logger.e("check has multi txt err" + e.getMessage());
            }
            return isHasMultiTxt;
        }
    }
}
