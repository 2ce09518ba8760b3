package com.valtatec.prio;

import android.app.Application;

import com.preference.PowerPreference;

/**
 * Sets up the preference store once, before any screen or service reads it.
 */
public class PrioApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PowerPreference.init(this);
    }
}
