/*
 * Declares an empty public class with no fields or methods.
 */
package com.briroto.android.net;

public class NetworkStub {
}
