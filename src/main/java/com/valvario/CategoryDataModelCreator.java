/*
 * Parcelable creator for CategoryDataModel: createFromParcel delegates to readFromParcel, which
 * leaves all field reading to the model's parcel constructor, and newArray delegates to
 * createArray.
 */
package com.valvario;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorix.android.contacts.netparser.model.CategoryDataModel;

public final class CategoryDataModelCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readFromParcel(parcel);
    }

    public CategoryDataModel readFromParcel(Parcel parcel) {
        return new CategoryDataModel(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public CategoryDataModel[] createArray(int size) {
        return new CategoryDataModel[size];
    }

}
