/*
 * Parcelable creator for CategoryDetailService: the untyped creator methods forward to typed ones,
 * and readFromParcel passes the parcel to the model's constructor, which does the field reading.
 */
package com.valvario;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorix.android.contacts.netparser.model.CategoryDetailService;

public final class CategoryDetailServiceCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readFromParcel(parcel);
    }

    public CategoryDetailService readFromParcel(Parcel parcel) {
        return new CategoryDetailService(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public CategoryDetailService[] createArray(int size) {
        return new CategoryDetailService[size];
    }

}
