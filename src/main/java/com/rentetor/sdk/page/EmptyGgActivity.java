package com.rentetor.sdk.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.rentetor.ResourceUtil;
import com.rentetor.sdk.util.SharedPreferencesUtil;

/**
 * Runs Google sign-in (asking for the email and an id token for the server client id in the
 * string "server_client_id") without a view of its own, then finishes with RESULT_OK and an
 * intent the caller reads under its request code: extra "isSuc" (boolean) and, on success, "id",
 * "accessToken" (the account's id token) and "userEmail". A successful sign-in is also saved as
 * gg_id, gg_token and gg_email for the next auto login. Failure messages are left to the caller.
 */
public class EmptyGgActivity extends Activity {
    /**
     * Only sign-in answers carrying this code are handled; any other result returns early without
     * finishing.
     */
    private static final int RC_SIGN_IN = 9001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id token is issued for the server client id read from the string resource, so that
        // resource must hold the web client id the server expects.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(ResourceUtil.getStringId(this, "server_client_id")))
                .requestEmail()
                .build();
        startActivityForResult(GoogleSignIn.getClient(this, options).getSignInIntent(), RC_SIGN_IN);
    }

    /** A failed or cancelled sign-in finishes as "isSuc" false. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        GoogleSignInAccount account;
        try {
            // getResult rethrows the sign-in failure as ApiException; mapping it to null sends it
            // down the "isSuc" false path.
            account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
        } catch (ApiException e) {
            account = null;
        }
        finishWithAccount(account);
    }

    private void finishWithAccount(GoogleSignInAccount account) {
        Intent data = new Intent();
        if (account == null) {
            data.putExtra("isSuc", false);
        } else {
            data.putExtra("isSuc", true);
            data.putExtra("id", account.getId());
            data.putExtra("accessToken", account.getIdToken());
            data.putExtra("userEmail", account.getEmail());
            // Saved only on success, so a failed try leaves the previous auto-login values in
            // place.
            SharedPreferencesUtil.saveValue(this, "gg_id", account.getId());
            SharedPreferencesUtil.saveValue(this, "gg_token", account.getIdToken());
            SharedPreferencesUtil.saveValue(this, "gg_email", account.getEmail());
        }
        // RESULT_OK is set on failure too, so callers must test "isSuc", not the result code.
        setResult(RESULT_OK, data);
        finish();
    }
}
