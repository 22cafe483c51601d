package com.briroto.android.controls;

/**
 * Color sets for the {@link BrirotoProgressBar}.
 */
public enum ColorSet {
    /**
     * Orange fill and background bitmaps.
     */
    COLOR_ORANGE,

    /**
     * Blue fill and background bitmaps.
     */
    COLOR_BLUE
}
