// Stand-in for Google sign-in (com.google.android.gms.auth.api.signin.GoogleSignIn): gives the
// sign-in client and reads the sign-in screen's result. No screen runs here: the result holds the
// account a test set with setAccount, or fails as a cancelled sign-in when none is set.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    /** The status code of a sign-in that the user left. */
    private static final int SIGN_IN_CANCELLED = 12501;
    private static GoogleSignInAccount account;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        final GoogleSignInAccount signedIn = data == null ? null : getAccount();
        return new Task<GoogleSignInAccount>() {
            @Override
            public <X extends Throwable> GoogleSignInAccount getResult(Class<X> exceptionType) throws X {
                if (signedIn != null) {
                    return signedIn;
                }
                ApiException failure = new ApiException(new Status(SIGN_IN_CANCELLED));
                if (exceptionType.isInstance(failure)) {
                    throw exceptionType.cast(failure);
                }
                // Play services throws RuntimeExecutionException here; this stub throws
                // IllegalStateException.
                throw new IllegalStateException(failure);
            }
        };
    }

    /** Test hook: later sign-ins give this account; null makes them fail again. */
    public static synchronized void setAccount(GoogleSignInAccount signInAccount) {
        account = signInAccount;
    }

    private static synchronized GoogleSignInAccount getAccount() {
        return account;
    }
}
