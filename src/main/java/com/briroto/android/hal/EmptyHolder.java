/*
 * A public class with no members; it carries no state or behaviour of its own.
 */
package com.briroto.android.hal;

public class EmptyHolder
{
}
