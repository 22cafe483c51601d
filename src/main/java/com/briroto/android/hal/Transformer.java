/*
 * Declares a single-method contract that maps one Object to another.
 */
package com.briroto.android.hal;

public interface Transformer
{
    Object transform(Object in);
}
