package com.google.android.gms.measurement.internal;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelReader;
import parcel.AbstractSafeParcelable;
import parcel.ParcelWriter;

/**
 * Stand-in for Google Play services' measurement user-attribute parcel (com.google.android.gms.measurement.internal). It carries no fields: it writes and reads back one empty object.
 */
public final class i5 extends AbstractSafeParcelable {
    public static final Parcelable.Creator<i5> CREATOR = new Parcelable.Creator<i5>() {
        @Override
        public i5 createFromParcel(Parcel parcel) {
            parcel.setDataPosition(ParcelReader.validateObjectHeader(parcel));
            return new i5();
        }

        @Override
        public i5[] newArray(int size) {
            return new i5[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ParcelWriter.finishObjectHeader(parcel, ParcelWriter.beginObjectHeader(parcel));
    }
}
