package app.service;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.measurement.internal.D_2;
import com.google.android.gms.measurement.internal.d_2;
import com.google.android.gms.measurement.internal.i5;
import com.google.android.gms.measurement.internal.m5;

import java.util.List;

/**
 * The calls MeasurementServiceStub decodes from its transactions. List results hold Parcelables.
 */
public interface MeasurementService extends IInterface {
    void logEvent(D_2 event, m5 appData) throws RemoteException;

    void setUserProperty(i5 property, m5 appData) throws RemoteException;

    void registerApp(m5 appData) throws RemoteException;

    void logEventForApp(D_2 event, String appId, String origin) throws RemoteException;

    void resetData(m5 appData) throws RemoteException;

    List getAllUserProperties(m5 appData, boolean includeAll) throws RemoteException;

    byte[] getEventBytes(D_2 event, String appId) throws RemoteException;

    void logCustomEvent(long timestamp, String name, String detail, String appId) throws RemoteException;

    String getAppInstanceId(m5 appData) throws RemoteException;

    void setConditionalUserProperty(d_2 conditionalProperty, m5 appData) throws RemoteException;

    void clearConditionalUserProperty(d_2 conditionalProperty) throws RemoteException;

    List getUserProperties(String originPattern, String propertyPattern, boolean includeDisabled, m5 appData) throws RemoteException;

    List getFilteredUserProperties(String appId, String originPattern, String propertyPattern, boolean includeDisabled) throws RemoteException;

    List getConditionalUserProperties(String originPattern, String propertyPattern, m5 appData) throws RemoteException;

    List getConditionalUserPropertiesForApp(String appId, String originPattern, String propertyPattern) throws RemoteException;

    void beginSession(m5 appData) throws RemoteException;

    void setDefaultEventParameters(Bundle bundle, m5 appData) throws RemoteException;

    void endSession(m5 appData) throws RemoteException;

    BundleWrapper getSessionBundle(m5 appData) throws RemoteException;

    List queryTriggeredEvents(m5 appData, Bundle bundle) throws RemoteException;
}
