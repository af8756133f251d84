/*
 * Rebuilds CategoryItemModel from six strings read in a fixed order. The untyped createFromParcel
 * and newArray forward to the typed readFromParcel and createArray.
 */
package com.valvario;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorix.android.contacts.netparser.model.CategoryItemModel;

public final class CategoryItemModelCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readFromParcel(parcel);
    }

    public CategoryItemModel readFromParcel(Parcel parcel) {
        CategoryItemModel bean = null;
        // Parcel holds values by position, so these six reads must follow the order the strings
        // were written; otherwise each field receives its neighbour's value.
        String show_type = parcel.readString();
        String src_name = parcel.readString();
        String parentCategoryName = parcel.readString();
        String categoryName = parcel.readString();
        String parentCategoryShowType = parcel.readString();
        String categoryShowType = parcel.readString();
        // Any null among the six yields null instead of a model; an empty string is not null and
        // passes.
        if (show_type != null &&
                src_name != null &&
                parentCategoryName != null &&
                categoryName != null &&
                parentCategoryShowType != null &&
                categoryShowType != null) {
            bean = new CategoryItemModel(show_type, src_name, parentCategoryName, categoryName, parentCategoryShowType, categoryShowType);
        }
        return bean;
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public CategoryItemModel[] createArray(int size) {
        return new CategoryItemModel[size];
    }

}
