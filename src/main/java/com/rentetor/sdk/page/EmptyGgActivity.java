package com.rentetor.sdk.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.rentetor.sdk.util.SharedPreferencesUtil;

/**
 * Runs Google sign-in without a view of its own, then finishes with RESULT_OK and an intent the
 * caller reads under its request code: extra "isSuc" (boolean) and, on success, "id",
 * "accessToken" (the account's id token) and "userEmail". A successful sign-in is also saved as
 * gg_id, gg_token and gg_email for the next auto login. Failure messages are left to the caller.
 */
public class EmptyGgActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignIn.getClient(this).signIn(new GoogleSignInClient.OnSignInListener() {
            @Override
            public void onSignIn(GoogleSignInAccount account) {
                finishWithAccount(account);
            }
        });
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
            SharedPreferencesUtil.saveValue(this, "gg_id", account.getId());
            SharedPreferencesUtil.saveValue(this, "gg_token", account.getIdToken());
            SharedPreferencesUtil.saveValue(this, "gg_email", account.getEmail());
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
