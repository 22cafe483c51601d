/*
 * Package-wide constants for flags, a mask, a limit and expiry values, plus two getters that pass
 * fixed key strings through GFactory.identity.
 */
package com.briroto.android.net;

import com.briroto.android.core.GFactory;

/* package */ class AppDefaults {
    public static final int FLAG_ONE = 1;
    public static final int FLAG_ZERO = 0;
    /**
     * Derived from the two flags: 1 + (1 << 4) = 1 + 16 = 17, so bits 0 and 4 are set.
     */
    public static final int MASK_DEFAULT = FLAG_ONE + (FLAG_ONE << 4);

    public static final boolean ENABLED = true;

    public static final long UNIT = 1L;

    public static final long LIMIT_HIGH = 281474976710656L;

    public static final long EXPIRE_NEVER = 281474976714753L;
    /**
     * Aliases EXPIRE_NEVER, so the default always follows that value.
     */
    public static final long EXPIRE_DEFAULT = EXPIRE_NEVER;

    public static String getLiteKey() {
        return GFactory.identity("lite");
    }

    public static String getIntroVersionKey() {
        return GFactory.identity("gl.introVer");
    }
}
