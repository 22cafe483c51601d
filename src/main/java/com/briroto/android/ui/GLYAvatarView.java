/*
 * ImageView for avatars that skips the release step. Switching requests or detaching therefore
 * only removes the listener and leaves the old request alone.
 */
package com.briroto.android.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.briroto.android.api.ImageSource;

public class GLYAvatarView extends GLYImageView 
{
    public GLYAvatarView(Context context) {
        super(context);
    }

    public GLYAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GLYAvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void releaseRequest(ImageSource request)
    {
        // Avatar requests are not released.
    }

}
