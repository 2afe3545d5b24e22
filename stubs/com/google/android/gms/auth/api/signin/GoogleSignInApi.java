/*
 * Stand-in for Google sign-in: the result intent of the sign-in request carries the chosen
 * account under AccountManager.KEY_ACCOUNT_NAME; no account means a failed sign-in. Accounts
 * signed in here are the ones GoogleAuthUtil gives valid tokens for.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class GoogleSignInApi {

    /** Action of the account chooser that the sign-in intent asks for. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private static final Set<String> SIGNED_IN = ConcurrentHashMap.newKeySet();

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email != null) {
            SIGNED_IN.add(email);
        }
        return new GoogleSignInResult(email == null ? null : new GoogleSignInAccount(email));
    }

    /** Whether the account has signed in through this stand-in. */
    public boolean isSignedIn(String email) {
        return SIGNED_IN.contains(email);
    }
}
