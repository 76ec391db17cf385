// Stand-in for Facebook's SDK (com.facebook.CallbackManager): holds the login and share callbacks,
// one per request code. In this stand-in LoginManager and ShareDialog hand their results to the
// registered callbacks themselves (posted on the main looper), since no Facebook activity returns
// a result; onActivityResult only tells whether a request code belongs to a registered callback.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    /** Request code of the Facebook login activity. */
    public static final int LOGIN_REQUEST_CODE = 0xface;
    /** Request code of the Facebook share dialog. */
    public static final int SHARE_REQUEST_CODE = 0xface + 1;

    private final Map<Integer, FacebookCallback<?>> callbacks = new HashMap<Integer, FacebookCallback<?>>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Replaces any callback registered before for requestCode. */
    public void registerCallback(int requestCode, FacebookCallback<?> callback) {
        callbacks.put(requestCode, callback);
    }

    /** The callback registered for requestCode, or null. */
    public FacebookCallback<?> getCallback(int requestCode) {
        return callbacks.get(requestCode);
    }

    /** true if requestCode is one this manager has a callback for, false otherwise. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return callbacks.containsKey(requestCode);
    }
}
