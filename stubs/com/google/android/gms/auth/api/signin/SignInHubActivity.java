// Stand-in for Google sign-in's sign-in screen: signs in the device's first "com.google" account, remembers it
// and hands the result back; with no such account it fails with a status. Plain replacement, not Google's code.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.CommonStatusCodes;

public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        Intent result = new Intent();
        if (accounts.length == 0) {
            result.putExtra(GoogleSignInApi.EXTRA_STATUS, CommonStatusCodes.SIGN_IN_REQUIRED);
            setResult(RESULT_CANCELED, result);
        } else {
            GoogleSignIn.prefs(this).edit().putString(GoogleSignIn.KEY_EMAIL, accounts[0].name).commit();
            result.putExtra(GoogleSignInApi.EXTRA_EMAIL, accounts[0].name);
            result.putExtra(GoogleSignInApi.EXTRA_STATUS, CommonStatusCodes.SUCCESS);
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
