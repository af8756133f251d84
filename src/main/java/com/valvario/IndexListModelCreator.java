package com.valvario;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorix.android.contacts.netparser.model.IndexItemModel;
import com.calrorix.android.contacts.netparser.model.IndexListModel;

import java.util.ArrayList;

/**
 * Rebuilds IndexListModel from an int id, a type string and a typed list of IndexItemModel, read
 * in that order. Any failure while reading gives null instead of a thrown error.
 */
public final class IndexListModelCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readFromParcel(parcel);
    }

    public IndexListModel readFromParcel(Parcel parcel) {
        IndexListModel bean = null;
        try {
            int id = parcel.readInt();
            String type = parcel.readString();
            ArrayList<IndexItemModel> items = parcel.createTypedArrayList(IndexItemModel.CREATOR);
            // A null type or null list makes the result null; the id is an int and is never
            // checked.
            if (type != null &&
                    items != null) {
                bean = new IndexListModel(id, type, items);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bean;
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public IndexListModel[] createArray(int size) {
        return new IndexListModel[size];
    }

}
