/*
 * Lets the user pick an avatar image by taking a photo or by choosing one from the gallery, and
 * shows only the buttons for which some activity can handle the matching intent. A click launches
 * that intent from the hosting activity with request code 556 or 557, so the result arrives
 * outside this dialog. The static onCameraResult and onGalleryResult then turn the returned intent
 * into a drawable and hand it to the shared image loader. While the dialog is open it listens to
 * that loader, disables both buttons while the loader reports busy, and rechecks them on event
 * type 131075.
 */
package com.briroto.android.kit.send;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.briroto.android.api.Member;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.R;
import com.briroto.android.api.Session;
import com.briroto.android.core.GDrawable;
import com.briroto.android.hal.BitmapDrawableFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.kit.send.controls.Photo;
import com.briroto.android.kit.send.events.EventDescriber;
import com.briroto.android.net.DiagLog;

import java.io.File;

public class AvatarPickerDialog extends BaseDialog implements Notifier
{
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The layout must be inflated before any findContentView call below, because both buttons
        // and the photo view come from it.
        inflateContent(R.layout.briroto_dialog_avatar_picker);
        setDialogTitle(R.string.briroto_avatar_picker_title);

        // Set up focus on the camera button and get buttons
        findContentView(R.id.briroto_button_camera).requestFocus();
        Button camera = (Button) findContentView(R.id.briroto_button_camera);
        Button gallery = (Button) findContentView(R.id.briroto_button_gallery);
        // Sets the starting enabled state, so the buttons are already disabled if an image load is
        // still in progress when the dialog opens.
        updateButtons();

        // Catch image loads
        getG().getImageLoader().addListener(this);

        // Get current user
        Member user = getG().getUser();
        // With no current user, the photo view is left as the layout defines it.
        if (null != user)
        {
            Photo photo = (Photo) (Object) findContentView(R.id.briroto_photo);
            photo.setInvite(user);
        }

        // Visibility is decided by asking whether any activity can handle the same intent the
        // click would send, so a visible button has a handler for its intent.
        if (!hasCamera())
        {
            // Hide camera button
            SendUtils.setViewVisibility(camera, View.GONE);
        }

        if (!hasGallery())
        {
            // Hide gallery button
            SendUtils.setViewVisibility(gallery, View.GONE);
        }

        camera.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onCameraClick();
            }
        });
        gallery.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onGalleryClick();
            }
        });
    }

    @Override
    public void clearListeners(boolean confirmed)
    {
        // Removes the loader listener before the base class clears its own listeners.
        getG().getImageLoader().removeListener(this);
        super.clearListeners(confirmed);
    }

    /**
     * Both buttons share one state, taken from the loader's busy flag, so a second pick cannot
     * start while a load is running.
     */
    private void updateButtons()
    {
        // Enable / disable buttons based on if image picker or camera is busy
        boolean enabled = !getG().getImageLoader().isBusy();
        ((Button) findContentView(R.id.briroto_button_camera)).setEnabled(enabled);
        ((Button) findContentView(R.id.briroto_button_gallery)).setEnabled(enabled);
    }

    /**
     * Each call builds a new intent, so hasCamera and onCameraClick test and send the same action.
     */
    private static Intent cameraIntent()
    {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    private static Intent galleryIntent()
    {
        Intent gallery = new Intent(Intent.ACTION_PICK);
        // Limits the pick to image items in the external media store.
        gallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");
        return gallery;
    }

    private boolean hasCamera()
    {
        return getG().canHandleIntent(cameraIntent());
    }

    private boolean hasGallery()
    {
        return getG().canHandleIntent(galleryIntent());
    }

    final void onCameraClick()
    {
        // The intent is started from the activity rather than the dialog, so the result is
        // delivered to the activity under request code 556. If no activity can take the intent,
        // the exception is logged and the click does nothing.
        try
        {
            // Pass off to the build-in camera app
            getActivity().startActivityForResult(cameraIntent(), 556);
        }
        catch (Exception ex)
        {
            DiagLog.logThrowable(ex, false);
        }
    }

    final void onGalleryClick()
    {
        try
        {
            // Pass off to the build-in image selector
            getActivity().startActivityForResult(galleryIntent(), 557);
        }
        catch (Exception ex)
        {
            DiagLog.logThrowable(ex, false);
        }
    }

    /**
     * With no output location set, the capture intent returns only a small bitmap under the "data"
     * extra, and that bitmap is read here. A null intent, missing extras or a missing bitmap
     * leaves the loader untouched.
     */
    static void onCameraResult(Intent data)
    {
        // Check if we got a result
        if (null != data)
        {
            try
            {
                Bundle extras = data.getExtras();
                if (null != extras)
                {
                    // Check if we got an image
                    Bitmap bitmap = (Bitmap) extras.get("data");
                    if (null != bitmap)
                    {
                        // Load image through new drawable
                        GDrawable image = HalFactory.createDrawable(BitmapDrawableFactory.create(Resources.getSystem(), bitmap));
                        // The loader state is set before the image is handed over. The gallery
                        // path passes 3 where this one passes 2.
                        SendController.getInstance(null).getImageLoader().setState(4, 2);
                        SendController.getInstance(null).getImageLoader().setImage(image, 2);
                    }
                }
            }
            catch (Exception ex)
            {
                DiagLog.logThrowable(ex, false);
            }
        }
    }

    /**
     * Prefers opening the picked file by its path, so that its stored orientation can be applied.
     * When no readable path is found, it falls back to decoding a bitmap through the content
     * resolver. Any exception, including one from the fallback decode, is logged, and then no
     * image reaches the loader.
     */
    static void onGalleryResult(Intent data)
    {
        // Check if we got a result
        if (null != data)
        {
            try
            {
                Uri resultUri = data.getData();
                if (null != resultUri)
                {
                    Cursor cursor = null;
                    String filePath = null;
                    int orientation = 0;
                    try
                    {
                        // Query gallery for more details
                        String[] columns = null;
                        // A null projection asks for all columns, so both the path column and the
                        // orientation column are present when the provider has them.
                        cursor = MediaStore.Images.Media.query(SendController.getInstance(null).getContext().getContentResolver(), resultUri, columns);
                        if (null != cursor && cursor.moveToFirst())
                        {
                            // Check if the file is accessible
                            int data_column = cursor.getColumnIndex("_data");
                            // getColumnIndex returns -1 when the column is absent. That leaves
                            // filePath null and forces the bitmap fallback.
                            if (data_column >= 0)
                            {
                                // Check if the file actually exists
                                String path = cursor.getString(data_column);
                                // A path this process cannot read is ignored, for example an
                                // existing file without read permission, which again forces the
                                // fallback.
                                if (!Helpers.isEmpty(path) && (new File(path)).canRead())
                                {
                                    // Yep, open it directly
                                    filePath = path;
                                }
                            }

                            // Also pull out orientation
                            int orientation_column = cursor.getColumnIndex("orientation");
                            if (orientation_column >= 0)
                            {
                                // Pull orientation and save it
                                orientation = cursor.getInt(orientation_column);
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        DiagLog.logThrowable(ex, false);
                    }
                    finally
                    {
                        // Closing the cursor in finally releases it even when reading a column
                        // throws.
                        if (null != cursor)
                        {
                            cursor.close();
                            cursor = null;
                        }
                    }

                    // Create image from gallery either by opening the file directly if possible, or by
                    // loading a bitmap and creating a bitmap drawable
                    GDrawable image = null;
                    // Orientation is used only on this branch; the decoded-bitmap branch passes no
                    // orientation along.
                    if (!Helpers.isEmpty(filePath))
                    {
                        // Load image from file
                        image = HalFactory.createDrawable(filePath, orientation);
                    }
                    else
                    {
                        // Get bitmap
                        ContentResolver cr = SendController.getInstance(null).getContext().getContentResolver();
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(cr, resultUri);

                        // Create and load image through new drawable
                        image = HalFactory.createDrawable(BitmapDrawableFactory.create(Resources.getSystem(), bitmap));
                    }
                    SendController.getInstance(null).getImageLoader().setState(4, 3);
                    SendController.getInstance(null).getImageLoader().setImage(image, 3);
                }
            }
            catch (Exception ex)
            {
                DiagLog.logThrowable(ex, false);
            }
        }
    }

    @Override
    public void dispatchEvent(Session session, int type, int code, Object object)
    {
        // Every loader event is logged, but only type 131075 refreshes the buttons.
        DiagLog.log(1, "DialogAvatarPicker.eventsOccurred - " + EventDescriber.describe(session, type, code, object));

        if (131075 == type)
        {
            updateButtons();
        }
    }
}
