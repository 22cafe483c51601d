/*
 * Two-value enum naming a normal and an active display state.
 */
package com.briroto.android.controls;

/**
 * Display states.
 */
public enum DisplayMode {
    NORMAL,
    
    ACTIVE
}
