/*
 * Builds a read-only picture of a note as a vertical column of child views. setData clears the old
 * children, adds an optional bold title, then parses a JSON array of entries and appends views in
 * entry order. Object entries become text paragraphs, checklist rows, images or graffiti; a nested
 * array puts its images side by side in one horizontal row. Image rows are found again through a
 * tag on the last child, and the isStart flag carries across top-level images to decide whether
 * the next one opens a new row. Image files are loaded from disk through Glide with both caches
 * turned off.
 */
package com.syteza.notes.main.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syteza.notes.main.R;
import com.syteza.notes.main.ui.edit.spans.ImageSpan;
import com.syteza.notes.main.utils.ImageUtils;
import com.syteza.notes.utils.Logger;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareView extends LinearLayout {

    /**
     * Title and body sizes are read as plain integers and applied as dip, so the default 14 means
     * 14dp.
     */
    private final int titleTextSize;
    private int titleTextColor;
    private final int bodyTextSize;
    /**
     * Used twice per body text view: as extra line spacing and as the default bottom padding.
     */
    private final float mLineSpacingExtra;
    private final int mTitleSpacingExtra;
    private final int mParagraphSpacingExtra;
    private String mTitle = null;
    /**
     * Right margin, in raw pixels, after each image in a row or graffiti.
     */
    private static final int IMAGE_MARGIN = 5;
    /**
     * Set by setData and used only as the upper bound for graffiti width.
     */
    private float mImageWidth = 0f;
    /**
     * Carries the row decision from one top-level image to the next, and is reset by each setData
     * call.
     */
    private boolean isStart = true;
    /**
     * Marks horizontal image rows so layoutImage can tell them from inflated checklist rows when
     * deciding whether to append.
     */
    private static final String IMAGE_LAYOUT_TAG = "image_layout_tag";
    private final Context mContext;

    public ShareView(Context context) {
        this(context, null);
    }

    public ShareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context,attrs,defStyleAttr,0);
    }

    /**
     * All styled attributes are read once here; recycle must come after the last read. The title
     * colour defaults to 0 (fully transparent) unless setTitleTextColor is called before setData.
     */
    public ShareView(Context context, AttributeSet attrs, int defStyleAttr, int style) {
        super(context, attrs, defStyleAttr,style);
        mContext = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ShareView);
        titleTextSize = ta.getInt(R.styleable.ShareView_titleTextSize, 14);
        titleTextColor = ta.getColor(R.styleable.ShareView_titleTextColor, 0);
        bodyTextSize = ta.getInt(R.styleable.ShareView_bodyTextSize, 12);
        mLineSpacingExtra =  ta.getDimensionPixelOffset(R.styleable.ShareView_lineSpacingExtra,0);
        mTitleSpacingExtra = ta.getDimensionPixelOffset(R.styleable.ShareView_titleSpacingExtra, 0);
        mParagraphSpacingExtra = ta.getDimensionPixelOffset(R.styleable.ShareView_paragraphSpacingExtra, 0);
        ta.recycle();
        Logger.d("shareView bodyTextSize "+bodyTextSize +", titleTextSize "+titleTextSize );
    }

    /**
     * Images live under the app's internal files directory; getImageAbsolutePath adds the folder
     * and file name, giving root/folder/name.
     */
    public static String getImageRootPath(Context context) {
        return context.getApplicationContext().getFilesDir() + File.separator + "images";
    }

    public static String getImageAbsolutePath(Context context, String imageName, String folder) {
        return getImageRootPath(context) + File.separator + folder + File.separator + imageName;
    }

    /**
     * Each call rebuilds the view from scratch. isStart is reset so the first top-level image
     * always opens a new row, and width only limits graffiti.
     */
    public void setData(String title, String settings, int width) {
        removeAllViews();
        isStart = true;
        mTitle = title;
        mImageWidth = width;
        if (!TextUtils.isEmpty(title)) {
            layoutTitle();
        }
        layoutContent(settings);
        requestLayout();
    }

    private void layoutTitle() {
        TextView titleTextView = buildTitleTextView();
        titleTextView.setText(mTitle);
        addView(titleTextView);
    }

    /**
     * On a JSONException the stack trace is printed and parsing stops, but the views added so far
     * stay. Entries with an unknown type, or that are neither object nor array, add nothing.
     */
    private void layoutContent(String settings) {
        try {
            JSONArray settingArray = new JSONArray(settings);
            for (int i = 0; i < settingArray.length(); i++) {
                Object type = settingArray.get(i);
                if (type instanceof JSONObject) {
                    JSONObject obj = (JSONObject) type;
                    int contentType = obj.getInt("type");
                    // 0: text, 1: image, 4: graffiti, 2: checklist item
                    if (contentType == 0) {
                        String contentText = obj.getString("text");
                        // Strips every trailing newline, so "a\n\n" becomes "a"; the checklist
                        // branch below strips only one, so "a\n\n" becomes "a\n".
                        while (contentText.endsWith("\n")) {
                            contentText = contentText.substring(0, contentText.length() - 1);
                        }
                        // The last entry gets no paragraph spacing, so the column ends without an
                        // extra gap.
                        layoutTextView(contentText, i != settingArray.length() - 1);
                    } else if (contentType == 1) {
                        String imageName = obj.getString("name");
                        String folder = obj.getString("folder");
                        int sizeType = obj.getInt("sizeType");
                        // The current flag is used first, then "location" sets it for the next
                        // top-level image. "end" makes that image open a new row, while any other
                        // value makes it join the last image row. A missing key keeps the previous
                        // value.
                        layoutImage(getImageAbsolutePath(mContext,imageName, folder), sizeType, isStart);
                        if (obj.has("location")) {
                            isStart = "end".equals(obj.getString("location"));
                        }
                    }else if (contentType == 4) {
                        String imageName = obj.getString("name");
                        String folder = obj.getString("folder");
                        Logger.d("loading name = " + imageName+" folder = "+folder);
                        String imagePath;
                        // A name without ".jpg" first tries name + "canvas.png" and falls back to
                        // name + ".jpg": "g1" gives "g1canvas.png" if that file exists, else
                        // "g1.jpg".
                        if(!imageName.endsWith(".jpg")){
                            imagePath = ImageUtils.getGraffitiAbsolutePath(imageName.concat("canvas").concat(".png"), folder);
                            if(new File(imagePath).exists()){
                                Logger.d("loading infinite canvas path = "+imagePath);
                            }else {
                                imagePath = ImageUtils.getGraffitiAbsolutePath(imageName.concat(".jpg"), folder);
                            }
                        }else {
                            imagePath = ImageUtils.getGraffitiAbsolutePath(imageName,folder);
                        }
                        // The size type passed here is only logged by layoutGraffiti.
                        layoutGraffiti(imagePath, ImageSpan.ImageSpanSizeType.MAX.getNum());
                    } else if (contentType == 2) {
                        boolean selected = obj.getBoolean("check");
                        String contentText = obj.getString("text");
                        if (contentText.endsWith("\n")) {
                            contentText = contentText.substring(0, contentText.length() - 1);
                        }
                        layoutRadioLayout(contentText, selected, i != settingArray.length() - 1);
                    }
                } else if (type instanceof JSONArray) {
                    JSONArray imageArr = (JSONArray) type;
                    // Only the first entry opens a new row. The flag turns false after the first
                    // entry whatever its type, so a nested array whose first entry is not a drawn
                    // image joins the previous image row if that is the last child.
                    boolean isCreateLayout = true;
                    for (int j = 0; j < imageArr.length(); j++) {
                        JSONObject obj = imageArr.getJSONObject(j);
                        int contentType = obj.getInt("type");

                        if (contentType == 1) {
                            String imageName = obj.getString("name");
                            String folder = obj.getString("folder");
                            int sizeType = obj.getInt("sizeType");
                            layoutImage(getImageAbsolutePath(mContext,imageName, folder), sizeType, isCreateLayout);
                        }
                        isCreateLayout = false;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checked checklist text gets its own colour. layoutTextView and layoutRadioLayout may replace
     * the bottom padding set here.
     */
    private TextView buildBodyTextView(boolean isChecked) {
        TextView bodyTextView = new ScaledTextView(mContext);
        bodyTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        bodyTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyTextSize);
        int colorResId = isChecked ? R.color.ev_edit_activity_check_text_color : R.color.edit_content_text_color;
        bodyTextView.setTextColor(ResourcesCompat.getColor(getResources(), colorResId, null));
        bodyTextView.setLineSpacing(mLineSpacingExtra, 1.0F);
        bodyTextView.setPadding(0, 0, 0, (int)mLineSpacingExtra);
        return bodyTextView;
    }

    private TextView buildTitleTextView() {
        TextView titleTextView = new TextView(mContext);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleTextSize);
        titleTextView.setTextColor(titleTextColor);
        // Bold is faked on the paint, so no bold typeface is needed.
        titleTextView.getPaint().setFakeBoldText(true);
        titleTextView.setPadding(0,0,0, mTitleSpacingExtra);
        titleTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        return titleTextView;
    }

    /**
     * Takes effect only for titles built afterwards, that is, on the next setData.
     */
    public void setTitleTextColor(int color) {
        this.titleTextColor = color;
    }
    private void layoutTextView(String contentText, boolean paddingSpace) {
        TextView bodyTextView = buildBodyTextView(false);
        bodyTextView.setText(contentText);
        if(paddingSpace){
            // Replaces the line-spacing padding from buildBodyTextView rather than adding to it.
            bodyTextView.setPadding(0, 0, 0, mParagraphSpacingExtra);
        }

        addView(bodyTextView);
    }

    /**
     * A missing file is skipped with nothing added. When isCreateNew is false, the image joins the
     * last child only if that child is a tagged image row; otherwise a new tagged horizontal row
     * is made.
     */
    private void layoutImage(String imagePath, int sizeType, boolean isCreateNew) {
        File file = new File(imagePath);
        if (!file.exists()) {
            return;
        }
        LinearLayout layout = null;
        if (!isCreateNew) {
            if (getChildCount() > 0) {
                View lastChild = getChildAt(getChildCount() - 1);
                // Only an image row as the last child is reused, not an inflated checklist row.
                if (lastChild instanceof LinearLayout && IMAGE_LAYOUT_TAG.equals(lastChild.getTag())) {
                    layout = (LinearLayout) lastChild;
                }
            }
        }
        if (layout == null) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layout = new LinearLayout(getContext());
            layout.setPadding(0,0,0,mParagraphSpacingExtra);
            layout.setLayoutParams(layoutParams);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setTag(IMAGE_LAYOUT_TAG);
        }
        BitmapFactory.Options imageOptions = ImageUtils.getImageOptions(imagePath, getContext());
        int realWidth = imageOptions.outWidth;
        int realHeight = imageOptions.outHeight;
        int imageWidth = ImageUtils.getImageSpanWidth(sizeType, realWidth);
        // Height keeps the file's aspect ratio using integer division: width 300 for a 1200x800
        // file gives 300*800/1200 = 200.
        int imageHeight = imageWidth * realHeight / realWidth;

        // The width is MATCH_PARENT and the height is fixed; the computed width goes to
        // ResizableImageView separately.
        LinearLayout.LayoutParams imageLayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, imageHeight);
        imageLayoutParam.rightMargin = IMAGE_MARGIN;

        Logger.d("imageWidth = "+imageWidth+" isCreateLayout = "+isCreateNew+" realWidth = "+realWidth);

        ResizableImageView imageView = new ResizableImageView(mContext,imageWidth);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(imageLayoutParam);
        try {
            Glide.with(mContext).load(file).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).into(imageView);
            layout.addView(imageView);
            // A reused row is already attached, so only a newly created row is added to this view.
            if (layout.getParent() == null) {
                addView(layout);
            }
        } catch (Exception e) {
            Logger.e("glide load error = "+e.getMessage());
        }

    }
    /**
     * A graffiti image is added directly to the column, not into a tagged row, so a later
     * top-level image can never join it and starts its own row.
     */
    private void layoutGraffiti(String imagePath, int sizeType) {
        File file = new File(imagePath);
        if (!file.exists()) {
            return;
        }
        Logger.i("mImageWidth: "+ mImageWidth +"; sizeTYpe: "+sizeType);
        LinearLayout.LayoutParams imageLayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        imageLayoutParam.rightMargin = IMAGE_MARGIN;
        int imageWidth = (int) mImageWidth;
        int realWidth = ImageUtils.getImageOptions(imagePath, getContext()).outWidth;
        // The width is capped at the file's real width only when it is known. For example, a view
        // width of 1080 and a file width of 800 give 800.
        if(realWidth > 0){
            imageWidth = Math.min(imageWidth,realWidth);
        }
        Logger.d("imageWidth = "+imageWidth+" realWidth = "+realWidth);

        ResizableImageView imageView = new ResizableImageView(mContext,imageWidth);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(imageLayoutParam);
        try {
            Glide.with(mContext).load(file).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).into(imageView);
            addView(imageView);
        } catch (Exception e) {
            Logger.e("glide load error = "+e.getMessage());
        }
    }

    private void layoutRadioLayout(String contentText, boolean selected, boolean isPadding) {
        Logger.d("padding:" + isPadding);
        // Inflated without a parent, so layout attributes on the root of the XML are not applied;
        // the row is added with this layout's default params.
        LinearLayout radioLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_radio_layout, null);
        View view = radioLayout.findViewById(R.id.iv_radio_btn);
        // If the inflated layout has no ImageView with that id, or its text container is not a
        // LinearLayout, the checklist item is silently dropped.
        if (view instanceof ImageView) {
            ImageView radioImage = (ImageView) view;
            if (selected) {
                radioImage.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.checkbox_pressed));
            } else {
                radioImage.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.checkbox_normal));
            }

            TextView bodyTextView = buildBodyTextView(selected);
            bodyTextView.setText(contentText);

            View radioView = radioLayout.findViewById(R.id.radio_text_layout);
            if (radioView instanceof LinearLayout) {
                LinearLayout ll = (LinearLayout) radioView;
                ll.addView(bodyTextView);
                // The paragraph padding always goes on the row. isPadding is only logged, so the
                // last checklist item still gets the gap.
                radioLayout.setPadding(0, 0, 0, mParagraphSpacingExtra);
                addView(radioLayout);

            }
        }
    }


}
