/*
 * Builds an int hash as hash*37 + value from seed 17; the order of appends changes the result, and
 * overflow wraps.
 */
package com.briroto.android.net;

import com.briroto.android.core.GCommon;
import com.briroto.android.hal.Helpers;

class HashBuilder
    implements GCommon
{
    public HashBuilder() {
        multiplier = 37;
        hash = 17;
    }

    public void appendLong(long value) {
        // XORs the long with its sign-extended upper half; appending 1 to a fresh builder gives
        // 17*37+1 = 630.
        hash = hash * multiplier + (int)(value ^ (value >> 32));
    }

    public void appendFloat(float value) {
        hash = hash * multiplier + Helpers.floatToIntBits(value);
    }

    public void append(int value) {
        hash = hash * multiplier + value;
    }

    public int getHash() {
        return hash;
    }

    private int multiplier;
    private int hash;
}
