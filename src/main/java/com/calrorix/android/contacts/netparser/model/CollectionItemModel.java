/*
 * Holds five strings for one collection entry (category name, show type, logo, description, info
 * URL), set once by the constructor and written to a Parcel in declaration order by writeToParcel.
 */
package com.calrorix.android.contacts.netparser.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvario.CollectionItemModelCreator;

/**
 * A yellow-page model, handed on as a Parcelable; the
 * fields are written in the order CollectionItemModelCreator reads them.
 */
public class CollectionItemModel implements Parcelable {
    public static final Parcelable.Creator CREATOR = new CollectionItemModelCreator();

    private final String categorytName;
    private final String showType;
    private final String logo;
    private final String desc;
    private final String inforUrl;

    public CollectionItemModel(String categorytName, String showType, String logo, String desc, String inforUrl) {
        this.categorytName = categorytName;
        this.showType = showType;
        this.logo = logo;
        this.desc = desc;
        this.inforUrl = inforUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the position of each call matters to the reading side; a null value still takes its
        // slot, since readString returns null for it.
        dest.writeString(categorytName);
        dest.writeString(showType);
        dest.writeString(logo);
        dest.writeString(desc);
        dest.writeString(inforUrl);
    }
}
