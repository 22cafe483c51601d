/*
 * Shows the image of an ImageSource and follows it as a listener. setImageRequest swaps requests,
 * draws whatever is available for the request's state and starts a load when the state is 0.
 * dispatchEvent redraws on type 7 events. The default and failed drawables fill in when no bitmap
 * is available, and detaching from the window drops the listener and releases the request.
 */
package com.briroto.android.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.briroto.android.api.ImageSource;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.Session;

//! ImageView that shows the image of an ImageSource.
public class GLYImageView extends ImageView implements Notifier
{
    public GLYImageView(Context context) {
        super(context);
    }

    public GLYImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GLYImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Null is ignored, so an unset default or failed drawable leaves the previous image on screen.
     */
    public void setRawImage(BitmapDrawable bitmap)
    {
        if (null != bitmap) {
            setImageDrawable(bitmap);
        }
    }

    protected void showFailedImage()
    {
        setRawImage(failedDrawable);
    }

    protected void showLoadingPlaceholder()
    {
    }

    protected void showCurrentImage()
    {
        if (null == imageRequest) {
            setRawImage(defaultDrawable);
            return;
        }

        // The request's drawable must be a BitmapSource; any other GDrawable fails the cast.
        BitmapSource source = (BitmapSource) imageRequest.getDrawable();
        if (null == source) {
            if (null == getDrawable()) {  // don't override a perfectly good image
                setRawImage(defaultDrawable);
            }
            return;
        }
        BitmapDrawable bitmap = source.getBitmapDrawable();
        if (null == bitmap) {
            if (null == getDrawable()) {  // don't override a perfectly good image
                setRawImage(defaultDrawable);
            }
            return;
        }

        setImageDrawable(bitmap);
    }

    protected void releaseRequest(ImageSource request)
    {
        request.isLoaded();
    }

    /**
     * Passing the current request again does nothing. Otherwise the old request is unregistered
     * and released before the new one is registered, so events for a replaced request no longer
     * reach this view.
     */
    public void setImageRequest(ImageSource request)
    {
        if (request == imageRequest)
            return;

        if (null != imageRequest) {
            imageRequest.removeListener(this);
            releaseRequest(imageRequest);
        }
        if (null == request) {
            setRawImage(defaultDrawable);
            imageRequest = null;
            return;
        }
        imageRequest = request;
        imageRequest.addListener(this);

        int state = imageRequest.getState();
        // State 3 shows the failed image. State 0 shows what exists and then starts a load, state
        // 1 adds the loading placeholder, and any other state just shows the current image.
        if (3 == state) {
            showFailedImage();
        }
        else if (1 == state) {
            showCurrentImage();
            showLoadingPlaceholder();
        }
        else if (0 == state) {
            showCurrentImage();
            imageRequest.load();
        }
        else {
            showCurrentImage();
        }
    }

    public ImageSource getImageRequest()
    {
        return imageRequest;
    }

    public void setDefault(BitmapDrawable drawable)
    {
        // Compares by identity, so only a view still showing the old default switches to the new
        // one.
        boolean replace = getDrawable() == defaultDrawable;
        defaultDrawable = drawable;
        if (replace) {
            setImageDrawable(defaultDrawable);
        }
    }

    public void setFailed(BitmapDrawable drawable)
    {
        boolean replace = getDrawable() == failedDrawable;
        failedDrawable = drawable;
        if (replace) {
            setImageDrawable(failedDrawable);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Releases here too, so a detached view holds no listener on the request.
        if (null != imageRequest) {
            imageRequest.removeListener(this);
            releaseRequest(imageRequest);
            imageRequest = null;
        }
    }

    @Override
    //! Listens for requested images completing and showing the updated information.
    public void dispatchEvent(Session session, int type, int code, Object message)
    {
        // Only type 7 events with bit 1 set in code are handled; all other events are ignored.
        if (7 == type) {
            if (0 != (1 & code)) {

                // No current request: fall back to the default image.
                if (imageRequest == null) {
                    showCurrentImage();
                    return;
                }

                int state = imageRequest.getState();
                if (3 == state) {
                    showFailedImage();
                }
                else if (1 == state) {
                    showLoadingPlaceholder();
                }
                else if (0 == state) {
                    // If load returns false, whatever bitmap exists is shown instead of waiting.
                    if (!imageRequest.load())
                        showCurrentImage();
                }
                else {
                    showCurrentImage();
                }
            }
        }
    }

    private BitmapDrawable defaultDrawable;
    private BitmapDrawable failedDrawable;
    private ImageSource imageRequest; 
}
