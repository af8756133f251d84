/*
 * Parcelable creator for BannerItemModel: createFromParcel forwards to readFromParcel, which
 * passes the whole parcel to the model's own constructor, and newArray forwards to createArray for
 * typed arrays.
 */
package com.valvario;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorix.android.contacts.netparser.model.BannerItemModel;

public final class BannerItemModelCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readFromParcel(parcel);
    }

    public BannerItemModel readFromParcel(Parcel parcel) {
        return new BannerItemModel(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public BannerItemModel[] createArray(int size) {
        return new BannerItemModel[size];
    }

}
