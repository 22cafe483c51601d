/*
 * Runs the settings screen: a name field, a photo, and two toggles that each have a help panel.
 * Unless the controller's flag forbids it, the name is saved on focus loss, on an editor action,
 * on Enter and on pause, and only when the trimmed text differs from the stored nickname. The
 * toggles write straight to the user settings, and onResume reads them back. onResume also
 * subscribes to the user and onPause unsubscribes, so user events that refresh the name arrive
 * only while the screen is in front.
 */
package com.briroto.android.kit.send;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.briroto.android.api.Member;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.R;
import com.briroto.android.api.Session;
import com.briroto.android.api.UserSettings;
import com.briroto.android.flow.FlowLogger;
import com.briroto.android.hal.Helpers;
import com.briroto.android.kit.send.controls.Photo;
import com.briroto.android.kit.send.events.EventDescriber;
import com.briroto.android.net.DiagLog;

public class SettingsFragment extends BaseFragment implements Notifier
{
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FlowLogger.logMethod(getClass(), new Object[] { inflater, container, savedInstanceState });
        return inflater.inflate(R.layout.briroto_fragment_settings, null);
    }

    
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        final EditText nameBox = (EditText)v.findViewById(R.id.briroto_edit_name);
        //  Name and photo stay read-only when flag 0x10000 is set
        final boolean enableName = (0 == (0x10000 & getG().getFlags()));

        // Only this branch wires the photo picker and the three save triggers. Otherwise the name
        // box is disabled and the photo gets no click handler.
        if(enableName) {
            ((Photo)v.findViewById(R.id.briroto_photo)).setText(R.string.briroto_tap_to_edit);
            v.findViewById(R.id.briroto_photo).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SendController g = getG();
                        BaseDialog dlg = new AvatarPickerDialog();
                        // pushDialog puts the avatar picker ahead of any queued dialog and shows
                        // it at once while an activity is attached.
                        g.pushDialog(dlg);
                    }
                }
            );

            nameBox.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Leaving the field saves it, so a typed name is kept even if no key is
                        // pressed.
                        if(!hasFocus) {
                            saveName();
                        }
                    }
                }
            );

            nameBox.setOnEditorActionListener(
                new EditText.OnEditorActionListener() {
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // The low byte holds the action code, and IME_ACTION_UNSPECIFIED is 0, so
                        // any named action such as Done or Next saves. Returning false keeps the
                        // default handling of the action.
                        int inputFlags = (0xff & actionId);
                        if(0 != inputFlags) {
                            saveName();
                        }
                        return false;
                    }
                }
            );

            nameBox.setOnKeyListener(
                new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Action 0 is ACTION_DOWN, so one Enter press saves once instead of on
                        // both down and up. Returning false lets the field still handle the key.
                        if(0 == event.getAction() && KeyEvent.KEYCODE_ENTER == keyCode) {
                            saveName();
                        }    
                        return false;
                    }
                }
            );
        } else {
            nameBox.setEnabled(false);
        }

        final ToggleButton speedToggle = (ToggleButton)v.findViewById(R.id.briroto_toggle_settings_broadcast_speed);
        speedToggle.setOnCheckedChangeListener(
            new CompoundButton.OnCheckedChangeListener() {
                // The change is written to the user settings at once; if there is no settings
                // object, it is dropped.
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SendController g = getG();
                    UserSettings settings = g.getBriroto().getConfig();
                    if(null != settings) {
                        settings.allowSpeedSharing(isChecked);
                    }
                }
            }
        );

        final ToggleButton expireToggle = (ToggleButton)v.findViewById(R.id.briroto_toggle_expire_on_arrival);
        expireToggle.setOnCheckedChangeListener(
            new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SendController g = getG();
                    UserSettings settings = g.getBriroto().getConfig();
                    if(null != settings) {
                        // Stored as 2 for on and 1 for off. onResume checks the toggle only for 2,
                        // so any other stored value shows as off.
                        settings.setExpireOnArrival(isChecked ? 2 : 1);
                    }
                }
            }
        );
        
        final View speedLayout = v.findViewById(R.id.briroto_layout_broadcast_speed);
        speedLayout.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View helpView = getView().findViewById(R.id.briroto_text_broadcast_speed_help);
                    // Visibility 0 is VISIBLE, so show is true while the help text is hidden. Each
                    // tap flips the text between VISIBLE and GONE and swaps the icon to match; the
                    // arrival panel below works the same way.
                    boolean show = (0 != helpView.getVisibility());
                    SendUtils.setViewVisibility(helpView, show ? (View.VISIBLE) : (View.GONE));
                    ((ImageView)getView().findViewById(R.id.briroto_image_broadcast_speed)).setImageResource(show ? R.drawable.briroto_help_expand : R.drawable.briroto_help_collapse);
                }
            }
        );

        final View arrivalLayout = v.findViewById(R.id.briroto_layout_expire_on_arrival);
        arrivalLayout.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View helpView = getView().findViewById(R.id.briroto_text_expire_on_arrival_help);
                    boolean show = (0 != helpView.getVisibility());
                    SendUtils.setViewVisibility(helpView, show ? (View.VISIBLE) : (View.GONE));
                    ((ImageView)getView().findViewById(R.id.briroto_image_expire_on_arrival)).setImageResource(show ? R.drawable.briroto_help_expand : R.drawable.briroto_help_collapse);
                }
            }
        );
    }

    
    @Override
    public void onResume() {
        super.onResume();
        // Name and photo are refreshed from the current user first; the toggles are then set from
        // the stored settings.
        updateNameField();
        updatePhoto();

        SendController g = getG();
        UserSettings settings = g.getBriroto().getConfig();
        if(null != settings) {
            ToggleButton speedToggle = (ToggleButton)getView().findViewById(R.id.briroto_toggle_settings_broadcast_speed);
            // setChecked fires the change listener when the state differs, and the listener writes
            // the same value back to the settings.
            speedToggle.setChecked(settings.isSharingSpeed());

            ToggleButton expireToggle = (ToggleButton)getView().findViewById(R.id.briroto_toggle_expire_on_arrival);
            expireToggle.setChecked(2 == (settings.getExpireOnArrival()));
        }

        Member user = g.getUser();
        if(null != user) {
            // Registered on every resume and removed in onPause, so the two calls stay paired.
            user.addListener(this);
            ((Photo)getView().findViewById(R.id.briroto_photo)).setInvite(user);
        }
    }

    
    @Override
    public void onPause() {
        super.onPause();
        // The name is saved before the listener is removed, so an edit left in the box is kept
        // when the screen is left.
        saveName();

        SendController g = getG();
        Member user = g.getUser();
        if(null != user) {
            user.removeListener(this);
        }
    }

    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Padding is read again from resources so it takes the dimension values of the new
        // configuration.
        Resources res = getResources();
        getView().findViewById(R.id.briroto_layout_settings).setPadding(
            res.getDimensionPixelSize(R.dimen.briroto_dialog_pad_left),
            res.getDimensionPixelSize(R.dimen.briroto_dialog_pad_top),
            res.getDimensionPixelSize(R.dimen.briroto_dialog_pad_right),
            res.getDimensionPixelSize(R.dimen.briroto_dialog_pad_bottom)
        );
    }

    
    protected void updatePhoto() {
        // showText is fixed at true, so the text is always visible and the photo enabled, whatever
        // the name flag says.
        boolean showText = true;
        int textVisibility = showText ? View.VISIBLE : View.GONE;
        Photo photo = ((Photo)getView().findViewById(R.id.briroto_photo));
        photo.setTextVisibility(textVisibility);
        photo.setEnabled(showText);
    }

    
    @Override
    public void dispatchEvent(Session s, int type1, int type2, Object obj) {
        DiagLog.log(1, "ActivitySettings.eventsOccurred - " + EventDescriber.describe(s, type1, type2, obj));
        // Type 3 with bit 1 set reloads the name field; other events are only logged.
        if((3 == type1) && (0 != (type2 & 1))) {
            updateNameField();
        }
    }

    
    void updateNameField() {
        SendController g = getG();
        Member user = g.getUser();
        if(null != user) {
            String nickname = Helpers.safeString(user.getNickname());
            TextView nameBox = (TextView)getView().findViewById(R.id.briroto_edit_name);
            SendUtils.setTextIfChanged(nameBox, nickname);
        }
    }

    
    void saveName() {
        SendController g = getG();
        Member user = g.getUser();
        if(null != user) {
            String nickname = user.getNickname();
            TextView nameBox = (TextView)getView().findViewById(R.id.briroto_edit_name);
            // Compares the trimmed box text with the stored nickname. "  Ann " against "Ann" saves
            // nothing, while a cleared box sends an empty name through setNickname.
            String widget = nameBox.getText().toString().trim();
            if(!Helpers.stringsEqual(widget, nickname)) {
                SendController app = getG();
                app.setNickname(widget, 1);
            }
        }
    }
}
