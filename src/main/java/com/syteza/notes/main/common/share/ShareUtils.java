/*
 * Share helpers: compressImage shrinks an image file to JPEG bytes under a size cap, and shareText
 * opens a chooser for plain text. isNeedSendEmail and sendEmail work together to share a note by
 * email. isNeedSendEmail parses the note's JSON content, copies its pictures and recordings to the
 * cache directory, and stores one explicit intent per matching mail activity in the static
 * sTargetedShareIntents. sendEmail then launches from that list, so it must follow a call to
 * isNeedSendEmail that returned true.
 */
package com.syteza.notes.main.common.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcelable;

import com.syteza.notes.data.entity.Note;
import com.syteza.notes.main.utils.ImageUtils;
import com.syteza.notes.main.utils.Utils;
import com.syteza.notes.share.R;
import com.syteza.notes.utils.FileHelper;
import com.syteza.notes.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareUtils {
    private static final String TAG = "ShareUtils";

    /**
     * Filled by isNeedSendEmail and consumed by sendEmail. It is null until the first build, and
     * later builds replace it only when some activity resolves the email intent.
     */
    private static List<Intent> sTargetedShareIntents;

    /**
     * 压缩图片
     *
     * @param imgPath
     * @param maxSize
     */
    public static byte[] compressImage(String imgPath, int maxSize) {
        // Decodes the image with subsampling, then re-encodes it as JPEG at lower and lower
        // quality until the bytes fit maxSize. Returns null if decoding yields no bitmap or any
        // exception occurs.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the dimensions, without allocating pixels.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(imgPath, options);
            int width = options.outWidth;
            int height = options.outHeight;

            int needMaxWidth = 300;
            int needMaxHeight = 600;
            int needMinWidth = 50;
            int needMinHeight = 100;
            // A cap of 40000 bytes or more switches to the larger target bounds.
            if (maxSize >= 40000) {
                needMaxWidth = 1080;
                needMaxHeight = 6000;
                needMinWidth = 200;
                needMinHeight = 500;
            }

            // Integer division gives how many times the image exceeds the max bounds, and the
            // checks below lower the ratio so that neither side falls under its minimum. With the
            // small bounds, 300x8000 gives ratios 1 and 13, so 13. Then 300/13 is 23, under 50, so
            // the ratio becomes 300/50 = 6.
            int ratioWidth = width / needMaxWidth;
            int ratioHeight = height / needMaxHeight;

            int ratio = Math.max(ratioWidth, ratioHeight);

            if (ratio != 0) {
                if (width / ratio < needMinWidth) {
                    ratio = width / needMinWidth;
                } else if (height / ratio < needMinHeight) {
                    ratio = height / needMinHeight;
                }
            }
            // A ratio of 0 comes from an image within the max bounds or a side under the minimum,
            // and means no subsampling.
            if (ratio < 1) {
                ratio = 1;
            }

            options.inSampleSize = ratio;
            options.inJustDecodeBounds = false;
            Bitmap image = BitmapFactory.decodeFile(imgPath, options);
            if (image == null) {
                Logger.e("compressImage error bitmap is null.");
                return null;
            }
            Logger.i("bitmap w :: " + image.getWidth() + ", h :: " + image.getHeight());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int op = 100;
            // The first pass repeats quality 100, then quality drops by 10 down to 10 and by 1
            // after that. The lowest quality tried is 1. After it op is 0 and the loop ends even
            // if the data is still over maxSize, and the logged op is one step below the last
            // quality used.
            while (baos.toByteArray().length > maxSize && op > 0) {
                baos.reset();
                image.compress(Bitmap.CompressFormat.JPEG, op, baos);
                if (op > 10) {
                    op -= 10;
                } else {
                    op--;
                }
            }
            image.recycle();
            byte[] data = baos.toByteArray();
            Logger.i("compressImage size = " + data.length
                    + ", op :: " + op + ", maxSize :: " + maxSize);

            baos.close();
            return data;
        } catch (Exception e) {
            Logger.i("compressImage error");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 文字分享
     */
    public static void shareText(final Context context, final String text) {
        // Wraps a plain-text send in a chooser; when no activity can handle it, a failure toast is
        // shown instead.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            context.startActivity(Intent.createChooser(shareIntent, context.getResources()
                    .getString(R.string.share_dialog_title)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Utils.showToast(context, context.getResources().getString(R.string.share_failed));
        }
    }

    /**
     * 邮件分享
     *
     * @param activity
     */
    public static void sendEmail(Activity activity) {
        // With one target the intent is started directly. With more, the first is removed from the
        // shared list to become the chooser's base, and the rest are offered as initial choices.
        // That removal changes sTargetedShareIntents, so repeating the call without rebuilding
        // offers one target fewer. A list that was never built throws NullPointerException, which
        // the generic catch only logs.
        try {
            if (sTargetedShareIntents.size() == 1) {
                activity.startActivity(sTargetedShareIntents.get(0));
            } else {
                Intent chooserIntent = Intent.createChooser(sTargetedShareIntents.remove(0),
                        activity.getResources()
                        .getString(com.syteza.notes.main.R.string.share_by_email_chooser));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        sTargetedShareIntents.toArray(new Parcelable[]{}));
                activity.startActivity(chooserIntent);
            }

        } catch (ActivityNotFoundException e) {
            Logger.e(e.getMessage());
        } catch (Exception e) {
            Logger.e("########## share email failed ##########");
        }
    }

    /**
     * Builds the email targets for a note and returns true when at least one mail activity
     * matched. It returns false for a null note or activity, a null package manager, or no match.
     * Top-level items of type 1 and 3 give picture and recording paths and types 0 and 2 give
     * text, while nested arrays contribute only pictures.
     */
    public static boolean isNeedSendEmail(Activity activity, Note note) {
        if (note == null) {
            Logger.e("sendEmail error info is null.");
            return false;
        }

        if (activity == null) {
            Logger.e("sendEmail error activity is null.");
            return false;
        }
        ArrayList<String> pictureList = new ArrayList<>();
        ArrayList<String> imageArrayListRecord = new ArrayList<>();

        String content = note.getData();
        StringBuilder txtContent = new StringBuilder();
        //解析
        try {
            // A JSONException stops parsing at the failing item but keeps everything gathered
            // before it, so a partly malformed note still shares its earlier content.
            JSONArray ja = new JSONArray(content);
            int jaLength = ja.length();
            for (int i = 0; i < jaLength; i++) {
                Object obj = ja.get(i);

                if (obj instanceof JSONObject) {
                    JSONObject jo = (JSONObject) obj;
                    int jotype = jo.getInt("type");// 类型
                    String mediaPath = null;

                    if (jotype == 1) {// 图片类型
                        String path = jo.getString("name");
                        mediaPath = jo.getString("folder");
                        path = ImageUtils.getImageAbsolutePath(path, mediaPath);
                        pictureList.add(path);
                    }

                    if (jotype == 3) {// 录音类型
                        String path = jo.getString("name");
                        mediaPath = jo.getString("folder");
                        path = ImageUtils.getImageAbsolutePath(path, mediaPath);
                        imageArrayListRecord.add(path);
                    }
                    if (jotype == 2 || jotype == 0) {// 文本类型
                        String text = jo.getString("text");

                        // Text pieces are joined with no separator.
                        txtContent.append(text);
                    }
                } else if (obj instanceof JSONArray) {
                    JSONArray nestedArray = (JSONArray) obj;
                    for (int ii = 0; ii < nestedArray.length(); ii++) {
                        JSONObject nestedItem = nestedArray.getJSONObject(ii);
                        int jotype = nestedItem.getInt("type");// 类型
                        if (jotype == 1) {// 图片类型
                            String path = nestedItem.getString("name");
                            String mediaPath = nestedItem.getString("folder");
                            path = ImageUtils.getImageAbsolutePath(path, mediaPath);
                            pictureList.add(path);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Logger.e(e);
        }
        String subject = note.getTitle();

        //根据图片或录音数量确定action
        String action = Intent.ACTION_SEND;
        if (pictureList.size() > 0 || imageArrayListRecord.size() > 0) {
            action = Intent.ACTION_SEND_MULTIPLE;
        }
        //根据图片或录音数量确定邮件类型
        String mimeTypePir = "text/plain";//主流MIME
        String mimeTypeSec = "text/plain";//次流MIME
        if (pictureList.size() > 0) {
            mimeTypePir = "image/*";
        }
        if (imageArrayListRecord.size() > 0) {
            mimeTypeSec = "audio/x-wav";
        }

        ArrayList<Uri> uriList = new ArrayList<>();
        //添加图片
        if (pictureList.size() > 0) {
            for (String path : pictureList) {
                File imageIn = new File(path);
                if (imageIn.exists() && imageIn.isFile() && !imageIn.isDirectory()) {
                    // Each file is copied into the cache directory under its own name, and the URI
                    // is made from the copy. A failed copy, a missing copy or a null URI skips
                    // only that file.
                    String tempPathPic = ImageUtils.getCacheDirPath(activity) + "/" + imageIn.getName();
                    boolean copySuccess = FileHelper.copyFile(path, tempPathPic);
                    if (!copySuccess) {
                        continue;
                    }
                    File imageOut = new File(tempPathPic);
                    if (imageOut.exists() && imageOut.isFile()) {
                        Uri imageUri = Utils.getCurImageUri(tempPathPic);
                        if (imageUri == null) {
                            Logger.e("sendEmail::fail to get image uri");
                            continue;
                        }
                        uriList.add(imageUri);
                    }
                }
            }
        }
        //添加录音
        if (imageArrayListRecord.size() > 0) {
            for (String path : imageArrayListRecord) {
                File voiceIn = new File(path);
                if (voiceIn.exists() && voiceIn.isFile() && !voiceIn.isDirectory()) {
                    String tempPathVoice = ImageUtils.getCacheDirPath(activity) + "/" + voiceIn.getName();
                    boolean copySuccess = FileHelper.copyFile(path, tempPathVoice);
                    if (!copySuccess) {
                        continue;
                    }
                    File voiceOut = new File(tempPathVoice);
                    if (voiceOut.exists() && voiceOut.isFile()) {
                        Uri voiceUri = Utils.getCurVoiceUri(tempPathVoice);
                        if (voiceUri == null) {
                            Logger.e("sendEmail::fail to get voice uri");
                            continue;
                        }
                        uriList.add(voiceUri);
                    }
                }
            }

        }

        ArrayList<String> qqMailActivityNames = new ArrayList<String>() {
            {
                add("com.tencent.qqmail.LaunchComposeMail");
                add("com.tencent.qqmail.launcher.third.LaunchComposeMail");
            }
        };
        boolean flag = false;
        PackageManager pm = activity.getPackageManager();
        if (pm == null) {
            Logger.e("sendEmail error packageManager is null.");
            return flag;
        }
        Intent emailTagIntent = new Intent(action);

        //优先设置主流MIME
        emailTagIntent.setType(mimeTypeSec);
        emailTagIntent.setType(mimeTypePir);

        // Candidates are activities accepting this action and type. The filter below keeps
        // packages whose name contains "mail" or is on the fixed list; for the one package named
        // in the exclusion test, it keeps only the activities in qqMailActivityNames.
        List<ResolveInfo> emailResInfo = pm.queryIntentActivities(emailTagIntent, 0);
        if (emailResInfo != null && !emailResInfo.isEmpty()) {
            // The list is recreated only inside this branch, so targets from an earlier note are
            // dropped only when this query finds candidates.
            sTargetedShareIntents = new ArrayList<>();
            for (ResolveInfo resInfo : emailResInfo) {
                ActivityInfo activityInfo = resInfo.activityInfo;
                // 只保留邮件应用，QQ邮箱只保留写邮件界面
                if ((activityInfo.packageName.contains("mail")
                        || activityInfo.packageName.equals("cn.cj.pe")
                        || activityInfo.packageName.equals("com.asiainfo.android")
                        || activityInfo.packageName.equals("com.google.android.gm")
                        || activityInfo.packageName.equals("com.outlook.Z7")
                        || activityInfo.packageName.equals("com.microsoft.office.outlook")
                        || activityInfo.packageName.equals("com.google.android.apps.inbox"))
                        && (!activityInfo.packageName.equals("com.tencent.androidqqmail")
                        || qqMailActivityNames.contains(activityInfo.name))) {

                    Intent targetedShareIntent = new Intent(action);
                    ComponentName name = new ComponentName(
                            activityInfo.packageName, activityInfo.name);

                    //配置intent，MIME只用主流MIME
                    targetedShareIntent.setType(mimeTypePir);
                    targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT,
                            subject);//邮件的主题
                    targetedShareIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            txtContent.toString());//邮件的内容

                    //add pic\voice
                    if (uriList.size() > 0) {
                        // All targets share the same uriList instance and are granted read access
                        // to its URIs.
                        targetedShareIntent.addFlags(
                                Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        targetedShareIntent.putParcelableArrayListExtra(
                                Intent.EXTRA_STREAM,
                                uriList);
                    }

                    // The explicit component makes each intent open exactly this activity instead
                    // of going through resolution.
                    targetedShareIntent.setComponent(name);
                    sTargetedShareIntents.add(targetedShareIntent);
                }
            }
            if (sTargetedShareIntents.size() > 0) {
                flag = true;
            }
        }
        return flag;
    }
}
