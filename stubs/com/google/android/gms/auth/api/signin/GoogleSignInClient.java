// Stand-in for Google sign-in (com.google.android.gms.auth.api.signin.GoogleSignInClient): runs a
// sign-in. No sign-in screen is shown: the listener gets, on the main looper, the account set by
// GoogleSignIn.setAccount, or null (not signed in) when none is set.
package com.google.android.gms.auth.api.signin;

import android.os.Handler;
import android.os.Looper;

public class GoogleSignInClient {

    public interface OnSignInListener {
        /** account is null when the user did not sign in. */
        void onSignIn(GoogleSignInAccount account);
    }

    GoogleSignInClient() {
    }

    /** The outcome is fixed now, from the account set at the time of this call. */
    public void signIn(final OnSignInListener listener) {
        final GoogleSignInAccount account = GoogleSignIn.getAccount();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSignIn(account);
            }
        });
    }
}
