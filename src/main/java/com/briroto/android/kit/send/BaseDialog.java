package com.briroto.android.kit.send;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.briroto.android.api.R;
import com.briroto.android.hal.Helpers;

/**
 * This is the base class for all dialogs in the Send SDK.
 */
public class BaseDialog extends DialogFragment 
{
    /**
     * Initializes a new instance of the BaseDialog class.
     */
    public BaseDialog()
    {
        // Dialogs built with no arguments are scrollable by default.
        this(true);
    }

    /**
     * Initializes a new instance of the BaseDialog class.
     * 
     * @param scrollable  If true then the dialog may scroll vertically if it's contents are large.
     */
    public BaseDialog(boolean scrollable)
    {
        // The style must be set before the dialog is created, so it is applied here in the
        // constructor and not in onCreateView.
        setStyle(STYLE_NO_TITLE, R.style.Theme_Briroto_Dialog);
        this.scrollable = scrollable;
        // A retained instance survives configuration changes, so fields such as listeners and
        // search results persist across rotation.
        setRetainInstance(true);
    }

    /**
     * Gets the controller associated with this dialog.
     * 
     * @return The controller.
     */
    public SendController getG()
    {
        // Returns null when the fragment is detached or when neither lookup succeeds. Callers such
        // as onStart and onDismiss dereference the result without checking it.
        final FragmentActivity activity = getActivity();
        if (null != activity) {
            // Try getting the interface from the parent activity.
            final ActivityBase parent = (activity instanceof ActivityBase) ? ((ActivityBase)activity) : null;
            if (null != parent) {
                return parent.getG();
            }
            
            // Try getting a controller based off a key passed in the activity's intent.
            final Intent intent = activity.getIntent();
            // A missing or empty "key" extra falls through to return null.
            final String key = (null != intent) ? intent.getStringExtra("key") : null;
            if (!Helpers.isEmpty(key)) {
                return SendController.getInstance(key);
            }
        }
        
        // Nothing found.
        return null;
    }

    /**
     * Create the fragment and inflate the views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        active = true;
        
        // The base layout is attached to the container passed in. Subclasses then add their
        // content to whichever inner layout is chosen below.
        final View view = inflater.inflate(R.layout.briroto_dialog_base, container);
        if (scrollable) {
            // Only the scroll container is made visible here. The frame layout is used as it
            // stands in the layout file.
            this.contentLayout = (ViewGroup) view.findViewById(R.id.briroto_layout_scroll);
            SendUtils.setViewVisibility(this.contentLayout, View.VISIBLE);
        } else {
            this.contentLayout = (ViewGroup) view.findViewById(R.id.briroto_layout_frame);
        }
        
        view.findViewById(R.id.briroto_image_close).setOnClickListener(
            new OnClickListener()
            {
                public void onClick(View v)
                {
                    dismiss();
                }
            });
        return view;
    }
    
    /**
     * Destroy the views.
     */
    @Override
    public void onDestroyView()
    {
        // Work-around for retained dialogs: clear the dismiss message so the dialog
        // is not dismissed when its view is destroyed.
        if ((null != getDialog()) && getRetainInstance()) {
            // A retained dialog would otherwise have its dismiss message sent when the view is
            // torn down on rotation, which would close it.
            getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
    }
    
    /**
     * Handles lifecycle events
     */
    @Override
    public void onStart()
    {
        super.onStart();
        
        getG().hideDialogKeyboard(this);
    }

    /**
     * Handle the dialog being dismissed.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // The false argument marks a real dismissal, so subclasses drop their listeners and may
        // fire their own dismissal callbacks before the dialog leaves the controller's stack.
        clearListeners(false);
        getG().hideDialogKeyboard(this);
        
        // The dialog is marked inactive before it is removed, so code reached from removeDialog
        // already sees isActive() as false.
        active = false;
        getG().removeDialog(this);
        
        super.onDismiss(dialog);
        // This is cleared after super.onDismiss, so findContentView must not be called after
        // dismissal.
        this.contentLayout = null;
    }

    /**
     * Clears the listeners on this dialog.
     * 
     * @param configChange  If true then this call is a result of a configuration change. 
     */
    protected void clearListeners(boolean configChange)
    {
    }

    /**
     * Inflates and adds a block of content into the dialog.
     * 
     * @param id  The ID of the layout to inflate and add. 
     */
    protected void inflateContent(int id)
    {
        // An id of zero or less is ignored, and nothing is inflated.
        if (id > 0) {
            getActivity().getLayoutInflater().inflate(id, this.contentLayout);
        }
    }
    
    /**
     * Sets the title string ID.
     * 
     * @param id  The ID of the string containing the new title.
     */
    protected void setDialogTitle(int id)
    {
        // A non-positive id hides the title instead of looking up a string.
        setDialogTitleText((id > 0) ? getView().getResources().getString(id) : null);
    }
    
    /**
     * Sets the title string.
     * 
     * @param str  The new title.
     */
    protected void setDialogTitleText(String str)
    {
        final TextView view = getTitleView();
        if (null != str) {
            SendUtils.setViewVisibility(view, View.VISIBLE);
            SendUtils.setTextIfChanged(view, str);
        } else {
            SendUtils.setViewVisibility(view, View.GONE);
            // The text is emptied as well as hidden, so a later setTextIfChanged is compared
            // against empty text.
            SendUtils.setTextIfChanged(view, "");
        }
    }
    
    /**
     * Sets a message title with possible HTML formatting. 
     * 
     * @param msg  The new message title.
     */
    protected void setDialogMessage(HtmlTextBuilder msg)
    {
        final TextView view = getTitleView();
        if (null != msg) {
            SendUtils.setViewVisibility(view, View.VISIBLE);
            SendUtils.setStyledText(view, msg);
        } else {
            SendUtils.setViewVisibility(view, View.GONE);
            SendUtils.setTextIfChanged(view, "");
        }
    }

    /**
     * Gets the dialog's title TextView.
     * 
     * @return The dialog's title view.
     */
    protected TextView getTitleView()
    {
        return (TextView)getView().findViewById(R.id.briroto_text_title);
    }
    
    /**
     * Gets one of the dialogs buttons.
     * 
     * @param type  Which button to retrieve.
     * 
     * @return The button.
     */
    protected Button getButton(DialogButton type)
    {
            // Find the button view and display it.  Also display the button container.
            int id = 0;
            // Each call also reveals the button and its container. Fetching a button is therefore
            // what makes it appear.
            switch (type) {
                case Button_1:
                    id = R.id.briroto_button_1;
                    break;
                case Button_2:
                    id = R.id.briroto_button_2;
                    break;
                default:
                    break;
            }
            if (id > 0) {
                final Button button = (Button)getView().findViewById(id);
                SendUtils.setViewVisibility(button, View.VISIBLE);
                SendUtils.setViewVisibility(getView().findViewById(R.id.briroto_layout_buttons), View.VISIBLE);
                return button;
            }

            // Unknown types return null, and callers that chain setText on the result would then
            // fail.
            return null;
    }

    /**
     * Gets a content view that was inflated via inflateContent().
     * 
     * @param id  The view ID.
     * 
     * @return The view.
     */
    protected View findContentView(int id)
    {
        return contentLayout.findViewById(id);
    }

    /**
     * Gets an flag indicating if this dialog is currently active (known by the dialog stack).
     * 
     * @return True if the dialog is active.
     */
    public boolean isActive()
    {
        return active;
    }

    // Private helpers.
    private ViewGroup contentLayout;
    private boolean active;
    private boolean scrollable;
}
