package com.briroto.android.kit.send;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.briroto.android.api.R;

/**
 * The activity that hosts the send flow. It opens on ConfiguratorFragment; each sub-screen is
 * pushed with setFragment and leaves through the back stack. Its own bar holds the cancel and
 * send items that ConfiguratorFragment wires up. With the "about" extra it shows InfoDialog alone.
 */
public class BrirotoSendWizard extends ActivityBase
{
    private ConnectivityReceiver connectivityReceiver;
    private PhoneStateMonitor phoneStateMonitor;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (null == getG()) {
            return;
        }
        if (getIntent().getBooleanExtra("about", false)) {
            // The about screen (UiLauncher.showAbout): the info dialog alone, which closes the activity
            if (null == savedInstanceState) getG().pushDialog(new InfoDialog());
        } else {
            setContentView(R.layout.briroto_send_wizard);
            if (null == getSupportFragmentManager().findFragmentById(R.id.briroto_layout_fragment)) {
                getSupportFragmentManager().beginTransaction()
                    .add(R.id.briroto_layout_fragment, new ConfiguratorFragment())
                    .commit();
            }
        }
        connectivityReceiver = new ConnectivityReceiver();
        phoneStateMonitor = new PhoneStateMonitor();
    }

    /**
     * Shows a sub-screen in place of the current one; back returns to the previous screen.
     */
    public void setFragment(Fragment fragment)
    {
        getG().hideKeyboard(this);
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.briroto_layout_fragment, fragment)
            .addToBackStack(null)
            .commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        if (SendController.REQUEST_TAKE_PHOTO == requestCode) {
            AvatarPickerDialog.onCameraResult(data);
        } else if (SendController.REQUEST_PICK_PHOTO == requestCode) {
            AvatarPickerDialog.onGalleryResult(data);
        }
    }

    @Override
    protected void onDestroy()
    {
        if (null != connectivityReceiver) {
            connectivityReceiver.unregister();
            phoneStateMonitor.unregister();
            connectivityReceiver = null;
            phoneStateMonitor = null;
        }
        super.onDestroy();
    }
}
