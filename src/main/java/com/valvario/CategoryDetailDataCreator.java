/*
 * Parcelable creator for CategoryDetailData: the untyped createFromParcel and newArray forward to
 * typed helpers, and readFromParcel hands the parcel to the model's constructor to read its own
 * fields.
 */
package com.valvario;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorix.android.contacts.netparser.model.CategoryDetailData;

public final class CategoryDetailDataCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readFromParcel(parcel);
    }

    public CategoryDetailData readFromParcel(Parcel parcel) {
        return new CategoryDetailData(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public CategoryDetailData[] createArray(int size) {
        return new CategoryDetailData[size];
    }

}
