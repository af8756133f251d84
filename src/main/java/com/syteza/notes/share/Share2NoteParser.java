/*
 * Turns an incoming share Intent into note content: parse() reads the Intent's MIME type once and
 * fills either plainText (from a vCard stream, or from shared text plus a text stream) or
 * imageUri, together with the isImage flag. Callers must call parse() first, then read isImage()
 * and getData(), which returns the image URI string when the flag is set and the text otherwise.
 * vCard streams go through VCardParser_V21 with an inline interpreter, while the cursor-based pair
 * getVCardText and getVCardString build the same labelled text from contacts-provider rows. Both
 * paths format through VCardContactParser, and oversized input is refused with a toast and an
 * empty result.
 */
package com.syteza.notes.share;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Profile;
import android.text.TextUtils;
import android.widget.Toast;

import com.syteza.notes.R;
import com.syteza.notes.share.vcard.VCardEntry;
import com.syteza.notes.share.vcard.VCardInterpreter;
import com.syteza.notes.share.vcard.VCardParser;
import com.syteza.notes.share.vcard.VCardParser_V21;
import com.syteza.notes.share.vcard.VCardProperty;
import com.syteza.notes.utils.InputStreamUtils;
import com.syteza.notes.utils.Logger;
import com.syteza.notes.utils.PermissionUtils;

import java.io.InputStream;
import java.util.List;

/**
 * 解析分享过来的信息并封装起来 Share2Note解析器
 */
public class Share2NoteParser {
    /**
     * Shared limit for both text paths: it is compared with String.length() for EXTRA_TEXT and
     * with the stream's available() byte count for streamed content, so the stream check counts
     * bytes rather than characters.
     */
    public static final int MAX_CHARACTER_NUMBER = 20000;

    private static final String TAG = "Share2NoteParser";

    /**
     * Upper bound on the comma-separated contact ids that getVCardText will query; 21 or more ids
     * are refused as a whole, not truncated.
     */
    private static final int MAX_CONTACTS_COUNT_CAN_SHARE = 20;

    private final Intent intent;
    private final Activity activity;

    /**
     * Set only by the image branch of parse(); getData() switches on it to choose imageUri over
     * plainText.
     */
    private boolean isImage;

    /**
     * Stays null when an image share carries no EXTRA_STREAM, so getData() can return null for
     * such shares.
     */
    private String imageUri = null;
    /**
     * Null until parse() takes one of the text branches; for unmatched MIME types it stays null
     * even though parse() still returns true.
     */
    private String plainText;

    private static final String SHARE_CONTACT_ID = "contactId";
    private static final String isMeKey = "userProfile";

    public Share2NoteParser(Activity context, Intent intent) {
        this.activity = context;
        this.intent = intent;
    }

    /**
     * Returns false only when the type is null or the permission helper returns true. It returns
     * true otherwise, including for types it does not handle, and those leave getData() returning
     * null.
     */
    public boolean parse() {
        String type = intent.getType();
        Logger.d("parse type " +type);
        if (type == null) {
            return false;
        }
        // The vCard type must be tested before the generic text/ prefix check below, or vCards
        // would be read as raw plain text.
        if (type.equals("text/x-vcard")) {
            // A true result from the permission helper is treated as failure here, so parsing
            // stops before the contacts stream is touched.
            boolean requestReadContactsPermission = PermissionUtils.requestReadContactsPermission(activity);
            if(requestReadContactsPermission) {
                Logger.d("request read contacts permission fail");
                return false;
            }
            plainText = parseVcfText();
            return true;
        }
        if (type.equals("text/plain") || type.startsWith("text/")
                || type.equals("*/*")) {
            plainText = parsePlainText();
            return true;
        }
        // isImage is set even if the stream extra is missing, in which case imageUri stays null.
        if (type.startsWith("image/")) {
            isImage = true;
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            Logger.d("parse :: uri = " + uri);
            if (uri != null) {
                imageUri = uri.toString();
            }
        }

        return true;
    }

    /**
     * Reads the vCard stream from EXTRA_STREAM and returns the concatenated formatted text of
     * everything the parser reports. It returns an empty string when the extra is missing, the
     * stream cannot be opened or is over the limit. If parsing throws midway, it returns a partial
     * result, because the buffer keeps what was appended before the exception.
     */
    private String parseVcfText() {
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The anonymous interpreter below captures this buffer and appends to it from its
        // callbacks.
        StringBuffer strBuff = new StringBuffer();
        if (uri != null) {// Parse Extra Stream
            Logger.d("parseVcfText :: textUri = " + uri);
            try {
                InputStream openInputStream = activity.getContentResolver()
                        .openInputStream(uri);
                if (openInputStream == null) {
                    return "";
                }
                // available() is the byte count the stream reports at this moment, used as the
                // size check before any parsing starts.
                int checkAvailable = openInputStream.available();
                if (checkAvailable > MAX_CHARACTER_NUMBER) {
                    Logger.d("parseVcfText uriText is too long to share!!! "
                            + checkAvailable);
                    Toast.makeText(activity.getBaseContext(),
                            R.string.can_not_share_more_text,
                            Toast.LENGTH_SHORT).show();
                    openInputStream.close();
                    return "";
                }

                VCardParser vCardParser = new VCardParser_V21();
                vCardParser.addInterpreter(new VCardInterpreter() {
                    @Override
                    public void onVCardStarted() {
                        Logger.d("onVCardStarted :: ");
                    }

                    @Override
                    public void onEntryStarted() {
                    }

                    @Override
                    public void onEntryEnded() {
                    }

                    @Override
                    public void onVCardEnded() {
                        Logger.d("onVCardEnded ::  ");
                    }

                    @Override
                    public void onPropertyCreated(VCardProperty property) {
                        // A fresh VCardEntry holds only this one property, so the block appended
                        // per callback reflects only that property rather than the whole card, and
                        // blocks accumulate in parse order.
                        VCardEntry VEntry = new VCardEntry();
                        VEntry.addProperty(property);
                        boolean shouldIgnore = VEntry.isIgnorable();
                        VCardContactParser cardContactParser = new VCardContactParser(activity);
                        // BIRTHDAY
                        String birthday = VEntry.getBirthday();
                        // Email
                        List<VCardEntry.EmailData> emailList = VEntry
                                .getEmailList();
                        if (emailList != null) {
                            for (int i = 0; i < emailList.size(); i++) {
                                String email = emailList.get(i)
                                        .getAddress();
                                cardContactParser.emails.add(email);
                            }
                        }
                        // NameData
                        VCardEntry.NameData nameData = VEntry
                                .getNameData();
                        if (nameData != null) {
                            String formatted = nameData.getFormatted();
                            // Only a non-empty formatted name replaces the default empty name;
                            // otherwise toString emits no name line for this block.
                            if (!TextUtils.isEmpty(formatted)) {
                                cardContactParser.name = formatted;
                                Logger.d("onPropertyCreated :: " + "nameData "
                                        + " formatted :: " + formatted);
                            }
                        }
                        // Notes
                        List<VCardEntry.NoteData> notes = VEntry.getNotes();
                        if (notes != null) {
                            for (int i = 0; i < notes.size(); i++) {
                                String note = notes.get(i)
                                        .getNote();
                                cardContactParser.notes.add(note);
                                Logger.d("onPropertyCreated :: notes "
                                        + " :: " + notes.get(i).getNote());
                            }
                        }
                        // Organizations
                        List<VCardEntry.OrganizationData> organizationList = VEntry
                                .getOrganizationList();
                        if (organizationList != null) {
                            for (int i = 0; i < organizationList.size(); i++) {
                                String org = organizationList.get(i)
                                        .getFormattedString();
                                cardContactParser.organizations.add(org);
                            }
                        }
                        // Phones
                        List<VCardEntry.PhoneData> phoneList = VEntry
                                .getPhoneList();
                        if (phoneList != null && phoneList.size() > 0) {
                            for (int i = 0; i < phoneList.size(); i++) {
                                String number = phoneList.get(i)
                                        .getNumber();
                                cardContactParser.numbers.add(number);
                            }
                        }
                        // Postal
                        List<VCardEntry.PostalData> postalList = VEntry
                                .getPostalList();
                        if (postalList != null && postalList.size() > 0) {
                            for (int i = 0; i < postalList.size(); i++) {
                                String postalCode = postalList.get(i)
                                        .getFormattedAddress(0);
                                cardContactParser.addresses.add(postalCode);
                            }
                        }
                        // Website
                        List<VCardEntry.WebsiteData> websiteList = VEntry
                                .getWebsiteList();
                        if (websiteList != null && websiteList.size() > 0) {
                            for (int i = 0; i < websiteList.size(); i++) {
                                String website = websiteList.get(i)
                                        .getWebsite();
                                cardContactParser.websites.add(website);
                            }
                        }
                        // Appended without a separator; each non-empty block already ends with a
                        // newline from VCardContactParser.toString, and an empty block adds
                        // nothing.
                        strBuff.append(cardContactParser.toString());
                    }

                });

                // The finally closes the stream even when the parser throws; the exception then
                // reaches the outer catch and is only logged.
                try {
                    vCardParser.parse(openInputStream);
                } finally {
                    openInputStream.close();
                }
                Logger.d("parseVcfText :: cardContactParser.toString(); :: "
                        + strBuff.toString());
            } catch (Exception e) {
                Logger.e("parseVcfText :: error :: "
                        + e.toString());
            }
        }
        return strBuff.toString();
    }

    public boolean isImage() {
        return isImage;
    }

    /**
     * Valid only after parse(); returns null for image shares without a stream and for unhandled
     * types.
     */
    public String getData() {
        return isImage ? imageUri : plainText;
    }

    /**
     * Combines EXTRA_TEXT with the content of the EXTRA_STREAM URI, text first and with no
     * separator: shared text abc plus stream content def gives abcdef.
     */
    private String parsePlainText() {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        // An over-long EXTRA_TEXT rejects the whole share before the stream is opened, so stream
        // content is dropped too.
        if (!TextUtils.isEmpty(sharedText)
                && sharedText.length() > MAX_CHARACTER_NUMBER) {
            Logger.d("parsePlainText sharedText is too long to share!!! "
                    + sharedText.length());
            Toast.makeText(activity.getBaseContext(),
                    R.string.can_not_share_more_text, Toast.LENGTH_SHORT)
                    .show();
            return "";
        }
        String uriText = "";
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri != null) {// Parse Extra Stream
            Logger.d("parsePlainText :: textUri = " + uri);

            try {
                InputStream openInputStream = activity.getContentResolver()
                        .openInputStream(uri);
                // Returning here also discards a non-empty EXTRA_TEXT, because the combining step
                // below is never reached.
                if (openInputStream == null) {
                    return "";
                }
                int checkAvailable = openInputStream.available();
                // An over-limit stream likewise yields an empty string and discards EXTRA_TEXT as
                // well.
                if (checkAvailable > MAX_CHARACTER_NUMBER) {
                    Logger.d("parsePlainText uriText is too long to share!!! "
                            + checkAvailable);
                    Toast.makeText(activity.getBaseContext(),
                            R.string.can_not_share_more_text,
                            Toast.LENGTH_SHORT).show();
                    openInputStream.close();
                    return "";
                }
                // The helper's String result is appended after EXTRA_TEXT below.
                uriText = InputStreamUtils.inputStream2Byte(openInputStream);
                openInputStream.close();
                Logger.d("parsePlainText :: uriText size = "
                        + uriText.length());
            } catch (Exception e) {
                // A failure before the read completes leaves uriText empty, so the method falls
                // through and returns EXTRA_TEXT alone.
                Logger.e("parsePlainText :: error :: "
                        + e.toString());
            }
        }

        StringBuilder text = new StringBuilder();
        if(!TextUtils.isEmpty(sharedText)) {
            text.append(sharedText);
        }
        if (!TextUtils.isEmpty(uriText)) {
            text.append(uriText);
        }

        return text.toString();
    }

    /**
     * @param isProfile 是否是个人名片
     * @return
     */
    private String getVCardText(String selectedContactId, boolean isProfile) {
        // Queries the contacts provider once per comma-separated id and joins the formatted blocks
        // with a newline. For example, 3,7 runs two queries, and because each block already ends
        // with a newline, the two contacts end up separated by a blank line.
        StringBuilder vCardText = new StringBuilder("");
        Uri dataUri;
        // Profile mode reads the data directory of the user's own profile instead of the general
        // data table; the same CONTACT_ID filter is applied either way.
        if (isProfile) {
            dataUri = Uri.withAppendedPath(Profile.CONTENT_URI,
                    Contacts.Data.CONTENT_DIRECTORY);
        } else {
            dataUri = Uri.parse("content://com.android.contacts/data");
        }

        String[] selectedContactsIds = selectedContactId.split(",");
        Logger.d("contactsIds length " + selectedContactsIds.length);
        // More than 20 ids returns an empty string with a toast rather than sharing only the first
        // 20.
        if (selectedContactsIds.length > MAX_CONTACTS_COUNT_CAN_SHARE) {
            Toast.makeText(activity.getBaseContext(),
                    R.string.can_not_share_more_contacts, Toast.LENGTH_SHORT)
                    .show();
            return "";
        }

        for (int i = 0; i < selectedContactsIds.length; i++) {
            // The projection order fixes the column indexes that getVCardString reads: 0 contact
            // id, 1 MIME type, 2 DATA1, 3 name raw contact id, 4 raw contact id. Rows come back
            // sorted by the primary sort key.
            Cursor cursor = activity.getContentResolver().query(
                    dataUri,
                    new String[]{Data.CONTACT_ID, Data.MIMETYPE, Data.DATA1,
                            Data.NAME_RAW_CONTACT_ID,
                            Data.RAW_CONTACT_ID},
                    Data.CONTACT_ID + " = " + selectedContactsIds[i], null,
                    Data.SORT_KEY_PRIMARY);
            // A null cursor skips that id entirely, including its separator.
            if (cursor != null) {
                vCardText.append(getVCardString(cursor));
                if (i != (selectedContactsIds.length - 1)) {
                    vCardText.append('\n');
                }
                cursor.close();
            }
        }

        return vCardText.toString();
    }

    /**
     * Folds all data rows of one contact into a single VCardContactParser by MIME type, taking
     * DATA1 as the value for every kind, and returns its formatted text. Rows of other MIME types
     * are ignored, and an empty cursor yields an empty string.
     */
    private String getVCardString(Cursor cursor) {
        VCardContactParser mCardContactParser;
        mCardContactParser = new VCardContactParser(activity);
        String profileName = null;
        while (cursor.moveToNext()) {
            long nameRawContactId = cursor.getLong(3);
            String profileMimeType = cursor.getString(1);
            if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                    .equals(profileMimeType)) {
                // Every structured-name row overwrites the name, so without a match below, the
                // last such row in sort order wins.
                mCardContactParser.name = cursor.getString(2);
                long currentContactId = cursor.getLong(4);
                // A name row whose raw contact id equals the contact's name raw contact id is
                // remembered in profileName.
                if (nameRawContactId == currentContactId) {
                    profileName = cursor.getString(2);
                }
            }
            if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                    .equals(profileMimeType)) {
                String phoneNumber = cursor.getString(2);
                if (!TextUtils.isEmpty(phoneNumber)) {
                    // All spaces are removed, so 138 0000 0000 is stored as 13800000000; empty
                    // numbers are skipped.
                    phoneNumber = phoneNumber.replace(" ", "");
                    mCardContactParser.numbers.add(phoneNumber);
                }
            }

            if (CommonDataKinds.Email.CONTENT_ITEM_TYPE
                    .equals(profileMimeType)) {
                String email = cursor.getString(2);
                if (!TextUtils.isEmpty(email)) {
                    mCardContactParser.emails.add(email);
                }
            }
            if (CommonDataKinds.Organization.CONTENT_ITEM_TYPE
                    .equals(profileMimeType)) {
                String organization = cursor.getString(2);
                if (!TextUtils.isEmpty(organization)) {
                    mCardContactParser.organizations.add(organization);
                }
            }

            if (CommonDataKinds.Website.CONTENT_ITEM_TYPE
                    .equals(profileMimeType)) {
                String website = cursor.getString(2);
                if (!TextUtils.isEmpty(website)) {
                    mCardContactParser.websites.add(website);
                }
            }
            if (CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
                    .equals(profileMimeType)) {
                String position = cursor.getString(2);
                if (!TextUtils.isEmpty(position)) {
                    mCardContactParser.addresses.add(position);
                }
            }
            if (CommonDataKinds.Note.CONTENT_ITEM_TYPE
                    .equals(profileMimeType)) {
                String note = cursor.getString(2);
                if (!TextUtils.isEmpty(note)) {
                    mCardContactParser.notes.add(note);
                }
            }
            // On the last row, the remembered matching name replaces whatever the loop left in
            // name, so the matching row wins regardless of its position in the sort order.
            if (cursor.isLast() && profileName != null) {
                mCardContactParser.name = profileName;
            }
        }

        return mCardContactParser.toString();
    }
}
