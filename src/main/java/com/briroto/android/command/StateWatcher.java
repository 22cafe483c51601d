package com.briroto.android.command;

import com.briroto.android.api.Session;
import com.briroto.android.api.ImageSource;
import com.briroto.android.api.Notifier;
import com.briroto.android.hal.Helpers;

/**
 * One-shot listener that waits for an image source to settle, calls the callback at most once, and
 * then detaches itself.
 */
class StateWatcher implements Notifier {
    private StateWatcher(TicketCallback callback) {
        mCallback = callback;
    }

    /**
     * Helper method to set a StateWatcher instance on the input image source and
     * wait for the async callback.
     */
    public static void attachCallback(ImageSource source, TicketCallback callback) {
        // If the image is already loaded, just post the callback immediately.
        if (null != source.getDrawable()) {
            // A non-null callback receives the source synchronously, before this method returns,
            // and no listener is added in that case.
            notifyCallback(callback, source);
            return;
        }

        // Don't watch images in state 3.
        int state = source.getState();
        // A source in state 3 gets no listener and no load, so the callback is never invoked for
        // it.
        if (3 == state) {
            return;
        }

        // Otherwise, setup a watcher in anticipation of a future update.
        source.addListener(new StateWatcher(callback));

        // Don't re-trigger load unless necessary.
        if (1 != state) {
            // The listener is added before load() is triggered, so a load that completes
            // synchronously still reaches dispatchEvent. State 1 is skipped because a load is already
            // under way.
            source.load();
        }
    }

    /**
     * Helper method to send the input callback.
     */
    protected static void notifyCallback(TicketCallback callback, ImageSource source) {
        if (null != callback) {
            callback.onTicketReady(source);
        }
    }

    /** @see Notifier */
    public void dispatchEvent(Session session, int id, int flags, Object item) {
        // Ensure this is an image source state change
        if (7 == id) {
            // Ensure this is a new state
            if (0 != (1 & flags)) {
                ImageSource source = (ImageSource)item;
                int state = source.getState();

                // State 1 is intermediate, so the listener stays attached and waits for the next
                // state change.
                if (1 == state) {
                    // We'll get another update when load is complete.
                    return;
                }

                // The callback fires only when a drawable is present. Any other settled state
                // detaches the listener without notifying.
                if (null != source.getDrawable()) {
                    notifyCallback(mCallback, source);
                }

                // If we can't get the bitmap, that may indicate an error.
                // In any case, we're ready to remove and discard this listener.
                source.removeListener(Helpers.wrap(this));
                // Dropping the callback means a further event that is delivered after removal
                // cannot notify a second time.
                mCallback = null;
            }
        }
    }

    // For notifying the client upon completion.
    private TicketCallback mCallback;
}
