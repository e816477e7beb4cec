package com.google.android.gms.measurement.internal;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelReader;
import parcel.AbstractSafeParcelable;
import parcel.ParcelWriter;

/**
 * Stand-in for Google Play services' measurement app-metadata parcel (com.google.android.gms.measurement.internal). It carries no fields: it writes and reads back one empty object.
 */
public final class m5 extends AbstractSafeParcelable {
    public static final Parcelable.Creator<m5> CREATOR = new Parcelable.Creator<m5>() {
        @Override
        public m5 createFromParcel(Parcel parcel) {
            parcel.setDataPosition(ParcelReader.validateObjectHeader(parcel));
            return new m5();
        }

        @Override
        public m5[] newArray(int size) {
            return new m5[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ParcelWriter.finishObjectHeader(parcel, ParcelWriter.beginObjectHeader(parcel));
    }
}
