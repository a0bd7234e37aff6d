// Stand-in for Google sign-in: reads the result that SignInHubActivity hands back. Plain replacement, not Google's code.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Reads the account and status that SignInHubActivity returns; a null Intent counts as canceled.
 */
public class GoogleSignInApi {
    static final String EXTRA_EMAIL = "googleSignInEmail";
    static final String EXTRA_STATUS = "googleSignInStatus";

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return new GoogleSignInResult(null, new Status(CommonStatusCodes.CANCELED));
        }
        String email = data.getStringExtra(EXTRA_EMAIL);
        int code = data.getIntExtra(EXTRA_STATUS, CommonStatusCodes.CANCELED);
        return new GoogleSignInResult(email == null ? null : new GoogleSignInAccount(email), new Status(code));
    }
}
