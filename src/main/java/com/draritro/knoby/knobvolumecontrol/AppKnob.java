/*
 * Application subclass that, at process start, stores the application context and the default
 * shared preferences in static fields that other classes read directly, then creates the
 * notification channels; these fields stay null until this onCreate has run.
 */
package com.draritro.knoby.knobvolumecontrol;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.draritro.knoby.knobvolumecontrol.scheduling.NotificationHelper;

public class AppKnob extends Application{

    public static SharedPreferences prefs;
    public static Activity currentActivity;
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        NotificationHelper.createNotificationChannels();
    }
}
