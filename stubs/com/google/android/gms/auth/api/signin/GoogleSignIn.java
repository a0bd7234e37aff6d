// Stand-in for Google sign-in: the signed-in account is remembered in the app's preferences. Plain replacement,
// not Google's code.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public final class GoogleSignIn {
    static final String PREFS = "google.sign.in";
    static final String KEY_EMAIL = "email";

    private GoogleSignIn() {
    }

    /**
     * The options are ignored here; Google's getClient applies them to the sign-in request.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    /** The remembered account, or null when nobody is signed in. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String email = prefs(context).getString(KEY_EMAIL, null);
        return email == null ? null : new GoogleSignInAccount(email);
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
