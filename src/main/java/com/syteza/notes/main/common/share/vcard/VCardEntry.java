/*
 * Collects the properties of one card into typed fields, with addProperty called once for each
 * property. FN, TITLE and BDAY overwrite earlier values, while TEL, EMAIL, URL, NOTE and ADR
 * append to lists. N and ORG fill parts of a single shared name or organization object. The phone,
 * e-mail, website, note and postal lists stay null until their first non-empty value arrives. Any
 * N, FN, ORG or TITLE creates the name or organization object, even an empty one, and isIgnorable
 * relies on this null-until-set pattern.
 */
package com.syteza.notes.main.common.share.vcard;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One contact built from the properties of a card: name, phones, e-mails, organizations, postal
 * addresses, websites, notes and birthday. A list getter returns null when the card has none.
 */
public class VCardEntry {

    /**
     * Family and given name come from N, and the formatted name comes from FN. Only the formatted
     * name is exposed through a getter.
     */
    public static class NameData {
        private String mFamily;
        private String mGiven;
        private String mFormatted;

        /** The formatted name (FN). */
        public String getFormatted() {
            return mFormatted;
        }
    }

    public static class PhoneData {
        private final String mNumber;

        PhoneData(String number) {
            mNumber = number;
        }

        public String getNumber() {
            return mNumber;
        }
    }

    public static class EmailData {
        private final String mAddress;

        EmailData(String address) {
            mAddress = address;
        }

        public String getAddress() {
            return mAddress;
        }
    }

    /**
     * Company and department come from ORG, and title comes from TITLE. All of them are written to
     * the last organization in the list.
     */
    public static class OrganizationData {
        private String mCompany;
        private String mDepartment;
        private String mTitle;

        /** Company, department and title, those present, joined by ", ". */
        public String getFormattedString() {
            // Empty parts are skipped: company "Shop", an empty department and title "Lead" give
            // "Shop, Lead".
            return join(", ", mCompany, mDepartment, mTitle);
        }
    }

    public static class PostalData {
        /**
         * Holds the trimmed ADR parts in the card's order, with empty parts kept.
         */
        private final List<String> mParts;

        PostalData(List<String> parts) {
            mParts = parts;
        }

        /**
         * The ADR parts (post office box, extended address, street, city, region, postal code,
         * country) that are present, in that order, joined by spaces. The vCard type is not used.
         */
        public String getFormattedAddress(int vcardType) {
            // For example, the parts ["", "", "Main St 1", "Town", "", "12345", ""] give "Main St
            // 1 Town 12345".
            return join(" ", mParts.toArray(new String[0]));
        }
    }

    public static class WebsiteData {
        private final String mWebsite;

        WebsiteData(String website) {
            mWebsite = website;
        }

        public String getWebsite() {
            return mWebsite;
        }
    }

    public static class NoteData {
        private final String mNote;

        NoteData(String note) {
            mNote = note;
        }

        public String getNote() {
            return mNote;
        }
    }

    /**
     * Each field is null until a property creates it. The getters return these fields directly, so
     * callers receive the same list objects that this entry holds.
     */
    private NameData mNameData;
    private List<PhoneData> mPhoneList;
    private List<EmailData> mEmailList;
    private List<OrganizationData> mOrganizationList;
    private List<PostalData> mPostalList;
    private List<WebsiteData> mWebsiteList;
    private List<NoteData> mNotes;
    private String mBirthday;

    public void addProperty(VCardProperty property) {
        String name = property.getName();
        List<String> values = property.getValueList();
        // The raw value is trimmed, and a null value becomes "". The empty checks below therefore
        // treat a missing value and a blank one alike.
        String value = property.getRawValue() == null ? "" : property.getRawValue().trim();
        if (name == null) {
            return;
        }
        switch (name) {
            case "N":
                NameData nameData = nameData();
                // N supplies the family name and then the given name as its first two parts.
                // Missing parts become "", and a later N overwrites both.
                nameData.mFamily = part(values, 0);
                nameData.mGiven = part(values, 1);
                break;
            case "FN":
                // A later FN overwrites an earlier one. Even an empty FN creates the name object,
                // which makes the entry no longer ignorable.
                nameData().mFormatted = value;
                break;
            case "TEL":
                // An empty value passes null to add, which returns the list unchanged, possibly
                // still null.
                mPhoneList = add(mPhoneList, value.isEmpty() ? null : new PhoneData(value));
                break;
            case "EMAIL":
                mEmailList = add(mEmailList, value.isEmpty() ? null : new EmailData(value));
                break;
            case "ORG":
                // ORG and TITLE share the last organization. A TITLE before or after ORG lands on
                // the same object, and a second ORG overwrites the first instead of adding a new
                // entry.
                OrganizationData org = organization();
                org.mCompany = part(values, 0);
                org.mDepartment = part(values, 1);
                break;
            case "TITLE":
                organization().mTitle = value;
                break;
            case "ADR":
                // Each part is trimmed. The address is kept only when the parts, joined with no
                // separator, are non-empty, so an ADR made only of semicolons is dropped.
                List<String> parts = new ArrayList<>();
                for (String part : values) {
                    parts.add(part.trim());
                }
                if (!TextUtils.isEmpty(join("", parts.toArray(new String[0])))) {
                    mPostalList = add(mPostalList, new PostalData(parts));
                }
                break;
            case "URL":
                mWebsiteList = add(mWebsiteList, value.isEmpty() ? null : new WebsiteData(value));
                break;
            case "NOTE":
                mNotes = add(mNotes, value.isEmpty() ? null : new NoteData(value));
                break;
            case "BDAY":
                // A later BDAY replaces an earlier one. An empty value is stored, but isIgnorable
                // still treats it as no birthday.
                mBirthday = value;
                break;
            default:
                break;
        }
    }

    /** True when the card gave nothing this entry keeps. */
    public boolean isIgnorable() {
        // Relies on every field staying null until a property sets it. An empty birthday string
        // counts as absent.
        return mNameData == null && mPhoneList == null
                && mEmailList == null && mOrganizationList == null && mPostalList == null
                && mWebsiteList == null && mNotes == null && TextUtils.isEmpty(mBirthday);
    }

    private NameData nameData() {
        if (mNameData == null) {
            mNameData = new NameData();
        }
        return mNameData;
    }

    private OrganizationData organization() {
        // On first use the list is created holding one blank organization. This class never adds
        // another, so the last element is always that one.
        if (mOrganizationList == null) {
            mOrganizationList = new ArrayList<>();
            mOrganizationList.add(new OrganizationData());
        }
        return mOrganizationList.get(mOrganizationList.size() - 1);
    }

    /**
     * Returns the list to store back into the field. A null item leaves the list as it was;
     * otherwise the list is created on first use. For example, add(null, x) gives [x] and add([x],
     * null) gives [x].
     */
    private static <T> List<T> add(List<T> list, T item) {
        if (item == null) {
            return list;
        }
        List<T> result = list == null ? new ArrayList<>() : list;
        result.add(item);
        return result;
    }

    private static String part(List<String> values, int index) {
        // A null list or an out-of-range index yields "" instead of throwing, so a one-part N
        // leaves the given name empty.
        return values != null && index < values.size() ? values.get(index).trim() : "";
    }

    /**
     * Null and empty parts are skipped, so no leading or doubled separators appear: join(", ",
     * "a", "", "b") gives "a, b".
     */
    private static String join(String separator, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    public NameData getNameData() {
        return mNameData;
    }

    public List<PhoneData> getPhoneList() {
        return mPhoneList;
    }

    public List<EmailData> getEmailList() {
        return mEmailList;
    }

    public List<OrganizationData> getOrganizationList() {
        return mOrganizationList;
    }

    public List<PostalData> getPostalList() {
        return mPostalList;
    }

    public List<WebsiteData> getWebsiteList() {
        return mWebsiteList;
    }

    public List<NoteData> getNotes() {
        return mNotes;
    }

    public String getBirthday() {
        return mBirthday;
    }
}
