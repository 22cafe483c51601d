/*
 * Resolves URIs of the person scheme to avatar images. The first path segment is read as a person
 * id and passed to the image loader. A missing id gives null, and so does any exception, which is
 * logged first.
 */
package com.briroto.android.net;

import com.briroto.android.core.GCommon;
import com.briroto.android.hal.ImageLoader;

class PersonLoader extends SchemeHandler {

    // Constructor
    public PersonLoader(ImageLoader imageLoader) {
        _imageLoader = imageLoader;
        setScheme(Person.scheme());
    }

    // SchemeHandler overrides
    public GCommon resolve(ParsedUri uri) {
        try {
            // Sanity-check URI
            long personId = Person.extractId(uri);
            if (Person.NO_ID == personId) {
                return null;
            }

            // Return avatar for this person
            return _imageLoader.getImage(personId);
        } catch (Exception ex) {
            DiagLog.logThrowable(ex, false);
        }
        return null;
    }

    // Heap data
    private ImageLoader _imageLoader;
}
