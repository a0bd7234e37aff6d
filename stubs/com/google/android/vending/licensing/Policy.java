// Stand-in for Google Play licensing (not served by any registry): the reasons a licence check gives.
package com.google.android.vending.licensing;

/**
 * No LICENSED value exists in this stub, unlike the library.
 */
public interface Policy {

    /** The licence server could not be asked; the check may be tried again. */
    int RETRY = 1;

    /** The licence server said that this user holds no licence. */
    int NOT_LICENSED = 2;
}
