/*
 * Keeps the running Application in a static field set in onCreate and hands it out through
 * Companion.getInstance, which throws until onCreate has stored it. onCreate also starts Firebase
 * with an options object built in code and starts Stetho. applyUserTimeZone reads a stored zone id
 * from the prefs store and makes it the process-wide default time zone.
 */
package com.welratec.btrackdriver.base;

import android.app.Application;

import app.service.locator.ServiceLocatorImpl;

import com.facebook.stetho.Stetho;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.util.TimeZone;

import kotlin.UninitializedPropertyAccessException;

/**
 * Base class for maintaining global application state.
 */
public final class BaseApplication extends Application {

    /**
     * The SINGLETON_INSTANCE of this class.
     */
    private static BaseApplication instance;

    public static final Companion companion = new Companion();

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, so getInstance already succeeds for anything the Firebase and Stetho setup
        // below reaches.
        instance = this;

        FirebaseOptions options = new FirebaseOptions.Builder()
                .setApplicationId("0")
                .build();
        FirebaseApp.initializeApp(this,options);
        Stetho.initializeWithDefaults(this);
    }

    public final void applyUserTimeZone(){
        String timeZone = ServiceLocatorImpl.getInstance().getPrefsStore().getString("userTimeZone", null);
        // An id that TimeZone does not recognise yields GMT, so an unknown stored value ends up as
        // a GMT default.
        TimeZone tz = TimeZone.getTimeZone(timeZone);
        // From here on, date formatting and calendar code in the process that uses the default
        // zone follows this zone.
        TimeZone.setDefault(tz);
    }

    public final static class Companion {

        private Companion() {
        }

        public final BaseApplication getInstance() {
            synchronized (this) {
                BaseApplication application = BaseApplication.instance;
                // Accessing the instance before onCreate() has run is an error.
                if (application == null) {
                    throw new UninitializedPropertyAccessException("SINGLETON_INSTANCE has not been initialized");
                }
                return application;
            }
        }
    }
}
