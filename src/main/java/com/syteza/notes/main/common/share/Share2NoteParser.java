/*
 * Turns an incoming share intent into note content: parse() chooses a branch by MIME type and
 * stores either text or an image URI string, which isImage() and getData() then report, so parse()
 * must run first. Text comes from EXTRA_TEXT, from the stream at EXTRA_STREAM, or both; a vCard
 * stream is parsed and every card is rewritten as text through VCardContactParser. Streams over
 * 20000 bytes, or text over 20000 characters after stripping, give an empty result, a toast and an
 * analytics event. getVCardText and getVCardString build the same kind of text from
 * contacts-provider rows for comma-separated contact IDs.
 */
package com.syteza.notes.main.common.share;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Toast;

import com.syteza.notes.analyze.UeAnalyze;
import com.syteza.notes.main.R;
import com.syteza.notes.main.common.share.vcard.VCardEntry;
import com.syteza.notes.main.common.share.vcard.VCardInterpreter;
import com.syteza.notes.main.common.share.vcard.VCardParser;
import com.syteza.notes.main.common.share.vcard.VCardParser_V21;
import com.syteza.notes.main.common.share.vcard.VCardProperty;
import com.syteza.notes.main.utils.Utils;
import com.syteza.notes.utils.IOUtils;
import com.syteza.notes.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Share2NoteParser {

    private static final String TAG = Share2NoteParser.class.getSimpleName();
    //规定一次最大分享20条联系人
    private static final int MAX_CONTACTS_COUNT_CAN_SHARE = 20;
    private static final String SHARE_CONTACT_ID = "contactId";
    private static final String isMeKey = "userProfile";

    private final Intent intent;
    private final Activity activity;

    /**
     * These hold the results of parse(). isImage decides which of plainText and imageUri getData()
     * returns, and the other one keeps its default value.
     */
    private boolean isImage;
    private String plainText;
    private String imageUri = null;

    public Share2NoteParser(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    public boolean parse() {

        String type = this.intent.getType();

        if (type.equals("text/x-vcard")) {
            plainText = parseVcfText();
        } else if (type.equals("text/plain") || type.startsWith("text/") ||
                type.equals("*/*")) {
            plainText = parsePlainText();
        } else if (type.startsWith("image/")) {
            isImage = true;
            // Only the URI string is kept and no image data is read here. Without EXTRA_STREAM,
            // imageUri stays null and getData() returns null even though isImage() is true.
            Uri uri = intent.getParcelableExtra(android.content.Intent.EXTRA_STREAM);
            Logger.d("parse :: uri = " + uri);
            if (uri != null) {
                imageUri = uri.toString();
            }
        }
        return true;
    }

    /**
     * Reads the vCard at EXTRA_STREAM and returns the concatenated text of all its cards. It
     * returns an empty string when there is no stream or the stream exceeds 20000 bytes. An
     * exception from opening, reading or parsing is logged, and any cards already appended to the
     * buffer are still returned.
     */
    private String parseVcfText() {
        Uri textUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The reference is final because the anonymous interpreter below appends to it.
        final StringBuffer buffer = new StringBuffer();
        if (textUri != null) {
            Logger.d("parseVcfText :: textUri = " + textUri);
            InputStream inputStream = null;
            try {
                inputStream = activity.getContentResolver().openInputStream(textUri);
                // Stays empty when the resolver gives no stream, and the parser then runs on zero
                // bytes.
                byte[] bytes = new byte[0];
                if (inputStream != null) {
                    // Asking for one byte past the limit is how oversize is detected. A 30000-byte
                    // file comes back as 20001 bytes and fails the check below, while a 20000-byte
                    // file passes whole.
                    bytes = readAtMost(inputStream, 20001);
                    int size = bytes.length;
                    if (size > 20000) {
                        Logger.d("parseVcfText uriText is too long to share!!! " + size);

                        Toast.makeText(activity.getBaseContext(),
                                R.string.can_not_share_more_text,
                                Toast.LENGTH_SHORT).show();
                        final HashMap<String, String> map = new HashMap<>();
                        // Reports the rejection as an analytics event; the map is not used
                        // afterwards.
                        addFailType(map, "type", "4");
                        return "";
                    }
                }
                VCardParser parser = new VCardParser_V21();
                // Only onEntryEnded produces output. It appends one formatted block to the
                // captured buffer for every card the parser reports.
                VCardInterpreter mVCardInterpreter = new VCardInterpreter() {
                    private VCardEntry vCardEntry;

                    @Override
                    public void onVCardStarted() {
                        Logger.d("onVCardStarted :: ");
                    }

                    @Override
                    public void onEntryStarted() {
                        // A fresh entry for each card keeps the properties of one card out of the
                        // next.
                        vCardEntry = new VCardEntry();
                    }

                    @Override
                    public void onVCardEnded() {
                        Logger.d("onVCardEnded ::  ");
                    }

                    @Override
                    public void onPropertyCreated(VCardProperty property) {
                        // Properties of one card are collected into the entry started for it.
                        vCardEntry.addProperty(property);
                    }

                    // Copies emails, formatted name, notes, organizations, phone numbers, postal
                    // addresses and websites from the finished entry into a new
                    // VCardContactParser. Each list is null-checked and skipped when absent, and
                    // the name is set only when the formatted name is non-empty.
                    @Override
                    public void onEntryEnded() {
                        vCardEntry.isIgnorable();
                        VCardContactParser cardContactParser = new VCardContactParser();
                        Logger.d("onPropertyCreated :: nameData  formatted :: " + vCardEntry.getBirthday());
                        List<VCardEntry.EmailData> emailDataList = vCardEntry.getEmailList();
                        if (emailDataList != null) {
                            for (int n = 0; n < emailDataList.size(); n++) {
                                cardContactParser.emails.add(emailDataList.get(n).getAddress());
                            }
                        }
                        VCardEntry.NameData nameData = vCardEntry.getNameData();
                        if (nameData != null) {
                            String formatted = nameData.getFormatted();
                            if (!TextUtils.isEmpty(formatted)) {
                                cardContactParser.name = formatted;
                                Logger.d("onPropertyCreated :: nameData  formatted :: " + formatted);
                            }
                        }
                        List<VCardEntry.NoteData> noteDataList = vCardEntry.getNotes();
                        if (noteDataList != null) {
                            for (int n = 0; n < noteDataList.size(); n++) {
                                cardContactParser.notes.add(noteDataList.get(n).getNote());
                                Logger.d("onPropertyCreated :: notes  :: " + noteDataList.get(n).getNote());
                            }
                        }
                        List<VCardEntry.OrganizationData> organizationDataList = vCardEntry.getOrganizationList();
                        if (organizationDataList != null) {
                            for (int n = 0; n < organizationDataList.size(); n++) {
                                cardContactParser.organizations.add(organizationDataList.get(n).getFormattedString());
                            }
                        }

                        List<VCardEntry.PhoneData> phoneDataList = vCardEntry.getPhoneList();
                        if (phoneDataList != null && phoneDataList.size() > 0) {
                            for (int i = 0; i < phoneDataList.size(); i++) {
                                cardContactParser.numbers.add(phoneDataList.get(i).getNumber());
                            }
                        }
                        List<VCardEntry.PostalData> postalDataList = vCardEntry.getPostalList();
                        if (postalDataList != null && postalDataList.size() > 0) {
                            for (int i = 0; i < postalDataList.size(); i++) {
                                cardContactParser.addresses.add(postalDataList.get(i).getFormattedAddress(0));
                            }
                        }
                        List<VCardEntry.WebsiteData> websiteDataList = vCardEntry.getWebsiteList();

                        if (websiteDataList != null && websiteDataList.size() > 0) {
                            for (int i = 0; i < websiteDataList.size(); i++) {
                                cardContactParser.websites.add(websiteDataList.get(i).getWebsite());
                            }
                        }
                        buffer.append(cardContactParser.toString());
                    }
                };

                // The interpreter must be registered before parse(), because the callbacks made
                // during parsing are what fill the buffer.
                parser.addInterpreter(mVCardInterpreter);
                parser.parse(new ByteArrayInputStream(bytes));
                Logger.d("parseVcfText :: cardContactParser.toString(); :: " + buffer.toString());
            } catch (Exception e) {
                Logger.e("parseVcfText :: error :: " + e.toString());
            } finally {
                // Runs on every path out of the try, including the oversize early return.
                IOUtils.closeQuietly(inputStream);
            }
        }
        return buffer.toString();
    }

    /**
     * Puts the key/value pair into the given map and sends the whole map as a fixed analytics
     * event through UeAnalyze.
     */
    private void addFailType(HashMap<String, String> map, String key, String value) {
        map.put(key, value);
        UeAnalyze.getInstance().onAppEvent("ZNO132", map);
        Logger.d("notesBigData zno132 addMap: " + map);
    }

    /**
     * Fills a buffer of max bytes, looping because one read may return fewer bytes than asked, and
     * stops at max or at end of stream. The result is trimmed to what was read. An empty stream
     * gives an empty array, and a longer stream gives exactly max bytes with the rest left unread.
     */
    private static byte[] readAtMost(InputStream in, int max) throws IOException {
        byte[] buf = new byte[max];
        int total = 0;
        int n;
        while (total < max && (n = in.read(buf, total, max - total)) != -1) {
            total += n;
        }
        return Arrays.copyOf(buf, total);
    }

    public boolean isImage() {
        return isImage;
    }

    /**
     * Returns the image URI string for image shares and the extracted text otherwise; either may
     * be null or empty, depending on what parse() found.
     */
    public String getData() {
        return isImage ? imageUri : plainText;
    }

    /**
     * Collects text from EXTRA_TEXT and from the stream at EXTRA_STREAM and joins them with no
     * separator, shared text first. Either source may be absent, and when both are the result is
     * empty.
     */
    private String parsePlainText() {
        // getStringExtra gives null when the extra was stored as a non-String CharSequence, so the
        // CharSequence lookup below recovers such text.
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (TextUtils.isEmpty(sharedText)) {
            CharSequence charSequence = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
            Logger.d(" parse charSequence = " + charSequence);
            if (charSequence != null) {
                sharedText = charSequence.toString();
                Logger.d(" sharedText = " + sharedText);
            }
        }
        if(!TextUtils.isEmpty(sharedText)) {
            // Length is measured after removing U+FFFC characters, trimming and applying
            // Utils.replaceBlank. The 20000 limit applies to that reduced text, while the
            // unmodified text is what gets returned.
            boolean isValid = (Utils.replaceBlank(
                    sharedText.replaceAll("\ufffc", "").trim()).length()) <= 20000;
            if (!isValid) {
                Logger.d("parsePlainText sharedText is too long to share!!! " + sharedText.length());
                Toast.makeText(activity.getBaseContext(),
                        R.string.can_not_share_more_text,
                        Toast.LENGTH_SHORT).show();
                final HashMap<String, String> map = new HashMap<>();
                addFailType(map, "type", "4");
                // Over-long shared text rejects the whole share before the stream is ever opened.
                return "";
            }
        }
        
        if (!TextUtils.isEmpty(sharedText)) {
            Logger.d("Share2NoteParser parsePlainText sharedText length:" + sharedText.length());
        } else {
            Logger.d("Share2NoteParser parsePlainText sharedText is empty");
        }
        Uri textUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        String uriText = "";
        if (textUri != null) {
            Logger.d("parsePlainText :: textUri = " + textUri);
            InputStream inputStream = null;
            try {
                inputStream = activity.getContentResolver().openInputStream(textUri);
                if (inputStream != null) {
                    // This is the same one-byte-over read as in parseVcfText: a result of 20001
                    // bytes means the stream is larger than the limit.
                    byte[] bytes = readAtMost(inputStream, 20001);
                    int size = bytes.length;
                    if (size <= 20000) {
                        uriText = Utils.inputStream2Byte(new ByteArrayInputStream(bytes));
                        Logger.d("parsePlainText :: uriText size = " + uriText.length());
                    } else {
                        Logger.d("parsePlainText uriText is too long to share!!! " + size);
                        Toast.makeText(activity.getBaseContext(),
                                R.string.can_not_share_more_text,
                                Toast.LENGTH_SHORT).show();
                        final HashMap<String, String> map = new HashMap<>();
                        addFailType(map, "type", "4");
                        return "";
                    }
                }
            } catch (Exception e) {
                // On failure uriText stays empty, so the shared text alone is still returned.
                Logger.e("parsePlainText :: error :: " + e.toString());
            } finally {
                IOUtils.closeQuietly(inputStream);
            }
        }
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(sharedText)) {
            stringBuilder.append(sharedText);
        }
        if (!TextUtils.isEmpty(uriText)) {
            stringBuilder.append(uriText);
        }
        return stringBuilder.toString();
    }

    /**
     * Builds contact text for the comma-separated IDs in IdList. It reads the profile's own data
     * when isMeFile is true and ordinary contact data otherwise. More than 20 IDs shows a toast
     * and returns an empty string without querying. Each ID gets one query and one block of text,
     * with a newline after every block except the last ID's, so "12,40" gives the block for 12, a
     * newline, then the block for 40.
     */
    private String getVCardText(String IdList, boolean isMeFile) {
        StringBuilder vCardString = new StringBuilder("");
        Uri data;
        if (isMeFile) {
            data = ContactsContract.Profile.CONTENT_URI.buildUpon()
                    .appendPath("data").build();
        } else {
            data = ContactsContract.Data.CONTENT_URI;
        }
        String[] contactIds = IdList.split(",");
        Logger.d("contactsIds length " + contactIds.length);
        if (contactIds.length > MAX_CONTACTS_COUNT_CAN_SHARE) {
            Toast.makeText(activity.getBaseContext(),
                    R.string.can_not_share_more_contacts,
                    Toast.LENGTH_SHORT).show();
            return "";
        }
        for (int i = 0; i < contactIds.length; i++) {
            // getVCardString relies on this projection order: index 1 is the MIME type, 2 the main
            // data value, 3 the raw contact that supplies the contact's name, and 4 the row's own
            // raw contact. Rows come back sorted by sort_key.
            Cursor cursor = activity.getContentResolver().query(
                    data,
                    new String[]{
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.DATA,
                            ContactsContract.CommonDataKinds.Phone.NAME_RAW_CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID
                    },
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[]{contactIds[i]},
                    "sort_key");
            if (cursor != null) {
                vCardString.append(getVCardString(cursor));
                if (i != contactIds.length - 1) {
                    vCardString.append('\n');
                }
                cursor.close();
            }
        }
        return vCardString.toString();
    }

    /**
     * Walks every data row of one contact and files each non-empty main value into
     * VCardContactParser by MIME type; phone numbers lose their spaces, so "555 123 4567" becomes
     * "5551234567". Every name row overwrites the name. A name row from the raw contact that
     * supplies the contact's name is remembered and restored on the last row. So with raw contacts
     * 7 and 9, where 9 supplies the name, 9's name wins whatever order the rows come in.
     */
    private String getVCardString(Cursor cursor) {
        VCardContactParser cardContactParser = new VCardContactParser();
        String namePrefix = null;
        while (cursor.moveToNext()) {
            long rawContactId = cursor.getLong(3);

            String mimetype = cursor.getString(1);
            if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
                cardContactParser.name = cursor.getString(2);
                if (rawContactId == cursor.getLong(4)) {
                    namePrefix = cursor.getString(2);
                }
            }
            if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
                String number = cursor.getString(2);
                if (!TextUtils.isEmpty(number)) {
                    cardContactParser.numbers.add(number.replace(" ", ""));
                }
            }
            if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
                String email = cursor.getString(2);
                if (!TextUtils.isEmpty(email)) {
                    cardContactParser.emails.add(email);
                }
            }
            if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mimetype)) {
                String organization = cursor.getString(2);
                if (!TextUtils.isEmpty(organization)) {
                    cardContactParser.organizations.add(organization);
                }
            }
            if (ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mimetype)) {
                String website = cursor.getString(2);
                if (!TextUtils.isEmpty(website)) {
                    cardContactParser.websites.add(website);
                }
            }
            if (ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mimetype)) {
                String address = cursor.getString(2);
                if (!TextUtils.isEmpty(address)) {
                    cardContactParser.addresses.add(address);
                }
            }
            if (ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mimetype)) {
                String note = cursor.getString(2);
                if (!TextUtils.isEmpty(note)) {
                    cardContactParser.notes.add(note);
                }
            }

            if (cursor.isLast() && namePrefix != null) {
                cardContactParser.name = namePrefix;
            }
        }

        return cardContactParser.toString();
    }
}
