/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.briroto.android.net;

class BrirotoLiteImpl$1
{
}
