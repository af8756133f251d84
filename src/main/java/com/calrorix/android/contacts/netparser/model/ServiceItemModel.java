/*
 * Holds four strings for one service line (name, amount, unit, userInfo) and writes them to a
 * Parcel in that order; it is the element type of both ServiceDataModel.items and
 * NearMoreModel.services.
 */
package com.calrorix.android.contacts.netparser.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvario.ServiceItemModelCreator;

/**
 * A yellow-page model, handed on as a Parcelable; the
 * fields are written in the order ServiceItemModelCreator reads them.
 */
public class ServiceItemModel implements Parcelable {
    public static final Parcelable.Creator CREATOR = new ServiceItemModelCreator();

    private final String name;
    /**
     * amount is a string, not a number: it is written as given, with no parsing or rounding, and
     * may be null.
     */
    private final String amount;
    private final String unit;
    private final String userInfo;

    public ServiceItemModel(String name, String amount, String unit, String userInfo) {
        this.name = name;
        this.amount = amount;
        this.unit = unit;
        this.userInfo = userInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(amount);
        dest.writeString(unit);
        dest.writeString(userInfo);
    }
}
