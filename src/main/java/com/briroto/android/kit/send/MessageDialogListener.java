package com.briroto.android.kit.send;

/**
 * This listener defines the event called back by the dialog.
 */
public interface MessageDialogListener 
{
    /**
     * This receives a callback when the confirm button is tapped.
     */
    void onConfirm();
}
