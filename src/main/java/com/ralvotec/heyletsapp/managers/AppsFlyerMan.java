package com.ralvotec.heyletsapp.managers;

import com.appsflyer.AppsFlyerLib;
import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.util.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * Manager for interacting with AppsFlyer feature
 * Used for tracking some user events
 */
public class AppsFlyerMan implements Constants {

    private static AppsFlyerMan instance = null;

    /**
     * Lazily creates the single shared instance; the second null check inside the lock stops two
     * threads from each creating one.
     */
    public static AppsFlyerMan getInstance() {
        if (instance == null) {
            synchronized (AppsFlyerMan.class) {
                if (instance == null) {
                    instance = new AppsFlyerMan();
                }
            }
        }

        return instance;
    }

    /**
     * Initializes AppsFlyer
     */
    public void init() {
        // The key must be set before sendTracking, since tracking is reported under this key.
        AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");
        AppsFlyerLib.sendTracking(MainApplication.getContext());
    }

    /**
     * Track an event without a key/value pair
     * @param eventName the name of the event to track
     */
    public void trackEvent(String eventName) {
        // A null value map sends the event name alone.
        AppsFlyerLib.trackEvent(MainApplication.getContext(), eventName, null);
    }

    /**
     * Track an event with a key/value pair
     * @param eventName the name of the event to track
     * @param key the key to store with the event
     * @param value the value to store with the event
     */
    public void trackEvent(String eventName, String key, Object value) {
        // Only one key/value pair is sent per event; a null key or value is stored as given.
        Map<String, Object> eventValue = new HashMap<String, Object> ();
        eventValue.put(key, value);

        AppsFlyerLib.trackEvent(MainApplication.getContext(), eventName, eventValue);
    }
}
