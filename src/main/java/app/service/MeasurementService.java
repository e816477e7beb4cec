/*
 * Declares a binder interface for a measurement service's remote calls, so each method can throw
 * RemoteException when the remote end fails or is gone. Most calls name the calling app with
 * AppMetadata. The logEventForApp, getFilteredUserProperties and
 * getConditionalUserPropertiesForApp variants take an app id string instead. Lists come back
 * untyped, so callers cast each element themselves.
 */
package app.service;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.measurement.internal.AppMetadata;
import com.google.android.gms.measurement.internal.ConditionalUserPropertyParcel;
import com.google.android.gms.measurement.internal.EventParcel;
import com.google.android.gms.measurement.internal.UserAttributeParcel;

import java.util.List;

/**
 * The calls MeasurementServiceStub decodes from its transactions. List results hold Parcelables.
 */
public interface MeasurementService extends IInterface {
    void logEvent(EventParcel event, AppMetadata appData) throws RemoteException;

    void setUserProperty(UserAttributeParcel property, AppMetadata appData) throws RemoteException;

    void registerApp(AppMetadata appData) throws RemoteException;

    /**
     * Takes the app as an id string plus an origin, where logEvent takes an AppMetadata.
     */
    void logEventForApp(EventParcel event, String appId, String origin) throws RemoteException;

    void resetData(AppMetadata appData) throws RemoteException;

    /**
     * The list is raw, so nothing here fixes the element type.
     */
    List getAllUserProperties(AppMetadata appData, boolean includeAll) throws RemoteException;

    byte[] getEventBytes(EventParcel event, String appId) throws RemoteException;

    void logCustomEvent(long timestamp, String name, String detail, String appId) throws RemoteException;

    String getAppInstanceId(AppMetadata appData) throws RemoteException;

    void setConditionalUserProperty(ConditionalUserPropertyParcel conditionalProperty, AppMetadata appData) throws RemoteException;

    void clearConditionalUserProperty(ConditionalUserPropertyParcel conditionalProperty) throws RemoteException;

    /**
     * Same filter arguments as getFilteredUserProperties below, but this one is keyed by
     * AppMetadata rather than by an app id string.
     */
    List getUserProperties(String originPattern, String propertyPattern, boolean includeDisabled, AppMetadata appData) throws RemoteException;

    List getFilteredUserProperties(String appId, String originPattern, String propertyPattern, boolean includeDisabled) throws RemoteException;

    /**
     * Pairs with getConditionalUserPropertiesForApp the same way: AppMetadata here, an app id
     * there.
     */
    List getConditionalUserProperties(String originPattern, String propertyPattern, AppMetadata appData) throws RemoteException;

    List getConditionalUserPropertiesForApp(String appId, String originPattern, String propertyPattern) throws RemoteException;

    void beginSession(AppMetadata appData) throws RemoteException;

    void setDefaultEventParameters(Bundle bundle, AppMetadata appData) throws RemoteException;

    void endSession(AppMetadata appData) throws RemoteException;

    BundleWrapper getSessionBundle(AppMetadata appData) throws RemoteException;

    List queryTriggeredEvents(AppMetadata appData, Bundle bundle) throws RemoteException;
}
