package com.briroto.android.core;

/**
 * Shares every GConstants value; it adds none of its own.
 */
public class GDefaults extends GConstants {
    // Only inherits the constant values.
}
