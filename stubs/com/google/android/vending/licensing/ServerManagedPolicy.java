// Stand-in for Google Play licensing (not served by any registry): the policy that the licence check
// is made under. It keeps no licence: this stand-in's server never grants one.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
