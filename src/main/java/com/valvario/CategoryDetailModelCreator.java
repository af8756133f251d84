/*
 * Parcelable creator for CategoryDetailModel: createFromParcel calls readFromParcel, which builds
 * the model straight from the parcel through its constructor, and newArray calls createArray for a
 * typed array.
 */
package com.valvario;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorix.android.contacts.netparser.model.CategoryDetailModel;

public final class CategoryDetailModelCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readFromParcel(parcel);
    }

    public CategoryDetailModel readFromParcel(Parcel parcel) {
        return new CategoryDetailModel(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public CategoryDetailModel[] createArray(int size) {
        return new CategoryDetailModel[size];
    }

}
