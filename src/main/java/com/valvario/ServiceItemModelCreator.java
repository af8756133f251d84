/*
 * Rebuilds a ServiceItemModel from a Parcel by reading name, amount, unit and user info as strings
 * in that fixed order, which must match the writer.
 */
package com.valvario;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorix.android.contacts.netparser.model.ServiceItemModel;

public final class ServiceItemModelCreator implements Parcelable.Creator<ServiceItemModel> {

	@Override
	public ServiceItemModel createFromParcel(Parcel in) {
		return readModel(in);
	}

	@Override
	public ServiceItemModel[] newArray(int size) {
		return createArray(size);
	}

	public ServiceItemModel readModel(Parcel in) {
		String name = in.readString();
		String amount = in.readString();
		String unit = in.readString();
		String userInfo = in.readString();

		// Any null field makes the result null, so callers must handle a null item.
		if (name == null || amount == null || unit == null || userInfo == null)
			return null;
		else
			return new ServiceItemModel(name, amount, unit, userInfo);
	}

	public ServiceItemModel[] createArray(int size) {
		return new ServiceItemModel[size];
	}

}
