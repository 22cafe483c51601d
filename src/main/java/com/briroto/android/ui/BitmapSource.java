/*
 * GDrawable that also exposes its image as an Android BitmapDrawable.
 */
package com.briroto.android.ui;

import android.graphics.drawable.BitmapDrawable;

import com.briroto.android.core.GDrawable;

public interface BitmapSource extends GDrawable
{
    public BitmapDrawable getBitmapDrawable();
}
