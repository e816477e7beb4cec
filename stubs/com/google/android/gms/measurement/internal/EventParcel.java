package com.google.android.gms.measurement.internal;

import android.os.Parcel;
import android.os.Parcelable;

import app.service.EventParcelCreator;
import parcel.AbstractSafeParcelable;
import parcel.ParcelWriter;

/**
 * Stand-in for Google Play services' measurement event parcel
 * (com.google.android.gms.measurement.internal). Fields 2 to 5, read back by
 * app.service.EventParcelCreator.
 */
public final class EventParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator CREATOR = new EventParcelCreator();

    public final String name;
    public final EventParams params;
    public final String origin;
    public final long timeMillis;

    public EventParcel(String name, EventParams params, String origin, long timeMillis) {
        this.name = name;
        this.params = params;
        this.origin = origin;
        this.timeMillis = timeMillis;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeString(parcel, 2, this.name, false);
        ParcelWriter.writeParcelable(parcel, 3, this.params, flags, false);
        ParcelWriter.writeString(parcel, 4, this.origin, false);
        ParcelWriter.writeLong(parcel, 5, this.timeMillis);
        ParcelWriter.finishObjectHeader(parcel, start);
    }
}
