/*
 * Declares what an event logger offers: logging events with a Bundle of parameters, setting,
 * listing and removing user and conditional user properties, and reading identifiers such as the
 * app instance id, the GMP app id and the current screen.
 */
package app.service;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public interface EventLogger {
    long getTimestamp();

    void logEvent(String origin, String name, Bundle varArgs);

    void logEventInternal(String origin, String name, Bundle varArgs);

    void removeUserProperty(String name);

    void setConditionalUserProperty(Bundle conditionalUserProperty);

    List getConditionalUserProperties(String originPattern, String propertyPattern);

    void setUserId(String id);

    Map getUserProperties(String originPattern, String propertyPattern, boolean includeDisabled);

    int getMaxUserProperties(String key);

    String getAppInstanceId();

    String getCurrentScreenClass();

    String getCurrentScreenName();

    String getGmpAppId();
}
