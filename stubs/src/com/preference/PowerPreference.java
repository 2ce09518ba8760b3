// Stand-in for the PowerPreference library's entry class, which can't be had here: hands out
// named preference files that are real Android SharedPreferences (Context.MODE_PRIVATE).
package com.preference;

import android.content.Context;

public final class PowerPreference {
    private static volatile Context sContext;

    private PowerPreference() { }

    /** One-time set-up, called from the app's Application.onCreate(). Calling it again (e.g. a new
     *  Application per Robolectric test) switches to the new context. */
    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The preference file of that name (SharedPreferences of the same name). */
    public static Preference getFileByName(String name) {
        return new Preference(sContext.getSharedPreferences(name, Context.MODE_PRIVATE));
    }
}
