/*
 * Rebuilds a ServiceDataModel from a Parcel by reading vendor, book number and a ServiceItemModel
 * list through ServiceItemModel.CREATOR, an order that must match how the parcel was written.
 * createFromParcel and newArray only delegate.
 */
package com.valvario;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorix.android.contacts.netparser.model.ServiceDataModel;
import com.calrorix.android.contacts.netparser.model.ServiceItemModel;

import java.util.ArrayList;

public final class ServiceDataModelCreator implements Parcelable.Creator<ServiceDataModel> {
	@Override
	public ServiceDataModel createFromParcel(Parcel in) {
		return readModel(in);
	}

	@Override
	public ServiceDataModel[] newArray(int size) {
		return createArray(size);
	}

	public ServiceDataModel readModel(Parcel in) {

		String vendor = in.readString();
		String book_number = in.readString();
		ArrayList items = in.createTypedArrayList(ServiceItemModel.CREATOR);

		// If any of the three fields is missing, null is returned instead of a partial model.
		if (vendor == null || book_number == null || items == null) {
			return null;
		} else {
			return new ServiceDataModel(vendor, book_number, items);
		}
	}

	public ServiceDataModel[] createArray(int size) {
		return new ServiceDataModel[size];
	}
}
