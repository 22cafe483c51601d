package com.briroto.android.kit.send;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.briroto.android.hal.Helpers;

/**
 * This is the base for SDK fragments. It is retained across configuration changes and finds its
 * controller the same way as BaseDialog.
 */
public class BaseFragment extends Fragment 
{
    /**
     * Initializes a new instance of the BaseFragment class.
     */
    public BaseFragment()
    {
        setRetainInstance(true);
    }
    
    /**
     * Gets the controller associated with this fragment.
     * 
     * @return The controller.
     */
    public SendController getG()
    {
        // This returns null when detached or when neither the activity nor the "key" extra
        // provides a controller.
        final FragmentActivity activity = getActivity();
        if (null != activity) {
            // Try getting the interface from the parent activity.
            final ActivityBase parent = (activity instanceof ActivityBase) ? ((ActivityBase)activity) : null;
            if (null != parent) {
                return parent.getG();
            }
            
            // Try getting a controller based off a key passed in the activity's intent.
            final Intent intent = activity.getIntent();
            final String key = (null != intent) ? intent.getStringExtra("key") : null;
            if (!Helpers.isEmpty(key)) {
                return SendController.getInstance(key);
            }
        }
        
        // Nothing found.
        return null;
    }
}
