/*
 * Rebuilds NearMoreModel from a label, an int point index and a typed list of ServiceItemModel;
 * createFromParcel and newArray forward to the typed readFromParcel and createArray.
 */
package com.valvario;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorix.android.contacts.netparser.model.NearMoreModel;
import com.calrorix.android.contacts.netparser.model.ServiceItemModel;

import java.util.ArrayList;

public final class NearMoreModelCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readFromParcel(parcel);
    }

    public NearMoreModel readFromParcel(Parcel parcel) {
        NearMoreModel bean = null;
        String label = parcel.readString();
        int pointIndex = parcel.readInt();
        // The int sits between the string and the list in the parcel, so the three reads must keep
        // this order.
        ArrayList<ServiceItemModel> services = parcel.createTypedArrayList(ServiceItemModel.CREATOR);
        // Only the label and the list are checked for null; pointIndex is an int and is passed
        // through as read.
        if (label != null &&
                services != null) {
            bean = new NearMoreModel(label, pointIndex, services);
        }
        return bean;
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public NearMoreModel[] createArray(int size) {
        return new NearMoreModel[size];
    }

}
