package com.briroto.android.kit.send.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroto.android.api.ImageSource;
import com.briroto.android.api.Member;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.R;
import com.briroto.android.api.Session;
import com.briroto.android.controls.BusyImage;
import com.briroto.android.hal.Helpers;
import com.briroto.android.kit.send.SendController;
import com.briroto.android.kit.send.SendUtils;
import com.briroto.android.kit.send.events.AvatarProgressApi;
import com.briroto.android.kit.send.events.EventDescriber;
import com.briroto.android.net.AccountTicket;
import com.briroto.android.net.DiagLog;
import com.briroto.android.net.PersonEntry;
import com.briroto.android.ui.GLYImageView;

/**
 * View for showing avatar images
 */
public class Photo extends FrameLayout implements Notifier
{
  /**
   * Loads the bound avatar. The placeholder set below shows until a real image arrives or a
   * resource or drawable replaces it.
   */
  private GLYImageView image = null;

  private TextView label = null;
  private BusyImage busyImage = null;

  private int padding = 0;
  private int labelBackgroundRes = 0;
  private int labelTextColor = Color.WHITE;
  /**
   * Defaults are in pixels and are used only when the style or layout attributes give no value.
   * For example, 10.5dp at density 2.0 becomes 21px.
   */
  private float labelTextSize = SendController.getInstance(null).dpToPx(10.5f);
  private int labelTextStyle = Typeface.BOLD;
  private int shadowColor = Color.argb(128, 0, 0, 0);
  private float shadowRadius = 1.0f;
  private float shadowDx = 0.0f;
  private float shadowDy = 1.0f;

  /**
   * At most one binding is active at a time. Both setters call clear() first, which drops the old
   * binding before the new one is stored.
   */
  private PersonEntry contact = null;
  private Member invite = null;
  private boolean listening = false;

  /**
   * Constructor
   */
  public Photo(Context context)
  {
    this(context, null);
  }

  /**
   * Constructor
   */
  public Photo(Context context, AttributeSet attrs)
  {
    this(context, attrs, R.attr.brirotoPhotoStyle);
  }

  public Photo(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    // Attributes are read in this order: the layout attributes, then the defStyle theme attribute,
    // then the field defaults above. The TypedArray must be recycled before the constructor
    // returns.
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BrirotoPhoto, defStyle, 0);
    int src = a.getResourceId(R.styleable.BrirotoPhoto_android_src, 0);
    String text = a.getString(R.styleable.BrirotoPhoto_android_text);
    padding = a.getDimensionPixelSize(R.styleable.BrirotoPhoto_android_itemPadding, padding);
    labelBackgroundRes = a.getResourceId(R.styleable.BrirotoPhoto_android_panelBackground, labelBackgroundRes);
    labelTextColor = a.getColor(R.styleable.BrirotoPhoto_android_textColor, labelTextColor);
    labelTextSize = a.getDimension(R.styleable.BrirotoPhoto_android_textSize, labelTextSize);
    labelTextStyle = a.getInteger(R.styleable.BrirotoPhoto_android_textStyle, labelTextStyle);
    shadowColor = a.getColor(R.styleable.BrirotoPhoto_android_shadowColor, shadowColor);
    shadowRadius = a.getFloat(R.styleable.BrirotoPhoto_android_shadowRadius, shadowRadius);
    shadowDx = a.getFloat(R.styleable.BrirotoPhoto_android_shadowDx, shadowDx);
    shadowDy = a.getFloat(R.styleable.BrirotoPhoto_android_shadowDy, shadowDy);
    a.recycle();

    image = new GLYImageView(context);
    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
    if (0 != src)
    {
      image.setImageResource(src);
    }

    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    layoutParams.gravity = Gravity.FILL;
    // The same padding inset is used on all four sides. The label's bottom margin is also offset
    // by this padding.
    layoutParams.setMargins(padding, padding, padding, padding);
    image.setDefault(Helpers.cast(getResources().getDrawable(R.drawable.briroto_avatar_placeholder), BitmapDrawable.class));
    addView(image, layoutParams);

    // If the text is empty, no label view is created.
    setText(text);
  }

  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    // Releases the listener registration and the bitmap when the view leaves the window, so a
    // detached view is not held by the loader.
    clear();
  }

  /**
   * Return internal image loader
   */
  public GLYImageView getImage()
  {
    return image;
  }

  /**
   * Releases the current contact/invite binding.
   */
  public void releaseBinding()
  {
    // Calling this with nothing bound does nothing. The image request is cleared only when a
    // binding existed.
    if ((null != invite) || (null != contact))
    {
      if (null != invite)
      {
        // Only a registration made with the loader in setInvite is undone here.
        if (listening)
        {
          AvatarProgressApi imageLoader = SendController.getInstance(null).getImageLoader();
          if (null != imageLoader)
          {
            imageLoader.removeListener(this);
          }
          listening = false;
        }
        invite = null;
      }
      contact = null;
      image.setImageRequest(null);
    }
  }

  /**
   * Cleans up and invalidates the widget.
   */
  public void clear()
  {
    setBusy(false);
    releaseBinding();

    // Ensure whatever bitmap we're currently holding is released!
    image.setImageDrawable(null);
  }

  /**
   * Re-initializes the image to a specific resource id.
   */
  public void setImage(int resource)
  {
    // Reset the data set on the image so we don't leak any existing
    // bitmaps.
    setBusy(false);
    // This drops any loader listener, so later loader events cannot set the busy state over this
    // resource.
    releaseBinding();

    // Finally activate the resource.
    image.setImageResource(resource);
  }

  /**
   * Re-initializes the image to a local drawable.
   */
  public void setImage(Drawable drawable)
  {
    setBusy(false);
    releaseBinding();

    // Finally activate the drawable.
    image.setImageDrawable(drawable);
  }

  /**
   * Sets the contact/invite for the photo object. This method handles
   * unhooking from the previous contact/invite and setting the new one.
   */
  public void setContact(PersonEntry contact)
  {
    // Nothing to do if the contact is unchanged.
    if (contact != this.contact)
    {
      // Go ahead and free up our current bindings.
      clear();

      // Store the new contact.
      this.contact = contact;

      // If we have new invite data then we have to do a few other transactions.
      if (null != this.contact)
      {
        // Check for image data to fetch.
        if (this.contact.getOwner() != null)
        {
          // Assumes the owner of any contact ticket is an AccountTicket. A different owner type
          // fails the cast here.
          final AccountTicket owner = (AccountTicket) contact.getOwner();
          owner.setLoader(SendController.getInstance(null).getBriroto().getImageCache());
          owner.load();
          // The image cache is set and load() is called before the request is attached, so the
          // owner already has a cache when the image view asks it for data.
          image.setImageRequest(this.contact.getOwner());
        }
        else
        {
          // No image source, make sure we show a default
          image.setImageResource(R.drawable.briroto_avatar_placeholder);
        }
      }
    }
  }

  /**
   * Sets the contact/invite for the photo object. This method handles
   * unhooking from the previous contact/invite and setting the new one.
   */
  public void setInvite(Member invite)
  {
    // Nothing to do if the invite is unchanged.
    if (invite != this.invite)
    {
      // Go ahead and free up our current bindings.
      clear();

      // Store the new invite.
      this.invite = invite;

      // If we have new invite data then we have to do a few other transactions.
      if (null != this.invite)
      {
        // Check for image data to fetch.
        ImageSource source = this.invite.getAvatar();
        // A state of 2 is the only state that skips the placeholder. For any other state, or a
        // null source, the placeholder is shown while the request is attached.
        if ((null == source) || (2 != source.getState()))
        {
          image.setImageResource(R.drawable.briroto_avatar_placeholder);
        }
        image.setImageRequest(source);

        // For pending invites, listen on the loader.
        if (this.invite.isPending())
        {
          // Show busy while the loader is busy.
          AvatarProgressApi imageLoader = SendController.getInstance(null).getImageLoader();
          // The initial busy state is taken from the loader now. Later changes arrive through
          // onEvent.
          setBusy((null != imageLoader) && imageLoader.isBusy());
          if (null != imageLoader)
          {
            imageLoader.addListener(this);
            listening = true;
          }
        }
      }
    }
  }

  /**
   * Sets the visibility of the text field in the photo item.
   */
  public void setTextVisibility(int visibility)
  {
    if (null != label)
    {
      // Does nothing until setText has created the label with non-empty text.
      SendUtils.setViewVisibility(label, visibility);
    }
  }

  /**
   * Sets the text component of the photo item.
   */
  public void setText(int id)
  {
    setText(getResources().getString(id));
  }

  /**
   * Sets the text component of the photo item.
   */
  public void setText(String text)
  {
    // Ensure the content text is valid and acceptable. We make sure to
    // do this before allocating a view to use for showing the text (since
    // if it's null we don't even show a view).
    if (Helpers.isEmpty(text))
    {
      // If we have no text then ensure we hide any existing text
      // container that may be in use.
      if (null != label)
      {
        // The existing label is blanked and hidden rather than removed, so a later non-empty
        // setText can reuse it.
        SendUtils.setTextIfChanged(label, "");
        SendUtils.setViewVisibility(label, View.GONE);
      }
    }
    else
    {
      // Make sure we have a valid label!
      if (null == label)
      {
        // The label insets are in dp. For example, at density 2.0 this gives 4px vertical, 6px
        // right and 8px left padding.
        int vs = SendController.getInstance(null).dpToPx(2.0f);
        int hs = SendController.getInstance(null).dpToPx(3.0f);
        int pad = SendController.getInstance(null).dpToPx(4.0f);
        int fudgeSpace = SendController.getInstance(null).dpToPx(5.0f);

        label = new TextView(getContext());
        label.setPadding(pad, 0, hs, vs);
        label.setBackgroundResource(labelBackgroundRes);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
        SendController.getInstance(null).setTypeface(label, labelTextStyle);
        label.setTextColor(labelTextColor);
        label.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // Raises the label 5dp plus the image padding above the bottom edge, so it sits over the
        // image and not over the inset.
        layoutParams.setMargins(0, 0, 0, padding + fudgeSpace);
        addView(label, layoutParams);
      }
      else
      {
        SendUtils.setViewVisibility(label, View.VISIBLE);
      }

      // Check the existing text to see if it changed and update as necessary.
      SendUtils.setTextIfChanged(label, text);
    }
  }

  /**
   * Set whether or not the photo shows as busy in its current state.
   */
  public void setBusy(boolean busy)
  {
    // Sanity check the current status.
    if ((null == busyImage) && busy)
    {
      busyImage = new BusyImage(getContext());
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
      busyImage.setBusy();
      addView(busyImage, layoutParams);
    }
    else if (!busy && (null != busyImage))
    {
      // The animation is stopped before the view is removed, and the field is nulled so a later
      // setBusy(true) builds a new spinner.
      busyImage.clearAnimation();
      removeView(busyImage);
      busyImage = null;
      invalidate();
    }
  }

  @Override
  public void dispatchEvent(Session briroto, int eventType, int subType, Object object)
  {
    DiagLog.log(1, "Photo.eventsOccurred - " + EventDescriber.describe(briroto, eventType, subType, object));

    switch (eventType)
    {
      // Any event of this type re-reads the loader's busy flag instead of trusting the event
      // payload. Other event types are ignored.
      case 131075:
        AvatarProgressApi imageLoader = SendController.getInstance(null).getImageLoader();
        setBusy((null != imageLoader) && imageLoader.isBusy());
        break;
    }
  }
}
