/*
 * Carries six strings about a category and its parent category across a Parcel. The constructor
 * sets each field once and nothing changes them after; writeToParcel is their only reader here and
 * writes them in declaration order.
 */
package com.calrorix.android.contacts.netparser.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvario.CategoryItemModelCreator;

/**
 * A yellow-page model, handed on as a Parcelable; the
 * fields are written in the order CategoryItemModelCreator reads them.
 */
public class CategoryItemModel implements Parcelable {
    /**
     * Android's Parcel finds the rebuilding side by this exact public static field name, so the
     * name and modifiers must stay as they are.
     */
    public static final Parcelable.Creator CREATOR = new CategoryItemModelCreator();

    private final String show_type;
    private final String src_name;
    private final String parentCategoryName;
    private final String categoryName;
    private final String parentCategoryShowType;
    private final String categoryShowType;

    public CategoryItemModel(String show_type, String src_name, String parentCategoryName, String categoryName, String parentCategoryShowType, String categoryShowType) {
        this.show_type = show_type;
        this.src_name = src_name;
        this.parentCategoryName = parentCategoryName;
        this.categoryName = categoryName;
        this.parentCategoryShowType = parentCategoryShowType;
        this.categoryShowType = categoryShowType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null field is allowed: writeString writes it as null and readString returns null, so
        // each of the six slots is present in the stream.
        dest.writeString(show_type);
        dest.writeString(src_name);
        dest.writeString(parentCategoryName);
        dest.writeString(categoryName);
        dest.writeString(parentCategoryShowType);
        dest.writeString(categoryShowType);
    }
}
