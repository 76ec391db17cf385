// Stand-in for Google sign-in (com.google.android.gms.auth.api.signin.GoogleSignIn): gives the
// sign-in client. Sign-in answers "not signed in" unless a test set an account with setAccount.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public final class GoogleSignIn {
    private static GoogleSignInAccount account;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity) {
        return new GoogleSignInClient();
    }

    /** Test hook: later sign-ins give this account; null makes them fail again. */
    public static synchronized void setAccount(GoogleSignInAccount signInAccount) {
        account = signInAccount;
    }

    static synchronized GoogleSignInAccount getAccount() {
        return account;
    }
}
