/*
 * Decodes incoming Binder transactions for the interface named in the constructor and passes each
 * one to an abstract MeasurementService method. Every handled case reads its arguments in a fixed
 * order and calls enforceFullyRead on the request. It then calls the method, writes the
 * no-exception marker to the reply and, for queries, writes the result after it. Codes with no
 * case, such as 3 and 8, fall to default and return false.
 */
package app.service;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import binder.BaseStub;
import binder.ParcelHelper;

import com.google.android.gms.measurement.internal.AppMetadata;
import com.google.android.gms.measurement.internal.ConditionalUserPropertyParcel;
import com.google.android.gms.measurement.internal.EventParcel;
import com.google.android.gms.measurement.internal.UserAttributeParcel;

import java.util.List;

public abstract class MeasurementServiceStub extends BaseStub implements MeasurementService {
    public MeasurementServiceStub() {
        // The descriptor given to BaseStub names the interface this stub answers for.
        super("com.google.android.gms.measurement.internal.IMeasurementService");
    }

    @Override
    protected final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        switch (i) {
            case 1: {
                // Arguments must be read in the same order the caller wrote them: the event first,
                // then the app metadata.
                EventParcel event = (EventParcel) ParcelHelper.readParcelable(parcel, EventParcel.CREATOR);
                AppMetadata appData = (AppMetadata) ParcelHelper.readParcelable(parcel, AppMetadata.CREATOR);
                // Every case calls enforceFullyRead after its last argument and before it calls
                // the method.
                ParcelHelper.enforceFullyRead(parcel);
                logEvent(event, appData);
                // The marker goes before any result, so the caller reads the status first and then
                // the payload.
                parcel2.writeNoException();
                return true;
            }
            case 2: {
                UserAttributeParcel property = (UserAttributeParcel) ParcelHelper.readParcelable(parcel, UserAttributeParcel.CREATOR);
                AppMetadata appData = (AppMetadata) ParcelHelper.readParcelable(parcel, AppMetadata.CREATOR);
                ParcelHelper.enforceFullyRead(parcel);
                setUserProperty(property, appData);
                parcel2.writeNoException();
                return true;
            }
            case 4: {
                AppMetadata appData = (AppMetadata) ParcelHelper.readParcelable(parcel, AppMetadata.CREATOR);
                ParcelHelper.enforceFullyRead(parcel);
                registerApp(appData);
                parcel2.writeNoException();
                return true;
            }
            case 5: {
                EventParcel event = (EventParcel) ParcelHelper.readParcelable(parcel, EventParcel.CREATOR);
                // Plain parcel.readString is used here, so either string may arrive as null if the
                // caller wrote null.
                String appId = parcel.readString();
                String origin = parcel.readString();
                ParcelHelper.enforceFullyRead(parcel);
                logEventForApp(event, appId, origin);
                parcel2.writeNoException();
                return true;
            }
            case 6: {
                AppMetadata appData = (AppMetadata) ParcelHelper.readParcelable(parcel, AppMetadata.CREATOR);
                ParcelHelper.enforceFullyRead(parcel);
                resetData(appData);
                parcel2.writeNoException();
                return true;
            }
            case 7: {
                AppMetadata appData = (AppMetadata) ParcelHelper.readParcelable(parcel, AppMetadata.CREATOR);
                // Case 7 reads a boolean after the metadata, and its reply is the marker followed
                // by a typed list.
                boolean includeAll = ParcelHelper.readBoolean(parcel);
                ParcelHelper.enforceFullyRead(parcel);
                List allUserProperties = getAllUserProperties(appData, includeAll);
                parcel2.writeNoException();
                // writeTypedList writes the count and then each element. A null list is written as
                // a count of -1.
                parcel2.writeTypedList(allUserProperties);
                return true;
            }
            case 9: {
                EventParcel event = (EventParcel) ParcelHelper.readParcelable(parcel, EventParcel.CREATOR);
                String appId = parcel.readString();
                ParcelHelper.enforceFullyRead(parcel);
                byte[] eventBytes = getEventBytes(event, appId);
                parcel2.writeNoException();
                // writeByteArray writes the length and then the bytes; a null array is written as
                // length -1.
                parcel2.writeByteArray(eventBytes);
                return true;
            }
            case 10: {
                // Case 10 carries only primitives and strings: a long, then three strings.
                long timestamp = parcel.readLong();
                String name = parcel.readString();
                String detail = parcel.readString();
                String appId = parcel.readString();
                ParcelHelper.enforceFullyRead(parcel);
                logCustomEvent(timestamp, name, detail, appId);
                parcel2.writeNoException();
                return true;
            }
            case 11: {
                AppMetadata appData = (AppMetadata) ParcelHelper.readParcelable(parcel, AppMetadata.CREATOR);
                ParcelHelper.enforceFullyRead(parcel);
                String appInstanceId = getAppInstanceId(appData);
                parcel2.writeNoException();
                // The instance id is written as a string after the marker.
                parcel2.writeString(appInstanceId);
                return true;
            }
            case 12: {
                ConditionalUserPropertyParcel conditionalProperty = (ConditionalUserPropertyParcel) ParcelHelper.readParcelable(parcel, ConditionalUserPropertyParcel.CREATOR);
                AppMetadata appData = (AppMetadata) ParcelHelper.readParcelable(parcel, AppMetadata.CREATOR);
                ParcelHelper.enforceFullyRead(parcel);
                setConditionalUserProperty(conditionalProperty, appData);
                parcel2.writeNoException();
                return true;
            }
            case 13: {
                // Case 13 reads only the property, with no app metadata.
                ConditionalUserPropertyParcel conditionalProperty = (ConditionalUserPropertyParcel) ParcelHelper.readParcelable(parcel, ConditionalUserPropertyParcel.CREATOR);
                ParcelHelper.enforceFullyRead(parcel);
                clearConditionalUserProperty(conditionalProperty);
                parcel2.writeNoException();
                return true;
            }
            case 14: {
                String originPattern = parcel.readString();
                String propertyPattern = parcel.readString();
                // Here the app metadata comes last, after the two patterns and the boolean, unlike
                // cases 1 and 2 where it follows the first argument.
                boolean includeDisabled = ParcelHelper.readBoolean(parcel);
                AppMetadata appData = (AppMetadata) ParcelHelper.readParcelable(parcel, AppMetadata.CREATOR);
                ParcelHelper.enforceFullyRead(parcel);
                List userProperties = getUserProperties(originPattern, propertyPattern, includeDisabled, appData);
                parcel2.writeNoException();
                parcel2.writeTypedList(userProperties);
                return true;
            }
            case 15: {
                // Cases 15 and 17 identify the app by an id string instead of an AppMetadata.
                String appId = parcel.readString();
                String originPattern = parcel.readString();
                String propertyPattern = parcel.readString();
                boolean includeDisabled = ParcelHelper.readBoolean(parcel);
                ParcelHelper.enforceFullyRead(parcel);
                List filteredUserProperties = getFilteredUserProperties(appId, originPattern, propertyPattern, includeDisabled);
                parcel2.writeNoException();
                parcel2.writeTypedList(filteredUserProperties);
                return true;
            }
            case 16: {
                String originPattern = parcel.readString();
                String propertyPattern = parcel.readString();
                AppMetadata appData = (AppMetadata) ParcelHelper.readParcelable(parcel, AppMetadata.CREATOR);
                ParcelHelper.enforceFullyRead(parcel);
                List conditionalUserProperties = getConditionalUserProperties(originPattern, propertyPattern, appData);
                parcel2.writeNoException();
                parcel2.writeTypedList(conditionalUserProperties);
                return true;
            }
            case 17: {
                String appId = parcel.readString();
                String originPattern = parcel.readString();
                String propertyPattern = parcel.readString();
                ParcelHelper.enforceFullyRead(parcel);
                List conditionalUserPropertiesForApp = getConditionalUserPropertiesForApp(appId, originPattern, propertyPattern);
                parcel2.writeNoException();
                parcel2.writeTypedList(conditionalUserPropertiesForApp);
                return true;
            }
            case 18: {
                AppMetadata appData = (AppMetadata) ParcelHelper.readParcelable(parcel, AppMetadata.CREATOR);
                ParcelHelper.enforceFullyRead(parcel);
                beginSession(appData);
                parcel2.writeNoException();
                return true;
            }
            case 19: {
                // The Bundle is read with Bundle.CREATOR before the metadata, the reverse of case
                // 24.
                Bundle bundle = (Bundle) ParcelHelper.readParcelable(parcel, Bundle.CREATOR);
                AppMetadata appData = (AppMetadata) ParcelHelper.readParcelable(parcel, AppMetadata.CREATOR);
                ParcelHelper.enforceFullyRead(parcel);
                setDefaultEventParameters(bundle, appData);
                parcel2.writeNoException();
                return true;
            }
            case 20: {
                AppMetadata appData = (AppMetadata) ParcelHelper.readParcelable(parcel, AppMetadata.CREATOR);
                ParcelHelper.enforceFullyRead(parcel);
                endSession(appData);
                parcel2.writeNoException();
                return true;
            }
            case 21: {
                AppMetadata appData = (AppMetadata) ParcelHelper.readParcelable(parcel, AppMetadata.CREATOR);
                ParcelHelper.enforceFullyRead(parcel);
                BundleWrapper sessionBundle = getSessionBundle(appData);
                parcel2.writeNoException();
                // The session bundle is written through ParcelHelper; BundleWrapper puts its
                // bundle under field 1.
                ParcelHelper.writeParcelable(parcel2, sessionBundle);
                return true;
            }
            case 24: {
                AppMetadata appData = (AppMetadata) ParcelHelper.readParcelable(parcel, AppMetadata.CREATOR);
                // Case 24 reads the metadata first, then the Bundle.
                Bundle bundle = (Bundle) ParcelHelper.readParcelable(parcel, Bundle.CREATOR);
                ParcelHelper.enforceFullyRead(parcel);
                List queryTriggeredEvents = queryTriggeredEvents(appData, bundle);
                parcel2.writeNoException();
                parcel2.writeTypedList(queryTriggeredEvents);
                return true;
            }
            default:
                // Returns false for any code not listed, telling the caller the transaction was
                // not handled here.
                return false;
        }

    }
}
