/*
 * Rebuilds a jl from a Parcel by reading tagged fields up to the end position given by
 * ParcelReader.readStart. Field 1 fills firstValue, 2 fills text, 3 fills thirdValue and 1000
 * fills extraValue, and any other id is skipped. Fields that never appear keep 0 or null.
 */
package com.google.android.gms.internal.ads;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public final class ll implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readStart(parcel);
        String text = null;
        int thirdValue = 0;
        int firstValue = 0;
        int extraValue = 0;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId != 1) {
                if (fieldId == 2) {
                    text = ParcelReader.readString(parcel, header);
                } else if (fieldId == 3) {
                    thirdValue = ParcelReader.readInt(parcel, header);
                } else if (fieldId != 1000) {
                    ParcelReader.skipField(parcel, header);
                } else {
                    extraValue = ParcelReader.readInt(parcel, header);
                }
            } else {
                firstValue = ParcelReader.readInt(parcel, header);
            }
        }
        ParcelReader.checkEnd(parcel, end);
        // The constructor order differs from the field ids: id 1000 goes first, then ids 1, 2 and
        // 3.
        return new jl(extraValue, firstValue, text, thirdValue);
    }

    @Override
    public final Object[] newArray(int size) {
        return new jl[size];
    }
}
