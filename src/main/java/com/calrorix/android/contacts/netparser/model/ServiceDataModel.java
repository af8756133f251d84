/*
 * Holds a vendor string, a book_number string and a list of ServiceItemModel, and writes them to a
 * Parcel as the two strings and then the list; the list's element type is shared with
 * NearMoreModel.
 */
package com.calrorix.android.contacts.netparser.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import com.valvario.ServiceDataModelCreator;

/**
 * A yellow-page model, handed on as a Parcelable; the
 * fields are written in the order ServiceDataModelCreator reads them.
 */
public class ServiceDataModel implements Parcelable {
    public static final Parcelable.Creator CREATOR = new ServiceDataModelCreator();

    private final String vendor;
    private final String book_number;
    private final ArrayList<ServiceItemModel> items;

    public ServiceDataModel(String vendor, String book_number, ArrayList<ServiceItemModel> items) {
        this.vendor = vendor;
        this.book_number = book_number;
        this.items = items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(vendor);
        dest.writeString(book_number);
        // The list is the caller's own object, so items added to it after construction but before
        // writing are included.
        dest.writeTypedList(items);
    }
}
