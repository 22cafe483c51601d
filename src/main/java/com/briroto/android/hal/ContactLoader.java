package com.briroto.android.hal;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GScheduler;
import com.briroto.android.net.DiagLog;
import com.briroto.android.net.PersonEntry;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Future;

/** @hide */
class ContactLoader implements ImageLoader
{
  public ContactLoader(Context context) {
    this.context = context;
    this.results = new GVector<PersonEntry>();
  }

  /**
   * Start loading contact images
   */
  @Override
  public void loadImage (ImageLoaderListener listener, GScheduler scheduler)
  {
    // Set the listener
    this.listener = listener;
    this.scheduler = scheduler;

    // Start the thread
    ContactQueries.initialize();
    refresh();
  }

  /**
   * Stop loading images
   */
  @Override
  public void stop()
  {
    // Are we loading?
    if (loadTask != null) {
      // Yes, cancel any pending futures
      try {
        future.cancel(true);
      } catch (Throwable ex) {
        // Do Nothing
      }
      future = null;

      // Clear the load task
      loadTask = null;
    }

    // Clear the listener
    listener = null;
  }

  /**
   * Set the active state of the image loader
   */
  @Override
  public void setActive(boolean active)
  {
    // If active, stop listening for data changes
    if (active) {
      // Unregister the observer
      unregisterObserver();

      // If the data has changed, reload
      if (dirty) {
        dirty = false;
        refresh();
      }
    } else {
      // Start observing for changes
      registerObserver();
    }
  }

  /**
   * Reload contacts from the device
   */
  @Override
  public void refresh()
  {
    // Is the loader already running?
    if (loadTask != null) {
      // Yes, just return
      return;
    }

    // No, start the loader task
    loadTask = new ContactQueryTask(this);
        WorkerPool wp = WorkerPool.getInstance();
        future = wp.submit(loadTask);
  }

  /**
   * Register the change observer to know when the data has changed
   */
  public void registerObserver()
  {
    // Only register the observer if we haven't already
    if (null == observer) {
      // Verify the URI is not null
      final Uri uri = ContactsPhotoHelper.getContentUri();
      if (null != uri) {
        // Create the observer and register
        observer = new ContactChangeObserver(this);
        context.getContentResolver().registerContentObserver(uri, true, observer);
      }
    }
  }

  /**
   * Unregister the change observer
   */
  public void unregisterObserver()
  {
    // Unregister if its not null
    if (null != observer) {
      // Unregister the observer
      context.getContentResolver().unregisterContentObserver(observer);
      observer = null;
    }
  }

  /**
   * Get the contact images
   */
  @Override
  public GVector<PersonEntry> getImages()
  {
    return results;
  }

  /**
   * Get the contact photo for the specified person id
   */
  @Override
  public GDrawable getImage(long person_id)
  {
    boolean success = false;
    final Bitmap bitmap;
    // Create a URI for the existing person id, then open an input stream to get the bitmap
    final Uri uri = ContactsPhotoHelper.getContentUri();
    if (null != uri) {
      // Append the appropriate suffix
      final Uri uri_person = ContentUris.withAppendedId(uri, person_id);
      final InputStream    in    = ContactsPhotoHelper.openContactPhotoInputStream(context.getContentResolver(), uri_person, false);

      // Did we get an input stream
      if (null != in) {
        bitmap = BitmapFactory.decodeStream(in);

        // Close the stream
        try {
          in.close();
        } catch (IOException iex) {
          DiagLog.logThrowable(iex, false);
        }

        success = true;
      } else {
        bitmap = null;
      }
    } else {
      bitmap = null;
    }

    return (success ? (bitmap == null ? null : new ImageHolder(new BitmapDrawable(context.getResources(), bitmap))) : null);
  }

  //! Method called by the load complete callback when reading is done.
  protected void onLoaded(GVector<PersonEntry> results)
  {
    // Set the results
    this.results = results;
    loadTask = null;

    // If there is a listener, notify them we are done
    if (listener != null) {
      listener.setLoadListener(this);
    }
  }

  //! Scheduler
  GScheduler scheduler;

  protected Context context;

  private GVector<PersonEntry> results;
  private ContactQueryTask loadTask;
  private Future   future;

  private ImageLoaderListener listener;
  private ContactChangeObserver observer = null;

  // If the data changes, setting this flag will defer refresh until our activity resumes
  boolean dirty = false;
}
