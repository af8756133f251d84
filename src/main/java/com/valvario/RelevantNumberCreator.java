/*
 * Parcelable creator for NumItem.RelevantNumber: createFromParcel forwards to readFromParcel and
 * newArray to createArray for typed arrays.
 */
package com.valvario;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorix.android.contacts.netparser.model.NumItem;

public final class RelevantNumberCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readFromParcel(parcel);
    }

    public NumItem.RelevantNumber readFromParcel(Parcel parcel) {
        // The parcel goes to the two-argument constructor with null as its second argument; a new
        // object is always returned, never null.
        NumItem.RelevantNumber bean = new NumItem.RelevantNumber(parcel, null);
        return bean;
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public NumItem.RelevantNumber[] createArray(int size) {
        return new NumItem.RelevantNumber[size];
    }

}
