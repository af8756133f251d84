/*
 * Rebuilds CategoryServiceItem from five strings taken from the parcel in a fixed order;
 * createFromParcel and newArray forward to the typed readFromParcel and createArray.
 */
package com.valvario;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorix.android.contacts.netparser.model.CategoryServiceItem;

public final class CategoryServiceItemCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readFromParcel(parcel);
    }

    public CategoryServiceItem readFromParcel(Parcel parcel) {
        CategoryServiceItem bean = null;
        // The read order type, status, time, name, icon must match the write order, since Parcel
        // values carry no names.
        String type = parcel.readString();
        String status = parcel.readString();
        String time = parcel.readString();
        String name = parcel.readString();
        String icon = parcel.readString();
        // All five must be non-null for an item to be built; one null string makes the whole
        // result null.
        if (type != null &&
                status != null &&
                time != null &&
                name != null &&
                icon != null) {
            bean = new CategoryServiceItem(type, status, time, name, icon);
        }
        return bean;
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public CategoryServiceItem[] createArray(int size) {
        return new CategoryServiceItem[size];
    }

}
