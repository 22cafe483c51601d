/*
 * Deserializes objects from a stream, looking up each class named in the stream through a class
 * loader supplied by the caller instead of the default one.
 */
package com.briroto.android.hal.serial;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Object stream that resolves deserialized classes through a given class loader.
 */
final class ClassLoaderObjectInputStream extends ObjectInputStream
{
    final ClassLoader classLoader;

    ClassLoaderObjectInputStream(InputStream in, ClassLoader classLoader) throws IOException
    {
        super(in);
        this.classLoader = classLoader;
    }

    @Override public Class<?> resolveClass(final ObjectStreamClass desc) throws IOException, ClassNotFoundException
    {
        // Passing false loads the class without running its static initializers; a null loader
        // makes Class.forName use the bootstrap loader.
        final Class<?> cls = Class.forName(desc.getName(), false, this.classLoader);
        if(cls == null) {
            return super.resolveClass(desc);
        }
        return cls;
    }
}
