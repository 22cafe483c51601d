/*
 * Empty public class with no fields or methods; it holds nothing.
 */
package com.briroto.android.controls;

public class Marker {
        
}
