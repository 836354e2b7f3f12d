/*
 * Sets up app-wide services once per process and keeps them reachable statically. onCreate
 * initialises the managers, analytics and push, and stores the application context and an Otto
 * event bus behind getContext and getBus. It also registers lifecycle callbacks that count started
 * activities, tracking an app-open event when that count goes from 0 to 1, so a return from the
 * background counts as a new open. onTerminate releases the FacebookMan, DatabaseManager and
 * Mixpanel instances, and onLowMemory clears the relationship cache.
 */
package com.ralvotec.heyletsapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.flurry.android.FlurryAgent;
import com.ralvotec.heyletsapp.configuration.CategoryMapping;
import com.ralvotec.heyletsapp.database.DatabaseManager;
import com.ralvotec.heyletsapp.managers.AppsFlyerMan;
import com.ralvotec.heyletsapp.managers.CategoryColorMan;
import com.ralvotec.heyletsapp.managers.FacebookMan;
import com.ralvotec.heyletsapp.managers.FontMan;
import com.ralvotec.heyletsapp.managers.LocalRelationshipMan;
import com.ralvotec.heyletsapp.managers.LocationMan;
import com.ralvotec.heyletsapp.managers.PreferencesMan;
import com.ralvotec.heyletsapp.managers.PushMan;
import com.ralvotec.heyletsapp.managers.mixpanel.Mixpanel;
import com.squareup.otto.Bus;

public class MainApplication extends MultiDexApplication {

    /**
     * Null until onCreate runs, so getContext returns null before that.
     */
    private static Context context;
    private static Bus mApplicationBus;

    public static boolean appIsRunning = false;
    /**
     * Activities started but not yet stopped; 0 means none is started.
     */
    int startedActivityCount = 0;

    @Override public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        FacebookMan.getInstance().initFacebook(context);
        DatabaseManager.getInstance().init(context);
        FontMan.init(getApplicationContext());
        LocationMan.getInstance().init();
        PreferencesMan.getInstance().init(getApplicationContext());
        CategoryMapping.onAppLaunch(this);
        CategoryColorMan.getInstance().init();
        Mixpanel.getInstance().init();
        // The bus is created after the managers are initialised; getBus returns null before this
        // line runs.
        mApplicationBus = new Bus();
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(context, "YOUR_FLURRY_API_KEY");

        PushMan.getInstance().initUA(this);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks(){

            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            @Override public void onActivityStarted(Activity activity) {
                // Tracked only on the step from 0 to 1; switching activities starts the next one
                // before stopping the previous one, so it does not count again.
                if( startedActivityCount == 0) {
                    Mixpanel.getInstance().track("$app_open");
                }
                startedActivityCount++;
            }

            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) { startedActivityCount--;}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override public void onActivityDestroyed(Activity activity) {}

        });

        AppsFlyerMan.getInstance().init();

    }

    @Override public void onTerminate() {
        super.onTerminate();
        FacebookMan.getInstance().deinitFacebook();
        DatabaseManager.getInstance().release();
        Mixpanel.getInstance().terminate();
    }

    @Override public void onLowMemory() {
        LocalRelationshipMan.getInstance().clearCache();
    }

    public static Context getContext() {
        return context;
    }

    public static Bus getBus() {
        return mApplicationBus;
    }
}
