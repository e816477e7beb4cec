/*
 * Rebuilds a BundleWrapper from a parcel laid out by BundleWrapper.writeToParcel. Tagged fields
 * are read until the end position taken from the object header.
 */
package app.service;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelReader;

public final class BundleWrapperCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = ParcelReader.validateObjectHeader(parcel);
        Bundle bundle = null;
        // Field 1 holds the bundle and any other field id is skipped. A parcel without field 1
        // gives a wrapper whose bundle is null, and if field 1 appears twice the last one wins.
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(readHeader)) {
                case 1:
                    bundle = ParcelReader.readBundle(parcel, readHeader);
                    break;
                default:
                    ParcelReader.skipUnknownField(parcel, readHeader);
                    break;
            }
        }
        // Called after the loop, with the end position from the header, to close the object.
        ParcelReader.finishObject(parcel, validateObjectHeader);
        return new BundleWrapper(bundle);
    }

    @Override
    public final Object[] newArray(int i) {
        return new BundleWrapper[i];
    }
}
