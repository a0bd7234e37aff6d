// Stand-in for Google Play licensing (not served by any registry). There is no licence server here:
// every check is refused through dontAllow(Policy.RETRY), as when the server cannot be reached.
// No key is checked or made, and nothing lets a check pass.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

    public LicenseChecker(Context context, Policy policy, String publicKey) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        // Answers at once, on the caller's thread, unlike the library.
        callback.dontAllow(Policy.RETRY);
    }

    /** Nothing to release: no connection to a licence server is ever opened. */
    public void onDestroy() {
    }
}
