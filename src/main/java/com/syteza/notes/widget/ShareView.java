/*
 * Builds a read-only copy of a note from a title and a JSON array of content items, adding child
 * views in order. setContent clears the old views, stores the title and image scale, adds a bold
 * title and then calls parseContent. parseContent turns each item into a text view, an image view
 * or a checkbox row, in array order. Text sizes, colour and spacings come from styled attributes
 * read once in the constructor. imageScale is stored before parsing because addImage uses it when
 * decoding bitmaps.
 */
package com.syteza.notes.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import util.StreamUtils;
import util.BitmapDecoder;
import util.FilePathUtils;

import res.DrawableLoader;

import com.syteza.notes.R;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import log.Logger;

public class ShareView extends LinearLayout {

    private final Context context;
    private final int titleTextSize;
    private final int titleTextColor;
    private final int bodyTextSize;
    private final float lineSpacing;
    private final int titleSpacing;

    private final int paragraphSpacing;

    private String title = null;

    private float imageScale = 0f;

    public ShareView(Context context) {
        this(context, null);
    }

    public ShareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ShareView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ShareView);
        // Text sizes are read as plain integers and applied later as dp, so 14 means 14 dp; the
        // spacing values are dimensions converted to whole pixels.
        titleTextSize = ta.getInt(R.styleable.ShareView_titleTextSize, 14);
        titleTextColor =
                ta.getColor(R.styleable.ShareView_titleTextColor, Color.TRANSPARENT);
        bodyTextSize = ta.getInt(R.styleable.ShareView_bodyTextSize, 12);
        lineSpacing =
                ta.getDimensionPixelOffset(R.styleable.ShareView_lineSpacingExtra, 0);
        titleSpacing =
                ta.getDimensionPixelOffset(R.styleable.ShareView_titleSpacingExtra, 0);
        paragraphSpacing =
                ta.getDimensionPixelOffset(R.styleable.ShareView_paragraphSpacingExtra, 0);
        ta.recycle();

        Logger.debug("shareView bodyTextSize " + bodyTextSize + ", titleTextSize " + titleTextSize);
    }

    private TextView createTitleView() {
        TextView title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleTextSize);
        title.setTextColor(titleTextColor);
        // Fake bold thickens the strokes of the current typeface instead of switching to a bold
        // face.
        title.getPaint().setFakeBoldText(true);
        title.setPadding(0, 0, 0, titleSpacing);
        title.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return title;
    }

    private TextView createBodyTextView(boolean check) {
        // Body text uses ScaledTextView so nearly full lines are spread to the full width.
        TextView textView = new ScaledTextView(context);
        textView.setLayoutParams(
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyTextSize);
        int colorId = check ? R.color.ev_edit_activity_check_text_color : R.color.edit_content_text_color;
        textView.setTextColor(ResourcesCompat.getColor(getResources(), colorId, null));
        // lineSpacing is added between lines, and the same amount is set as bottom padding below
        // the last line; addTextItem may replace that padding.
        textView.setLineSpacing(lineSpacing, 1);
        textView.setPadding(0, 0, 0, (int) lineSpacing);
        return textView;
    }

    private void parseContent(String str) {
        try {
            // Each item has an int type: 0 is a text paragraph, 1 an image found by name and
            // folder, and 2 a checkbox line with check and text; other types are skipped. A JSON
            // error stops parsing at that item and keeps the views already added.
            JSONArray jsonArray = new JSONArray(str);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                int type = item.getInt("type");
                if (type == 0) {
                    String text = item.getString("text");
                    // One trailing newline is dropped so the paragraph doesn't end in an empty
                    // line; the padding flag is true for every item but the last.
                    if (text.endsWith("\n")) {
                        text = text.substring(0, text.length() - 1);
                    }
                    addTextItem(text, i != jsonArray.length() - 1);
                } else if (type == 1) {
                    String resId = item.getString("name");
                    String folder = item.getString("folder");
                    addImage(resId, folder, i != jsonArray.length() - 1);
                } else if (type == 2) {
                    boolean check = item.getBoolean("check");
                    String text = item.getString("text");
                    if (text.endsWith("\n")) {
                        text = text.substring(0, text.length() - 1);
                    }
                    addCheckItem(text, check, i != jsonArray.length() - 1);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addImage(String resId, String folder, boolean padding) {
        String path = FilePathUtils.getImagePath(resId, folder);
        FileInputStream fileIn = null;
        try {
            fileIn = new FileInputStream(path);
            FileDescriptor fd = fileIn.getFD();
            // Decodes with imageScale as the first size argument and three times it as the second;
            // a scale of 0 passes 0 for both.
            Bitmap bitmap = BitmapDecoder.decodeFileDescriptor(fd, (int) imageScale, (int) (imageScale * 3));
            ImageView image = new ImageView(context);
            if (padding) {
                image.setPadding(0, 0, 0, paragraphSpacing);
            }
            image.setImageBitmap(bitmap);
            image.setAdjustViewBounds(true);
            addView(image);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(fileIn);
        }
    }

    private void addCheckItem(String text, boolean check, boolean padding) {
        Logger.debug("padding:" + padding);

        LinearLayout item =
                (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_radio_layout, null);
        ImageView checkImg = (ImageView) item.findViewById(R.id.iv_radio_btn);
        LinearLayout textLayout = (LinearLayout) item.findViewById(R.id.radio_text_layout);
        if (check) {
            checkImg.setImageDrawable(DrawableLoader.getDrawable(context, R.drawable.checkbox_pressed));
        } else {
            checkImg.setImageDrawable(DrawableLoader.getDrawable(context, R.drawable.checkbox_normal));
        }
        TextView textView = createBodyTextView(check);
        textView.setText(text);
        textLayout.addView(textView);
        // Unlike text and image items, a checkbox row always gets paragraph spacing, even when it
        // is the last item.
        item.setPadding(0, 0, 0, paragraphSpacing);
        addView(item);
    }

    private void addTextItem(String text, boolean padding) {
        TextView textView = createBodyTextView(false);
        textView.setText(text);
        if (padding) {
            // Replaces the line-spacing padding set by createBodyTextView; the last paragraph
            // keeps that line spacing instead.
            textView.setPadding(0, 0, 0, paragraphSpacing);
        }
        addView(textView);
    }

    private void addTitle() {
        TextView titleView = createTitleView();
        titleView.setText(title);
        addView(titleView);
    }

    public void setContent(String title, String content, int imageScale) {
        // Clearing first makes each call rebuild the view from scratch instead of appending.
        removeAllViews();
        this.title = title;
        this.imageScale = imageScale;
        // A null or empty title adds no title view.
        if (!TextUtils.isEmpty(title)) {
            addTitle();
        }
        parseContent(content);
        // The new children change the needed size, so a fresh layout pass is requested.
        requestLayout();
    }
}
