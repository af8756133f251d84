/*
 * Holds a label, an int pointIndex and a list of ServiceItemModel, written as string, int, then
 * typed list; NearDataModel carries a list of these, so one parcel nests three levels deep.
 */
package com.calrorix.android.contacts.netparser.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import com.valvario.NearMoreModelCreator;

/**
 * A yellow-page model, handed on as a Parcelable; the
 * fields are written in the order NearMoreModelCreator reads them.
 */
public class NearMoreModel implements Parcelable {
    public static final Parcelable.Creator CREATOR = new NearMoreModelCreator();

    private final String label;
    private final int pointIndex;
    private final ArrayList<ServiceItemModel> services;

    public NearMoreModel(String label, int pointIndex, ArrayList<ServiceItemModel> services) {
        this.label = label;
        this.pointIndex = pointIndex;
        this.services = services;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeInt(pointIndex);
        // Each ServiceItemModel is written by its own writeToParcel after the list size, so
        // changing that class's write order changes this parcel too.
        dest.writeTypedList(services);
    }
}
