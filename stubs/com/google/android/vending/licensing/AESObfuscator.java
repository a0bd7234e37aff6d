// Stand-in for Google Play licensing (not served by any registry): holds what the caller keys stored
// licence data on. Nothing is stored here, since no licence is ever granted.
package com.google.android.vending.licensing;

public class AESObfuscator {

    private final byte[] salt;
    private final String applicationId;
    private final String deviceId;

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        this.salt = salt;
        this.applicationId = applicationId;
        this.deviceId = deviceId;
    }
}
