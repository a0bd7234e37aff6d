// Stand-in for Google Play licensing (not served by any registry): takes what the caller keys stored
// licence data on. Nothing is stored here, since no licence is ever granted.
package com.google.android.vending.licensing;

public class AESObfuscator {

    /**
     * Ignores its arguments in this stub, unlike the library.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
