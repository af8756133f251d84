/*
 * Rebuilds CategoryNumberItem from three strings read in the order name, number, type; the untyped
 * creator methods forward to the typed readFromParcel and createArray.
 */
package com.valvario;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorix.android.contacts.netparser.model.CategoryNumberItem;

public final class CategoryNumberItemCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readFromParcel(parcel);
    }

    public CategoryNumberItem readFromParcel(Parcel parcel) {
        CategoryNumberItem bean = null;
        String name = parcel.readString();
        String number = parcel.readString();
        String type = parcel.readString();
        // If any of the three reads back null the creator returns null; empty strings still build
        // an item.
        if (name != null &&
                number != null &&
                type != null) {
            bean = new CategoryNumberItem(name, number, type);
        }
        return bean;
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public CategoryNumberItem[] createArray(int size) {
        return new CategoryNumberItem[size];
    }

}
