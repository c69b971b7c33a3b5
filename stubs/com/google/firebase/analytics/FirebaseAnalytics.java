// Stand-in for Firebase Analytics, which is not rebuilt here: events are only logged.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Logs each event with the tag "FirebaseAnalytics".
 */
public class FirebaseAnalytics
{
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context)
    {
        return instance;
    }

    public void logEvent(String name, Bundle params)
    {
        // Any event name is accepted here; Firebase drops invalid names instead.
        Log.i("FirebaseAnalytics", "Event " + name + " " + params);
    }
}
