/*
 * Rebuilds BannerDataModel objects from a Parcel: the untyped createFromParcel and newArray
 * forward to the typed readFromParcel and createArray. Reading takes two strings and then a typed
 * list of BannerItemModel, in that order, so the writer must have written them the same way.
 */
package com.valvario;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorix.android.contacts.netparser.model.BannerDataModel;
import com.calrorix.android.contacts.netparser.model.BannerItemModel;

import java.util.ArrayList;

public final class BannerDataModelCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readFromParcel(parcel);
    }

    public BannerDataModel readFromParcel(Parcel parcel) {
        BannerDataModel bean = null;
        String showType = parcel.readString();
        String categoryName = parcel.readString();
        ArrayList<BannerItemModel> data = parcel.createTypedArrayList(BannerItemModel.CREATOR);

        // A null string or a null list makes the whole result null rather than a partly filled
        // model; an empty list still builds one.
        if (showType != null &&
                categoryName != null &&
                data != null) {
            bean = new BannerDataModel(showType, categoryName, data);
        }

        return bean;
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public BannerDataModel[] createArray(int size) {
        return new BannerDataModel[size];
    }

}
