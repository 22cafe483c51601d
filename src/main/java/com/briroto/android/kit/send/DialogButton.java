package com.briroto.android.kit.send;

/**
 * This defines which dialog button to use.
 */
public enum DialogButton
{
    /**
     * This value maps to the first button view in the base dialog layout.
     */
    Button_1,
    Button_2
}
