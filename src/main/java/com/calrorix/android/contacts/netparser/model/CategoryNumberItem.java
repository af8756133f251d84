package com.calrorix.android.contacts.netparser.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvario.CategoryNumberItemCreator;

/**
 * A yellow-page model, handed on as a Parcelable; the
 * fields are written in the order CategoryNumberItemCreator reads them.
 */
public class CategoryNumberItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new CategoryNumberItemCreator();

    private final String name;
    private final String number;
    private final String type;

    public CategoryNumberItem(String name, String number, String type) {
        this.name = name;
        this.number = number;
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(number);
        dest.writeString(type);
    }
}
