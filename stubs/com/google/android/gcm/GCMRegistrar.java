// Stand-in for the old GCM client helper's GCMRegistrar, served nowhere: keeps whether this device
// is registered on the app's server in preferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

public final class GCMRegistrar {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }

    public static boolean isRegisteredOnServer(Context context) {
        return preferences(context).getBoolean("onServer", false);
    }

    public static void unregister(Context context) {
        preferences(context).edit().clear().apply();
    }
}
