/*
 * Drives the configuration screen of a send wizard, where the user sets recipients, duration,
 * message and destination on the shared ticket builder from getG() and then submits it.
 * onViewCreated wires click handlers according to bits of getG().getFlags(), and onResume fills
 * every summary view from the builder's current state. The send button's enabled state, label and
 * click handler are recomputed by updateSendMenuItem whenever contacts change, the fragment
 * resumes or the session reports the matching event. Sending runs proceed, which chains optional
 * dialogs that call back into proceed before finishSend submits and leaves the screen.
 */
package com.briroto.android.kit.send;

import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.briroto.android.api.GroupSet;
import com.briroto.android.api.Member;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.R;
import com.briroto.android.api.Session;
import com.briroto.android.api.TicketManager;
import com.briroto.android.controls.GTimerView;
import com.briroto.android.controls.OnDurationChangedListener;
import com.briroto.android.flow.FlowLogger;
import com.briroto.android.hal.Helpers;
import com.briroto.android.kit.send.controls.ContactPickerInline;
import com.briroto.android.kit.send.controls.ContactsChangedListener;

public class ConfiguratorFragment extends BaseFragment implements Notifier, ContactsChangedListener {
    /**
     * Set once the nickname dialog has been shown, so a later proceed call from that dialog's
     * callback skips straight past it; it lasts for this fragment instance only.
     */
    private boolean nicknamePrompted;
    /**
     * Set when the GPS prompt has been shown, so the re-entry from its onSend callback does not
     * prompt again.
     */
    private boolean recipientsPrompted;
    private TextView shareUntilView;
    private GTimerView timePicker;
    private View cancelButton;
    private View sendMenuItem;
    /**
     * Duration in milliseconds that feeds the share-until label; -1 until onResume or the time
     * picker sets it.
     */
    int duration = -1;

    /**
     * Formats only an abbreviated time of day for the share-until label.
     */
    private static final int dateFlags =
            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL;
    /**
     * Static and filled in onViewCreated, so updateShareUntil needs that to have run first.
     */
    private static String shareUntilPrefix;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        FlowLogger.logMethod(getClass(), new Object[]{inflater, container, savedInstanceState});
        return inflater.inflate(R.layout.briroto_fragment_configurator, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View recipientsView = view.findViewById(R.id.briroto_layout_recipients);
        View durationViewLand = view.findViewById(R.id.briroto_layout_duration_land);
        View messageView = view.findViewById(R.id.briroto_layout_message);
        View destinationView = view.findViewById(R.id.briroto_layout_destination);
        timePicker = (GTimerView) view.findViewById(R.id.briroto_configurator_time_picker);
        shareUntilPrefix = getResources().getString(R.string.briroto_configurator_share_until);

        // Both views are looked up in the host activity rather than in this fragment's layout;
        // cancelButton is used without a null check below, so the activity layout must contain it.
        sendMenuItem = getActivity().findViewById(R.id.briroto_text_menuitem_send);
        cancelButton = getActivity().findViewById(R.id.briroto_action_bar_cancel);

        int flags = getG().getFlags();
        // Each click handler below casts the host to BrirotoSendWizard, so the fragment works only
        // inside that activity.
        if (0 == (0x1 & flags)) {
            recipientsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BrirotoSendWizard)getActivity()).setFragment(new RecipientsFragment());
                }
            });
        }
        // With bit 0x1000 set, both duration controls are made non-clickable instead of being
        // given listeners.
        if (0 == (0x1000 & flags)) {
            if (null != durationViewLand) {
                durationViewLand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BrirotoSendWizard)getActivity()).setFragment(getG().createDurationFragment());
                    }
                });
            }
            if (null != timePicker) {
                timePicker.setOnDurationChangedListener(new OnDurationChangedListener() {
                    @Override
                    public void onDurationChanged(GTimerView view, int durationMs) {
                        // Keeps the field, the share-until label and the ticket builder in step on
                        // every picker change.
                        duration = durationMs;
                        updateShareUntil();
                        getG().getTicketBuilder().duration = duration;
                    }
                });
            }
        } else {
            if (null != durationViewLand) {
                durationViewLand.setClickable(false);
            }
            if (null != timePicker) {
                timePicker.setClickable(false);
            }
        }

        // Bit 0x40 hides the message row; otherwise it stays visible and is clickable only when
        // bit 0x10 is clear.
        if (0 != (0x40 & flags)) {
            messageView.setVisibility(View.GONE);
        } else if (0 == (0x10 & flags)) {
            messageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BrirotoSendWizard) getActivity()).setFragment(new MessageFragment());
                }
            });
        }

        // Same pattern for the destination row, with bits 0x400 (hide) and 0x100 (no click).
        if (0 != (0x400 & flags)) {
            destinationView.setVisibility(View.GONE);
        } else if (0 == (0x100 & flags)) {
            destinationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BrirotoSendWizard)getActivity()).setFragment(new DestinationFragment());
                }
            });
        }

        view.findViewById(R.id.briroto_button_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BrirotoSendWizard)getActivity()).setFragment(new SettingsFragment());
            }
        });

        view.findViewById(R.id.briroto_button_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getG().pushDialog(new InfoDialog());
            }
        });

        final ContactPickerInline inline = (ContactPickerInline)view.findViewById(R.id.briroto_contact_picker_inline);
        // The picker reports recipient changes through onChanged, which refreshes the send button.
        inline.setRecipientListener(this);
        inline.setTicketBuilder(getG().getTicketBuilder());
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }


    @Override public void onResume() {
        super.onResume();
        final ShareRequest request = getG().getTicketBuilder();
        // A new share with no duration yet gets the default written into the builder, so later
        // screens see it too.
        if ((!getG().isUpdateMode()) && (request.duration < 0)) {
            // 15 minutes
            request.duration = 900000;
        }
        // In update mode with no new duration chosen, the remaining time comes from the invite's
        // expiry: expiring 300000 ms from now gives 300000, an expiry already past gives 0.
        if ((getG().isUpdateMode()) && (-1 == request.duration)) {
            final long now = getG().getBriroto().getTime();
            final long end = request.getInvite().getExpireTime();
            duration = (end > now) ? (int) (end - now) : 0;
        } else {
            duration = (request.duration > 0) ? request.duration : 0;
        }

        shareUntilView = (TextView) getView().findViewById(R.id.briroto_configurator_share_until);

        TextView message = (TextView) getView().findViewById(R.id.briroto_text_message);
        TextView destination = (TextView) getView().findViewById(R.id.briroto_text_destination);
        TextView durationView = (TextView) getView().findViewById(R.id.briroto_text_duration);

        if (request.invites.size() > 0) {
            final ContactPickerInline inline = (ContactPickerInline)getView().findViewById(R.id.briroto_contact_picker_inline);
            // The listener removes itself after its first call, so the chips are rebuilt once,
            // after the picker has been laid out.
            inline.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    inline.rebuildChips();
                    inline.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }

        if (null != timePicker) {
            timePicker.setDurationMode(duration);
        }

        if (null != shareUntilView) {
            updateShareUntil();
        }

        if (null != durationView) {
            long durationLong = 0;
            // Recomputes the same duration as above, but as a long without the int cast.
            if ((getG().isUpdateMode()) && (-1 == request.duration)) {
                final long now = getG().getBriroto().getTime();
                final long end = request.getInvite().getExpireTime();
                durationLong = (end > now) ? (end - now) : 0;
            } else {
                durationLong = (request.duration > 0) ? request.duration : 0;
            }
            // round up to whole minutes
            durationLong += 59999;
            final int days = (int)(durationLong / (24*60*60*1000));
            final int hours = (int)(durationLong / (60*60*1000)) % 24;
            final int minutes = (int)(durationLong / (60*1000)) % 60;
            final StringBuilder sb = new StringBuilder();
            if (days > 0) {
                sb.append(days + ((1 == days) ? " Day" : " Days"));
            }
            if (hours > 0) {
                sb.append(((sb.length() > 0) ? ", " : "") + hours + ((1 == hours) ? " Hour" : " Hours"));
            }
            // In update mode the minutes part is always added, so a zero duration reads "0
            // Minutes" there and "An Instant" only for a new share.
            if ((minutes > 0) || getG().isUpdateMode()) {
                sb.append(((sb.length() > 0) ? ", " : "") + minutes + ((1 == minutes) ? " Minute" : " Minutes"));
            }
            if (sb.length() <= 0) {
                sb.append("An Instant");
            }
            SendUtils.setTextIfChanged(durationView, sb.toString());
        }

        if (!Helpers.isEmpty(request.message)) {
            SendUtils.setTextIfChanged(message, request.message);
        } else {
            SendUtils.setTextResIfChanged(message, R.string.briroto_configurator_message_hint);
        }

        // A destination counts only when it has a location; it then shows its name, or the no-name
        // string when the name is empty.
        if ((null != request.destination) && request.destination.hasLocation()) {
            if (!Helpers.isEmpty(request.destination.getName())) {
                SendUtils.setTextIfChanged(destination, request.destination.getName());
            } else {
                SendUtils.setTextResIfChanged(destination, R.string.briroto_configurator_destination_no_name);
            }
        } else {
            SendUtils.setTextResIfChanged(destination, R.string.briroto_configurator_destination_hint);
        }

        // The session is listened to only until the tickets sync. onBrirotoEvent detaches the
        // listener again once the sync event arrives.
        if (!isSynced()) {
            getG().getBriroto().addListener(this);
        }

        updateSendMenuItem();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removed unconditionally, so a listener added in onResume never outlives the visible
        // fragment even when the sync event did not arrive.
        getG().getBriroto().removeListener(this);
    }

    /**
     * Returns false whenever the session or its history manager is null, which keeps sending
     * disabled.
     */
    private boolean isSynced() {
        Session session = getG().getBriroto();
        if (null != session) {
            TicketManager tickets = session.getHistoryManager();
            if (null != tickets) {
                return tickets.isSynced();
            }
        }
        return false;
    }

    void updateSendMenuItem() {
        if (null != sendMenuItem) {
            final ShareRequest request = getG().getTicketBuilder();
            // Sending needs at least one invite and synced tickets; without both the button is
            // disabled, greyed and loses its click handler.
            boolean display = (null != request.invites) && (request.invites.size() > 0) && isSynced();
            sendMenuItem.setEnabled(display);
            // The label reads not-synced until sync, then update or send depending on update mode,
            // even while no recipient is chosen.
            if (!isSynced()) {
                ((TextView)sendMenuItem).setText(R.string.briroto_configurator_menuitem_not_synced);
            }
            else {
                ((TextView) sendMenuItem).setText(getG().isUpdateMode() ? R.string.briroto_configurator_menuitem_update : R.string.briroto_configurator_menuitem_send);
            }
            if (display) {
                ((TextView)sendMenuItem).setTextColor(Color.WHITE);
                sendMenuItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSendClick();
                    }
                });
            }
            else {
                ((TextView)sendMenuItem).setTextColor(getResources().getColor(R.color.briroto_disabled_orange_button));
                sendMenuItem.setOnClickListener(null);
            }
        }
    }

    /**
     * The end time is the current session time plus duration; it writes to shareUntilView, which
     * onResume looks up.
     */
    final void updateShareUntil() {
        final long now = getG().getBriroto().getTime();
        final long end = now + duration;
        final String time = shareUntilPrefix + " " + DateUtils.formatDateTime(getActivity(), end, dateFlags);
        shareUntilView.setText(time);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The send item belongs to the activity, so it is shown only while this fragment is
        // started and hidden again in onStop.
        SendUtils.setViewVisibility(sendMenuItem, View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        SendUtils.setViewVisibility(sendMenuItem, View.INVISIBLE);
    }

    final void onSendClick() {
        final ShareRequest request = getG().getTicketBuilder();
        // A Modify request skips the location, GPS and nickname checks that proceed applies.
        if (SendType.Modify == request.type) {
            finishUpdate();
        }
        else {
            proceed();
        }
    }

    final void proceed() {
        // If the location dialog is shown, sending stops here without setting any flag, so the
        // next tap checks again.
        if (LocationRequiredDialog.showLocationRequired(getActivity())) {
            return;
        }

        if (!recipientsPrompted) {
            // When the GPS prompt is shown, sending pauses and resumes through onSend, which calls
            // proceed again with the flag now set.
            if (GpsPreferredDialog.showGpsPrompt(getActivity(), new GpsPreferredListener() {
                @Override
                public void onSend() {
                    proceed();
                }
            })) {
                recipientsPrompted = true;
                return;
            }
        }

        if (!nicknamePrompted) {
            boolean shouldPrompt = false;
            {
                // only ask when the own user is known and has no nickname yet
                GroupSet groups = getG().getBriroto().getGroupSet();
                if (null != groups) {
                    Member self = groups.getSelf();
                    if ((null != self) && Helpers.isEmpty(self.getNickname())) {
                        shouldPrompt = true;
                    }
                }
            }
            if (shouldPrompt) {
                // Set before showing the dialog, so the callback's proceed call moves on to
                // finishSend.
                nicknamePrompted = true;
                NicknameDialog dialog = new NicknameDialog(new NicknameListener() {
                    @Override
                    public void onNicknameSaved() {
                        proceed();
                    }
                });
                dialog.show(getFragmentManager(), "DialogSetNickname");
                return;
            }
        }
        finishSend();
    }

    private void finishSend() {
        // Submits the builder's request and then leaves this screen through the activity's back
        // handling.
        getG().submit();
        getActivity().onBackPressed();
    }

    private void finishUpdate() {
        getG().submit();
        getActivity().onBackPressed();
    }

    @Override
    public void dispatchEvent(Session session, int eventType, int flags, Object object) {
        // event 1 with bit 0x80: stop listening and refresh the send button
        if ((1 == eventType) && (0 != (flags & 0x80))) {
            getG().getBriroto().removeListener(this);
            // updateSendMenuItem checks isSynced again, so the button refreshes from the manager's
            // current state and not from the event itself.
            updateSendMenuItem();
        }
    }

    @Override
    public void onChanged() {
        // Called by the inline contact picker whenever its recipients change, so the send button
        // follows the invite count.
        updateSendMenuItem();
    }

}
