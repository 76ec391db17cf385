// Stand-in for Facebook's SDK (com.facebook.FacebookSdk): SDK start-up and its settings. The
// stand-in needs no start-up, so these calls only stand where the code makes them.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }

    public static void setAutoInitEnabled(boolean enabled) {
    }

    public static void fullyInitialize() {
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
    }
}
