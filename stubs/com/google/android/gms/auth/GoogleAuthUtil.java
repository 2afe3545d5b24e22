/*
 * Stand-in for Google Play services' token issuer. A token is "email:signature", signed with a
 * key of this stand-in for accounts that signed in through the sign-in stand-in; any other
 * account gets an unsigned token, which the REST stand-in answers with 401 (accountOf).
 */
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.auth.api.Auth;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class GoogleAuthUtil {

    private static final byte[] KEY = "freezermanager-stand-in-token-key".getBytes(StandardCharsets.UTF_8);

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String email, String scope) throws IOException, GoogleAuthException {
        if (email == null) {
            throw new GoogleAuthException("No account");
        }
        return email + ":" + (Auth.GoogleSignInApi.isSignedIn(email) ? sign(email) : "");
    }

    /** The account a token was given for, or null when this stand-in did not sign it. */
    public static String accountOf(String token) {
        int colon = token == null ? -1 : token.lastIndexOf(':');
        if (colon < 0) {
            return null;
        }
        String email = token.substring(0, colon);
        return sign(email).equals(token.substring(colon + 1)) ? email : null;
    }

    private static String sign(String email) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(mac.doFinal(email.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
