package com.briroto.android.hal;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore.Images;

import com.briroto.android.core.GDrawable;
import com.briroto.android.net.DiagLog;
import com.briroto.android.ui.BitmapSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * Helper class for loading bitmap drawables.
 */
class ImageHolder implements BitmapDrawable2, BitmapSource
{
    /**
     * Creates a new instance of the ImageHolder class.
     */
    public ImageHolder(BitmapDrawable drawable)
    {
        // Initialize the object
        m_drawable = drawable;
    }

    /**
     * Loads the image from a path or content uri, sampled down at load time, and keeps the
     * rotation for later encoding.
     */
    public ImageHolder(String path, int orientation)
    {
        // Initialize the object
        m_rotation = orientation;
        m_drawable = loadDrawable(path, true);
    }

    /**
     * Returns null instead of a holder when the image could not be decoded, so callers never get
     * an empty holder.
     */
    public static GDrawable load(String path, int orientation)
    {
        // Create the drawable holder object to load the image
        ImageHolder holder = new ImageHolder(path, orientation);

        // See if we could successfully load the image
        return (null == holder.getBitmapDrawable()) ? null : holder;
    }

    @Override
    public BitmapDrawable getBitmapDrawable()
    {
        // Return the drawable
        return m_drawable;
    }

    @Override
    public void setBounds(boolean resize, int max_scale_mode, int width, int height)
    {
        // Store general properties
        m_resize = resize;
        m_scaleMode = max_scale_mode;
        m_width = width;
        m_height = height;
    }

    /**
     * Set expected output data size.
     *
     * @param format Requested data format (jpg or PNG).
     * @param quality Compression quality for JPG encoding (otherwise ignored).
     */
    @Override
    public void setSize(int format, int quality)
    {
        // Store properties
        m_maxWidth = format;
        m_quality = quality;
    }

    @Override
    public void setRotation(int rotation)
    {
        // Store rotation info
        m_rotation = rotation;
    }

    @Override
    public void setData(byte[] data, int length, boolean is_png)
    {
        // Store blob data
        m_data = data;
    }

    @Override
    public void clearData()
    {
        // Discard temporary data stored in a buffer
        m_data = null;
    }

    @Override
    public byte[] getData()
    {
        // Return raw blob data
        return m_data;
    }

    @Override
    public int getLength()
    {
        // Return data length
        return (null == m_data) ? 0 : m_data.length;
    }

    /**
     * Encodes the drawable into m_data using the stored bounds, format, rotation and quality, and
     * returns false if encoding throws.
     */
    @Override
    public boolean isLoaded()
    {
        // Sanity check
        if (null == m_drawable)
            return false;

        // Convert the image
        boolean is_converted = false;
        // Old data is dropped first, so a failed encode never leaves stale bytes behind.
        clearData();
        try
        {
            // Check if we should resize image
            if (m_resize)
            {
                // Scale and compress image
                m_data = scaleAndEncode(m_drawable, m_width, m_height, m_scaleMode, m_rotation, m_maxWidth, m_quality);
            }
            else
            {
                // Compress image as is
                m_data = compressBitmap(m_drawable.getBitmap(), m_maxWidth, m_rotation, m_quality);
            }
            // This is set even when encoding returned null, for example an unknown format, so a
            // true result can still leave getData() null.
            is_converted = true;
        }
        catch (Throwable ex)
        {
            // Log the exception
            DiagLog.logThrowable(ex, false);
        }

        // Return result
        return is_converted;
    }

    /**
     * Decodes m_data back into the drawable, which replaces the drawable that was there before.
     */
    @Override
    public boolean setReady(boolean clear_buffer)
    {
        // Sanity check
        if (null == m_data)
            return false;

        // Store image
        m_drawable = decodeBytes(m_data, m_resize);

        // Check if we should offload the data
        if (clear_buffer)
        {
            // Clean the memory
            clearData();
        }

        // Return result
        return (null != m_drawable);
    }

    private BitmapDrawable loadDrawable(String path, boolean needed_size)
    {
        // Sanity check
        if (Helpers.isEmpty(path))
            return null;

        // Determine where to get the image
        return (path.contains("://")) ? loadFromUri(path, needed_size) : loadFromPath(path, needed_size);
    }

    /**
     * Prefers the file path and orientation that the media store reports; otherwise decodes the
     * uri stream twice, first for bounds and then for pixels.
     */
    private BitmapDrawable loadFromUri(String path, boolean needed_size)
    {
        try
        {
            // Parse the uri
            Uri uri = Uri.parse(path);
            if (null == uri)
                return null;

            // Get context
            Context resolver = PermissionChecker.getContext(null);
            if (null == resolver)
                return null;

            // Check if we can convert it to a filesystem path
            String file_path = null;
            int orientation = 0;
            Cursor cursor = null;
            try
            {
                // Query file using content resolver
                cursor = Images.Media.query(resolver.getContentResolver(), uri, null);
                if ((null != cursor) && cursor.moveToFirst())
                {
                    // Look for image path
                    int index = cursor.getColumnIndex(Images.Media.DATA);
                    if (index >= 0)
                    {
                        // Use path for the file
                        String tmp_path = cursor.getString(index);
                        // The path is used only if the file is readable, otherwise decoding falls
                        // back to the uri stream.
                        if (!Helpers.isEmpty(tmp_path) && (new File(tmp_path)).canRead())
                            file_path = tmp_path;
                    }

                    // Look for orientation
                    index = cursor.getColumnIndex(Images.Media.ORIENTATION);
                    if (index >= 0)
                        orientation = cursor.getInt(index);
                }
            }
            catch (Throwable ex)
            {
                // Just log the exception
                DiagLog.logThrowable(ex, false);
            }
            finally
            {
                // Close the cursor
                if (null != cursor)
                {
                    cursor.close();
                    cursor = null;
                }
            }

            // Check if we found the path
            if (!Helpers.isEmpty(file_path))
            {
                // Store orientation
                m_rotation = orientation;

                // Return image from it
                return loadFromPath(file_path, true);
            }

            // Create decoding options
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            // Decode the image
            InputStream stream = resolver.getContentResolver().openInputStream(uri);
            // This pass reads only the dimensions, so the stream has to be opened again to decode
            // the pixels.
            BitmapFactory.decodeStream(stream, null, options);
            stream.close();

            // Compute sampling size
            computeSampleSize(options);

            // Load the bitmap itself
            stream = resolver.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
            stream.close();

            // Create the drawable
            return new BitmapDrawable(Resources.getSystem(), bitmap);
        }
        catch (Throwable ex)
        {
            // Log the exception
            DiagLog.logThrowable(ex, false);

            // No drawable for you
            return null;
        }
    }

    /**
     * When needed_size is set, the image is decoded twice: first for its bounds, then sampled.
     */
    private static BitmapDrawable loadFromPath(String path, boolean needed_size)
    {
        try
        {
            // Create decoding options
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (needed_size)
            {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);

                // Compute sampling size
                computeSampleSize(options);
            }

            // Create the bitmap
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);

            // Create the drawable
            return BitmapDrawableFactory.create(Resources.getSystem(), bitmap);
        }
        catch (Throwable ex)
        {
            // Log the exception
            DiagLog.logThrowable(ex, false);

            // No drawable for you
            return null;
        }
    }

    private static BitmapDrawable decodeBytes(byte[] data, boolean needed_size)
    {
        try
        {
            // Create decoding options
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (needed_size)
            {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);

                // Compute sampling size
                computeSampleSize(options);
            }

            // Create the bitmap
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

            // Create the drawable
            return BitmapDrawableFactory.create(Resources.getSystem(), bitmap);
        }
        catch (Throwable ex)
        {
            // Log the exception
            DiagLog.logThrowable(ex, false);

            // No drawable for you
            return null;
        }
    }

    /**
     * Picks the highest power of two in floor(min edge / 320) as inSampleSize, for example
     * 1000x2000 gives a=3 and factor 2, and 639 gives a=1 and factor 1.
     */
    private static void computeSampleSize(BitmapFactory.Options options)
    {
        // Desired edge for min length
        double edge = 320;

        // This number will hold scale factor
        int factor = 1;

        // Go down by factor of 2 and check which one is the largest power of 2
        // that gives larger image size than the constraint
        int a = (int)Math.floor(Math.min(options.outWidth, options.outHeight) / edge);
        // Scans from bit 30 down to bit 1; bit 0 is never tested, so a=1 keeps factor 1.
        int b = 1 << 30;

        while (b > 1)
        {
            if (a == 0)
            {
                break;
            }

            if ((a & b) != 0)
            {
                factor = b;
                break;
            }

            b = b >>> 1;
        }

        // Save factor
        options.inJustDecodeBounds = false;
        options.inSampleSize = factor;
        options.outWidth = 0;
        options.outHeight = 0;

        // Try to set inPurgeable too
        try
        {
            // Set the field via reflection
            Field field = BitmapFactory.Options.class.getField("inPurgeable");
            field.set(options, true);
        }
        catch (Throwable ex)
        {
            // inPurgeable is not available
        }
    }

    private static byte[] scaleAndEncode(BitmapDrawable source, int desired_width, int desired_height, int scale_mode, int orientation, int format, int quality)
    {
        // Scale the image
        Bitmap bitmap = scaleDrawable(source, desired_width, desired_height, scale_mode);

        // Compress it
        return compressBitmap(bitmap, format, orientation, quality);
    }

    /**
     * Modes: 0 keeps the desired size, 1 shrinks to fit, 2 fits, 3 grows to cover, 4 covers.
     * Non-positive targets return null.
     */
    private static Bitmap scaleDrawable(BitmapDrawable source, int desired_width, int desired_height, int scale_mode)
    {
        // Sanity check
        if ((null == source) || (desired_width <= 0) || (desired_height <= 0))
            return null;

        // Figure out how large we actually need the icon
        int actual_width = source.getIntrinsicWidth();
        int actual_height = source.getIntrinsicHeight();
        // With mode 0 or an exact size match, the desired size is used as given.
        if ((0 != scale_mode) && ((actual_width != desired_width) || (actual_height != desired_height)))
        {
            // Check which type of bounds calculation we need to use
            if ((1 == scale_mode) && ((actual_width <= desired_width) && (actual_height <= desired_height)))
            {
                // Shrink only, and icon is already small enough
                desired_width = actual_width;
                desired_height = actual_height;
            }
            else if ((3 == scale_mode) && ((actual_width <= desired_width) || (actual_height <= desired_height)))
            {
                // Icon is not larger than desired in at least one dimension, keep its size
                desired_width = actual_width;
                desired_height = actual_height;
            }
            else if ((2 == scale_mode) || (1 == scale_mode))
            {
                // Compute dimensions of the box with proportions identical to actual image
                // that can fit best inside desired dimensions
                double width_ratio = (double)desired_width / (double)actual_width;
                double height_ratio = (double)desired_height / (double)actual_height;
                if (width_ratio <= height_ratio)
                    desired_height = (int)(((double)actual_height * width_ratio));
                else
                    desired_width = (int)(((double)actual_width * height_ratio));
            }
            else if ((4 == scale_mode) || (3 == scale_mode))
            {
                // Compute dimensions of the box with proportions identical to actual image
                // that completely covers desired dimensions
                double width_ratio = (double)desired_width / (double)actual_width;
                double height_ratio = (double)desired_height / (double)actual_height;
                if (width_ratio >= height_ratio)
                    desired_height = (int)(((double)actual_height * width_ratio));
                else
                    desired_width = (int)(((double)actual_width * height_ratio));
            }
            else
            {
                // Unsupported mode
                return null;
            }
        }

        // Convert to a bitmap, resizing if necessary
        Bitmap bitmap = null;
        // The bitmap is rescaled only when the size changed; otherwise the source bitmap itself is
        // returned.
        if ((actual_width != desired_width) || (actual_height != desired_height))
        {
            // Scale the bitmap
            bitmap = Bitmap.createScaledBitmap(source.getBitmap(), desired_width, desired_height, true);
        }
        else
        {
            // Fill bitmap array with actual pixel data
            bitmap = source.getBitmap();
        }

        // Return the bitmap
        return bitmap;
    }

    /**
     * Rotates by the given number of degrees about the origin; 0 returns the same bitmap.
     */
    private static Bitmap rotateBitmap(Bitmap source, int orientation)
    {
        // Check if we have anything to do
        if (0 == orientation)
            return source;

        // Configure the matrix
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);

        // Rotate the image
        int width = source.getWidth();
        int height = source.getHeight();
        return Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
    }

    /**
     * Returns null for a null source or an unknown format, and also when compression throws.
     */
    private static byte[] compressBitmap(Bitmap source, int format, int orientation, int quality)
    {
        // Sanity check
        if (null == source)
            return null;

        // Rotate bitmap
        Bitmap bitmap = rotateBitmap(source, orientation);

        // Figure out compression format
        CompressFormat comp_format = null;
        switch (format)
        {
            case 0:
            {
                comp_format = CompressFormat.JPEG;
                break;
            }

            case 1:
            {
                comp_format = CompressFormat.PNG;
                break;
            }

            default:
            {
                return null;
            }
        }

        // Compress the image
        byte[] data = null;
        try
        {
            // Compress the bitmap
            ByteArrayOutputStream byte_stream = new ByteArrayOutputStream();
            bitmap.compress(comp_format, quality, byte_stream);
            data = byte_stream.toByteArray();
            byte_stream.close();
        }
        catch (Throwable ex)
        {
            DiagLog.logThrowable(ex, false);
        }

        // Return result
        return data;
    }

    private boolean m_resize;
    private int m_scaleMode;
    private int m_width;
    private int m_height;
    private int m_maxWidth;
    private byte[] m_data;
    private int m_quality = 100;
    private int m_rotation;
    private BitmapDrawable m_drawable;
}
