package com.briroto.android.command;

import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.BitmapDrawable2;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.serial.Hex;

/**
 * Static helpers that pack image data into value nodes and unpack it again.
 */
class ImageCodec {
    // Images are transferred as base64-encoded JPEG data.
    public static void putImage(String data, GValue value) {
        // These header fields are fixed whatever the data string holds, and putImage does not
        // check the data against them.
        value.put(Helpers.staticString("content-type"), Helpers.staticString("image/jpg"));
        value.put(Helpers.staticString("content-encoding"), Helpers.staticString("base64"));
        value.put(Helpers.staticString("data"), data);
    }

    public static void skipImage(GDrawable drawable, GValue value) {
    }

    /**
     * Returns null for a null drawable, an unloaded bitmap, or any exception, such as a drawable
     * that is not a BitmapDrawable2.
     */
    public static String encodeImage(GDrawable drawable) {
        if (null == drawable) {
            return null;
        }

        try {
            // If there was a failure at retrieving the bitmap, skip the image.
            BitmapDrawable2 bitmapDrawable = (BitmapDrawable2)drawable;
            if (!bitmapDrawable.isLoaded()) {
                return null;
            }

            // Convert the image data to a string.
            String net = Hex.encode(bitmapDrawable.getData(), bitmapDrawable.getLength(), 0);

            // Free the raw image data.
            bitmapDrawable.clearData();
            // The raw bytes have been cleared, so a second call on the same drawable would encode
            // whatever data is left.
            return net;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when the input is null, when decoding fails, or when setReady reports the
     * bitmap could not be populated.
     */
    public static GDrawable decodeImage(String data) {
        if (null == data) {
            return null;
        }

        try {
            // Unpack the image data.
            byte[] bytes = Hex.decode(data);
            BitmapDrawable2 bitmapDrawable = (BitmapDrawable2)GFactory.createDrawable(null);
            bitmapDrawable.setData(bytes, bytes.length, true);

            // Ensure the image is correctly populated.
            if (bitmapDrawable.setReady(true)) {
                return bitmapDrawable;
            }
        }
        catch (Exception e) {
        }

        return null;
     }
}
