package com.syteza.notes.main.converter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.syteza.notes.data.utils.DataUtil;
import com.syteza.notes.levoice.AINotesData;
import com.syteza.notes.levoice.AINotesHelper;
import com.syteza.notes.main.R;
import com.syteza.notes.main.common.global.Constants;
import com.syteza.notes.main.ui.edit.spans.EmptyGraffitiSpan;
import com.syteza.notes.main.ui.edit.spans.ImageSpan;
import com.syteza.notes.main.ui.edit.spans.TodoSpan;
import com.syteza.notes.main.ui.edit.spans.VoiceSpan;
import com.syteza.notes.main.ui.edit.spans.helper.ImageSpanLoader;
import com.syteza.notes.main.utils.ApplicationContext;
import com.syteza.notes.main.utils.ImageUtils;
import com.syteza.notes.main.utils.Utils;
import com.syteza.notes.utils.DeviceUtils;
import com.syteza.notes.utils.FileHelper;
import com.syteza.notes.utils.IOUtils;
import com.syteza.notes.utils.ImageResizer;
import com.syteza.notes.utils.Logger;
import com.syteza.notes.utils.ResUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json格式的note的数据转变为插入textView的Spannable
 */
public class ConvertJson2Span {
    /**
     * The json is held unparsed until a conversion method runs. The builder is the object returned
     * to callers, not a copy.
     */
    private final String json;
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    /**
     * Each of these is subtracted twice from a handwriting element's size to get its bitmap size.
     * For example, if dp_2 is 4 px, a width of 1000 yields a 992 px wide bitmap.
     */
    private final int cursorWidth = ResUtils.getDimensionPixelSize(R.dimen.dp_2);
    private final int divisionHeight = ResUtils.getDimensionPixelSize(R.dimen.dp_19);

    /**
     * mWidth is used only as the fallback width for images stored without a size, and the
     * one-argument constructor leaves it at 0.
     */
    private final int mWidth;

    public ConvertJson2Span(String json, int width) {
        this.json = json;
        this.mWidth = width;
    }

    public ConvertJson2Span(String json) {
        this(json, 0);
    }

    /**
     * Null or empty json returns the empty builder. Any exception, such as a missing "type" key,
     * ends the loop but keeps everything appended so far.
     */
    public Spannable convert() {
        if (TextUtils.isEmpty(json)) return builder;
        boolean needCheckSize = false;
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                Object object = array.get(i);
                if (object instanceof JSONObject) {
                    JSONObject item = (JSONObject) object;
                    int type = item.getInt(ConvertContract.TYPE);
                    switch (type) {
                        case ConvertContract.TYPE_PLAIN:
                            builder.append(item.getString(ConvertContract.PLAIN.TEXT));
                            break;
                        case ConvertContract.TYPE_IMAGE:
                            Spannable span = parseImage(item);
                            builder.append(span);
                            // An image without LOCATION sets needCheckSize so the size pass below
                            // runs. An image at location "end" just closes its line, and other
                            // locations leave the image inline.
                            if (!item.has(ConvertContract.IMAGE.LOCATION)) {
                                needCheckSize = true;
                                builder.append("\n");
                            } else if ("end".equals(
                                    item.getString(ConvertContract.IMAGE.LOCATION))) {
                                builder.append("\n");
                            }
                            break;
                        case ConvertContract.TYPE_VOICE:
                            builder.append(parseVoice(item));
                            break;
                        case ConvertContract.TYPE_TODO:
                            builder.append(parseTodo(item));
                            break;
                        // Every handwriting element takes its own line, even when parsing it
                        // produced an empty spannable.
                        case ConvertContract.TYPE_GRAFFITI:
                            builder.append(parseGRAFFITI(item));
                            builder.append("\n");
                            break;
                        default:
                            break;
                    }
                } else if (object instanceof JSONArray) {
                    JSONArray origin = (JSONArray) object;
                    for (int j = 0; j < origin.length(); j++) {
                        JSONObject item = origin.getJSONObject(j);
                        int type = item.getInt(ConvertContract.TYPE);
                        switch (type) {
                            case ConvertContract.TYPE_IMAGE:
                                Spannable span = parseImage(item);
                                builder.append(span);
                            default:
                                break;
                        }
                    }
                    builder.append("\n");
                }
            }
        } catch (Exception e) {
            Logger.e("convert() error :: " + e.getMessage());
        }

        if (needCheckSize) {
            // Sorting by start offset makes each list neighbour the nearest image in the text. The
            // range ends at length-1, so the search stops one character short of the end.
            List<ImageSpan> imageSpans =
                    Arrays.stream(builder.getSpans(0, builder.length() - 1, ImageSpan.class))
                            .sorted(Comparator.comparingInt(builder::getSpanStart))
                            .collect(Collectors.toList());
            for (int i = 1; i < imageSpans.size(); i++) {
                ImageSpan current = imageSpans.get(i);
                ImageSpan pre = imageSpans.get(i - 1);
                // A start gap of 2 means image, one character, image. For example, pre at 5, a
                // newline at 6 and current at 7 gives 7 - 5 = 2. In that case both spans compute
                // their shown size, and current is flagged when pre is at least as tall.
                if ((builder.getSpanStart(current) - builder.getSpanStart(pre)) == 2) {
                    current.initShowSize();
                    pre.initShowSize();

                    if (pre.getShowHeight() >= current.getShowHeight()) {
                        current.setRequirement(true);
                    }
                }
            }
        }
        return builder;
    }

    /**
     * Any JSON or I/O failure, or a bitmap that fails checkBitmap, yields an empty spannable, so
     * the image adds nothing to the text. SIZETYPE defaults to 1 when it is absent or null, and
     * SCALE defaults to false.
     */
    private Spannable parseImage(JSONObject item) {
        Spannable spannable = new SpannableString("");
        FileInputStream in = null;
        try {
            String imageName = item.getString(ConvertContract.IMAGE.NAME);
            String imageFolder = item.getString(ConvertContract.IMAGE.FOLDER);
            int imageSizeType = 1;
            if (!item.isNull(ConvertContract.IMAGE.SIZETYPE)) {
                imageSizeType = item.getInt(ConvertContract.IMAGE.SIZETYPE);
            }
            int width = item.getInt(ConvertContract.IMAGE.WIDTH);
            int height = item.getInt(ConvertContract.IMAGE.HEIGHT);
            boolean scale = false;
            if (item.has(ConvertContract.IMAGE.SCALE)) {
                scale = item.getBoolean(ConvertContract.IMAGE.SCALE);
            }

            boolean fileExist;
            // A missing dimension replaces both values. With mWidth 1080 this gives 1080 x 3240,
            // and with the one-argument constructor both become 0.
            if (width == 0 || height == 0) {
                width = mWidth;
                height = width * 3;
            }

            Bitmap bitmap;
            String imagePath =
                    DataUtil.INSTANCE.getImageAbsolutePath(
                            Utils.getContext(), imageName, imageFolder);
            int maxWidth = ImageUtils.getImageSpanWidth(imageSizeType, width);

            // When the file is missing, a placeholder drawable is scaled to maxWidth with an error
            // height of 0, and the span records fileExist false so it can be told apart from a
            // real image.
            if (!FileHelper.fileIsExist(imagePath)) {
                Bitmap errorBitmap =
                        BitmapFactory.decodeResource(
                                Utils.getContext().getResources(), R.drawable.ic_image);
                int errorHeight = 0;
                bitmap = ImageResizer.zoomImageByWidth(errorBitmap, maxWidth, errorHeight);
                fileExist = false;
            } else {
                in = new FileInputStream(imagePath);
                bitmap =
                        ImageSpanLoader.getInstance()
                                .getImage(imageName, imageFolder, maxWidth, height, false);
                fileExist = true;
            }
            if (ImageUtils.checkBitmap(bitmap)) {
                ImageSpan span = new ImageSpan(bitmap);
                span.setPath(imageFolder, imageName);
                span.setScale(scale);
                span.setFileExist(fileExist);
                span.setSizeType(imageSizeType);
                // The single object-replacement character is the text the ImageSpan covers, from
                // offset 0 to 1.
                spannable = new SpannableString("\uFFFC");
                spannable.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(in);
        }
        return spannable;
    }

    /**
     * Fills defaults into the JSON object in place, so the caller's item is changed. Only
     * handwriting elements are touched, and a null item is ignored. Keys that are present with a
     * value, including 0, are kept.
     */
    private void checkJsonObject(int type, JSONObject item) throws JSONException {
        if (item != null) {
            if (type == ConvertContract.TYPE_GRAFFITI) {
                if (item.isNull(ConvertContract.GRAFFITI.TOP_OFFSET_Y)) {
                    item.put(ConvertContract.GRAFFITI.TOP_OFFSET_Y, 0);
                }
                if (item.isNull(ConvertContract.GRAFFITI.BOTTOM_OFFSET_Y)) {
                    item.put(ConvertContract.GRAFFITI.BOTTOM_OFFSET_Y, 0);
                }
                if (item.isNull(ConvertContract.GRAFFITI.CONTENT_HEIGHT)) {
                    item.put(ConvertContract.GRAFFITI.CONTENT_HEIGHT, 0);
                }
                if (item.isNull(ConvertContract.GRAFFITI.SPAN_HEIGHT_TYPE)) {
                    item.put(
                            ConvertContract.GRAFFITI.SPAN_HEIGHT_TYPE,
                            1);
                }
                if (item.isNull(ConvertContract.GRAFFITI.MEMO_DATA_GRAFFITI)) {
                    item.put(
                            ConvertContract.GRAFFITI.MEMO_DATA_GRAFFITI,
                            Constants.OTA_DATA_TYPE);
                }
            }
        }
    }

    private Spannable parseGRAFFITI(JSONObject item) {
        Spannable spannable = new SpannableString("");
        FileInputStream in = null;
        try {
            // The defaults must be written before the getDouble and getInt calls below, or a null
            // field would throw and drop the element.
            checkJsonObject(ConvertContract.TYPE_GRAFFITI, item);
            String graffitiName = item.getString(ConvertContract.GRAFFITI.NAME);
            String graffitiFilePath = item.getString(ConvertContract.GRAFFITI.FOLDER);
            int width = item.getInt(ConvertContract.GRAFFITI.WIDTH);
            int height = item.getInt(ConvertContract.GRAFFITI.HEIGHT);
            int topLine = item.getInt(ConvertContract.GRAFFITI.TOP_LINE);
            int bottomLine = item.getInt(ConvertContract.GRAFFITI.BOTTOM_LINE);

            boolean isNightMode = DeviceUtils.isModeNight(ApplicationContext.context);
            Logger.d("modeNight: " + isNightMode + " ,name: " + graffitiName);
            // 夜间模式使用单独的图片名，span本身仍记录原始名字
            String imageName = graffitiName;
            // In night mode, the file and cache lookups use the name with "night" appended, while
            // the span still stores the plain name.
            if (isNightMode) {
                imageName = graffitiName + "night";
            }
            Logger.d("name 1: " + imageName);

            Bitmap bitmap;

            String graffitiImgName =
                    DataUtil.INSTANCE.createIINKImgName(
                            ImageUtils.getGraffitiAbsolutePath(imageName, graffitiFilePath));

            boolean fileExist = FileHelper.fileIsExist(graffitiImgName);

            // For a missing file, a blank bitmap of the reduced size is created and cached under
            // the lookup name, so later requests for this name and folder can reuse it.
            if (!fileExist) {
                bitmap =
                        ImageSpanLoader.createDefaultBitmap(
                                width - cursorWidth * 2, height - divisionHeight * 2);
                ImageSpanLoader.getInstance().cache(imageName, graffitiFilePath, bitmap, true);
            } else {
                in = new FileInputStream(graffitiImgName);
                // The bitmap size is the stored size minus twice the cursor width and twice the
                // division height, which matches the blank bitmap above.
                bitmap =
                        ImageSpanLoader.getInstance()
                                .getImage(
                                        imageName,
                                        graffitiFilePath,
                                        width - cursorWidth * 2,
                                        height - divisionHeight * 2,
                                        true);
            }
            float topOffsetY = (float) item.getDouble(ConvertContract.GRAFFITI.TOP_OFFSET_Y);
            float bottomOffsetY =
                    (float) item.getDouble(ConvertContract.GRAFFITI.BOTTOM_OFFSET_Y);
            float contentHeight =
                    (float) item.getDouble(ConvertContract.GRAFFITI.CONTENT_HEIGHT);
            int graffitiHeightType =
                    item.getInt(ConvertContract.GRAFFITI.SPAN_HEIGHT_TYPE);
            int isMemoData =
                    item.getInt(
                            ConvertContract.GRAFFITI.MEMO_DATA_GRAFFITI);
            if (ImageUtils.checkBitmap(bitmap)) {
                EmptyGraffitiSpan span = new EmptyGraffitiSpan(bitmap, width, height);
                Logger.d("graffitiName: " + graffitiName);
                span.setPath(graffitiFilePath, graffitiName);
                span.setFileExist(fileExist);
                span.setIsTopLineDisplay(topLine);
                span.setIsBottomLineDisplay(bottomLine);
                span.setMaxScaleGraffitiTopLineOffsetY(topOffsetY);
                span.setMaxScaleBottomIncreaseOffsetY(bottomOffsetY);
                span.setGraffitiContentHeight(contentHeight);
                span.setGraffitiSpanHeightType(graffitiHeightType);
                span.setIsMemoDataGraffiti(isMemoData);
                // This runs after every setter, so the height update uses the offsets, content
                // height and height type set just above.
                span.updateHeightWhenSizeChange();
                spannable = new SpannableString("\uFFFC");
                spannable.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(in);
        }
        return spannable;
    }

    /**
     * The voice spannable carries its own trailing newline, so convert() adds none, and the span
     * covers only the replacement character. Any missing key yields an empty spannable instead.
     */
    private Spannable parseVoice(JSONObject item) {
        Spannable spannable;
        try {
            String fileName = item.getString(ConvertContract.VOICE.NAME);
            String folder = item.getString(ConvertContract.VOICE.FOLDER);
            int length = item.getInt(ConvertContract.VOICE.LENGTH);
            String result = item.getString(ConvertContract.VOICE.RESULT);

            VoiceSpan span = new VoiceSpan();
            span.setFileName(fileName);
            span.setFolder(folder);
            span.setTimeLength(length);
            span.setResult(result);

            spannable = new SpannableString("\uFFFC" + "\n");
            spannable.setSpan(
                    span, 0, "\uFFFC".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (JSONException e) {
            Logger.e("exception: " + e.getMessage());
            spannable = new SpannableString("");
        }
        return spannable;
    }

    private Spannable parseTodo(JSONObject item) {
        Spannable spannable;
        try {
            boolean check = item.getBoolean(ConvertContract.TODO.CHECK);
            String text = item.getString(ConvertContract.TODO.TEXT);

            TodoSpan span = new TodoSpan(check);
            spannable = new SpannableString(text);
            span.set(spannable, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (JSONException e) {
            e.printStackTrace();
            spannable = new SpannableString("");
        }
        return spannable;
    }

    /**
     * Each non-null entry contributes its raw text and a newline. When a translation is present,
     * it follows in the secondary text colour on its own line. Null or empty json, or no entries,
     * returns the empty builder.
     */
    public Spannable convertAiNote() {
        if (TextUtils.isEmpty(json)) return builder;
        List<AINotesData> aiNotesData = AINotesHelper.readAINotesData(json);
        if (aiNotesData == null || aiNotesData.isEmpty()) {
            return builder;
        }

        for (AINotesData data : aiNotesData) {
            if (data == null) continue;
            String rawText = data.getRawText();
            builder.append(rawText);
            String translate = data.getTranslate();
            builder.append("\n");
            if (!TextUtils.isEmpty(translate)) {
                ForegroundColorSpan colorSpan =
                        new ForegroundColorSpan(
                                ContextCompat.getColor(
                                        ApplicationContext.context,
                                        R.color.edit_content_sub_text_color));
                SpannableString translateText = new SpannableString(translate);
                // SPAN_INCLUSIVE_EXCLUSIVE lets text inserted at the translation's start take the
                // colour, while text typed after its end does not.
                translateText.setSpan(
                        colorSpan, 0, translate.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.append(translateText);
                builder.append("\n");
            }
        }

        return builder;
    }
}
