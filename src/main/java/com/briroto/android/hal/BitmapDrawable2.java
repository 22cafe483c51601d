package com.briroto.android.hal;

import com.briroto.android.core.GDrawable;

/**
 *  The interface for an android bitmap drawable.
 */
public interface BitmapDrawable2 extends GDrawable
{
    /**
     *  Sets the bounds of the bitmap.
     *
     * @param preserveAspectRatio Keep the aspect ratio?
     * @param width New width of bitmap
     * @param height New height of bitmap
     * @param rotation Rotation of the bitmap.
     */
    void setBounds(boolean preserveAspectRatio, int width, int height, int rotation);

    /**
     *  Set the size of the image.
     *
     * @param width Width of the image.
     * @param height Height of the image.
     */
    void setSize(int width, int height);

    /**
     *  Sets the data for this drawable, given the raw image data.
     *
     * @param data Raw byte array of image data.
     * @param length Length of data.
     * @param usePrevSize Use the previous image size.
     */
    void setData(byte[] data, int length, boolean usePrevSize);

    /**
     *  Clears the image data for this drawable.
     */
    void clearData();

    /**
     *  Gets the raw byte[] for the image.
     *
     * @return byte[] assigned to the drawable.
     */
    byte[] getData();

    /**
     *  Gets the length of the raw bytes.
     *
     * @return int Length of the data.
     */
    int getLength();

    /**
     *  Returns whether the image is loaded.
     *
     * @return boolean Is it loaded?
     */
    boolean isLoaded();

    /**
     *  Sets the image "ready" state.
     *
     * @param ready Ready state.
     */
    boolean setReady(boolean ready);

    /**
     *  Sets the rotation of the drawable.
     *
     * @param rotation Rotation to use.
     */
    void setRotation(int rotation);
}
