/*
 * Exposes every Constants value under the Options name through inheritance, adding nothing.
 */
package com.briroto.android.api;

public class Options extends Constants
{
}
