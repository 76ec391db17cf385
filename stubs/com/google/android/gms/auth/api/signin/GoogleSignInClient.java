// Stand-in for Google sign-in (com.google.android.gms.auth.api.signin.GoogleSignInClient): gives the
// intent of Google's sign-in screen, which nothing here answers but a test.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }
}
