/*
 * Lets the user build the invite list either by picking contacts in a ContactPicker or by typing
 * an address into a search box. Typing lower-cases the text, filters the picker and marks the text
 * as pending. Enter, an editor action, a focus change or finish() then try to turn that pending
 * text into a Recipient through submitPending. The added list's adapter wraps the ticket builder's
 * invites list. After any change, the adapter is notified and refreshTray rewrites the tray's
 * count text and shows or hides the list and its dimming overlay.
 */
package com.briroto.android.kit.send;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briroto.android.api.R;
import com.briroto.android.api.Units;
import com.briroto.android.controls.ClearableEditText;
import com.briroto.android.flow.FlowLogger;
import com.briroto.android.kit.send.controls.ContactPicker;
import com.briroto.android.kit.send.controls.SelectionListener;

public class RecipientsFragment extends BaseFragment implements SelectionListener {
    /**
     * Holds the last lower-cased query sent to the picker. Starting at "" means an empty box does
     * not count as a change.
     */
    String lastQuery = "";
    /**
     * Set when the typed query changes. It is cleared when a recipient is added from the text or
     * when a picker deselection happens, and submitPending does nothing while it is false.
     */
    boolean hasPendingText = false;
    /**
     * Whether the added list is shown. refreshTray forces it back to false when there are no
     * invites.
     */
    boolean trayExpanded = false;

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        FlowLogger.logMethod(getClass(), new Object[] { inflator, container, savedInstanceState });

        return inflator.inflate(R.layout.briroto_fragment_recipients, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set the Picker view controls
        ContactPicker cp = (ContactPicker) view.findViewById(R.id.briroto_contact_picker);
        TextView empty_view = (TextView) view.findViewById(R.id.briroto_text_empty);

        // Set the inital state for the Views
        cp.setTicketBuilder(getG().getTicketBuilder());
        cp.setEmptyView(empty_view);
        cp.setListener(this);

        // Load added list
        ListView list = (ListView) view.findViewById(R.id.briroto_list_added);
        // ArrayAdapter keeps the given list object, so later changes to invites show up after
        // notifyDataSetChanged without a new adapter.
        RecipientAdapter adapter = new RecipientAdapter(this, getActivity(), getG().getTicketBuilder().invites);
        list.setAdapter(adapter);

        // Update tray
        refreshTray();

        // Load the unfiltered contact list
        cp.filterContacts(null);

        // Wire up the search text interactions
        ClearableEditText cet = (ClearableEditText) view.findViewById(R.id.briroto_cet);
        cet.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                View view = getView();
                if (null != view) {
                    ClearableEditText cet = (ClearableEditText) view.findViewById(R.id.briroto_cet);
                    // Lower-cased before the comparison. For example, typing "A" after lastQuery
                    // "a" counts as no change, so the picker is not refiltered and hasPendingText
                    // is not set.
                    String text = cet.getText().toString().toLowerCase();

                    // Update the picker with the text if it's changed
                    if (0 != text.compareTo(lastQuery)) {
                        ContactPicker picker = (ContactPicker) view.findViewById(R.id.briroto_contact_picker);
                        // lastQuery is updated within the call, before filtering runs.
                        picker.filterContacts(lastQuery = text);

                        hasPendingText = true;
                    }
                }
            }
        });
        cet.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any action id with a non-zero low byte tries to submit, and returning false
                // keeps the default editor handling.
                int action_any_mask = 0xFF & actionId;
                if (0 != action_any_mask) {
                    submitPending();
                }
                return false;
            }
        });
        cet.setOnKeyListener(new View.OnKeyListener() {
            /* (non-Javadoc)
             * @see android.view.View.OnKeyListener#onKey(android.view.View, int, android.view.KeyEvent)
             */
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.ACTION_DOWN == event.getAction()) {
                    // Trap done & search keys
                    if (KeyEvent.KEYCODE_ENTER == keyCode) {
                        submitPending();
                    }
                    else if (KeyEvent.KEYCODE_SEARCH == keyCode) {
                        getG().onSearchKey((ActivityBase) getActivity());
                    }
                }
                return false;
            }
        });
        // Fires when focus is gained as well as lost. Both are harmless when nothing is pending,
        // because submitPending then returns false at once.
        cet.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                submitPending();
            }
        });

        // Tapping the tray header toggles the added list.
        view.findViewById(R.id.briroto_layout_added).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                trayExpanded = !trayExpanded;
                refreshTray();
            }
        });
    }

    /**
     * Adds any pending recipient and then closes the screen.
     */
    public void finish() {
        // Submits first so a typed but unsubmitted address is added before the screen closes.
        submitPending();
        getActivity().onBackPressed();
    }

    final void refreshTray() {
        int numSelected = getG().getTicketBuilder().invites.size();
        // With no invites, the tray cannot stay expanded.
        if (numSelected <= 0) {
            trayExpanded = false;
        }

        TextView textAdded = (TextView) getView().findViewById(R.id.briroto_text_added);
        if (numSelected > 0) {
            int numExisting = 0;
            // Splits the total into recipients that came from an invite (numExisting) and the rest
            // (numSelected). For example, 5 invites with 2 from an invite gives numExisting 2 and
            // numSelected 3.
            for (Recipient r : getG().getTicketBuilder().invites) {
                if (r.getFromInvite()) {
                    numExisting++;

                    numSelected--;
                }
            }

            // Both counts present: the existing count is drawn in dark grey, followed by the
            // selected count, such as "2 existing 3 selected" when the labels are those words.
            if (numExisting > 0 && numSelected > 0) {
                textAdded.setTextColor(getResources().getColor(R.color.briroto_contacts_tray_populated_text));
                textAdded.setText(new HtmlTextBuilder()
                    .appendColor(getResources().getColor(R.color.briroto_x_darkGrey))
                    .appendEscaped(String.format("%d %s", numExisting, getResources().getString(R.string.briroto_x1_existing)))
                    .endColor()
                    .appendEscaped(String.format(" %d %s", numSelected, getResources().getString(R.string.briroto_x1_selected)))
                    .toSpanned());
            }
            else if (numExisting > 0) {
                textAdded.setTextColor(getResources().getColor(R.color.briroto_contacts_tray_empty_text));
                textAdded.setText(String.format("%d %s", numExisting, getResources().getString(R.string.briroto_x1_existing)));
            }
            else {
                textAdded.setTextColor(getResources().getColor(R.color.briroto_contacts_tray_populated_text));
                textAdded.setText(String.format("%d %s", numSelected, getResources().getString(R.string.briroto_x1_selected)));
            }
        }
        else {
            textAdded.setTextColor(getResources().getColor(R.color.briroto_contacts_tray_populated_text));
            textAdded.setText(R.string.briroto_no_contacts_selected);
        }
        ((ImageView) getView().findViewById(R.id.briroto_image_added_chevron)).setImageResource((trayExpanded) ? R.drawable.briroto_chevron_down : R.drawable.briroto_chevron_up);
        SendUtils.setViewVisibility(getView().findViewById(R.id.briroto_list_added), (trayExpanded) ? View.VISIBLE : View.GONE);
        // A half-transparent grey dims the screen behind the expanded list. A color of 0 is fully
        // transparent.
        getView().findViewById(R.id.briroto_layout_overlay).setBackgroundColor((trayExpanded) ? Color.argb(0x7F, 0x7F, 0x7F, 0x7F) : 0);
        // A listener is set only while expanded, so tapping the dimmed area collapses the tray.
        getView().findViewById(R.id.briroto_layout_overlay).setOnClickListener((trayExpanded) ? new View.OnClickListener() {
            public void onClick(View v) {
                trayExpanded = !trayExpanded;
                refreshTray();
            }
        } : null);
        // Setting a click listener makes a view clickable, but clearing it does not undo that.
        // This call keeps the collapsed overlay from taking touches.
        getView().findViewById(R.id.briroto_layout_overlay).setClickable(trayExpanded);
    }

    /**
     * Checks if there is a pending recipient to add to the list.
     * @return    <code>true</code> if there is a pending recipient
     */
    public boolean canSubmitPending() {
        // Needs pending text whose trimmed form gets a non-zero type from Units.detectAddressType.
        // This test accepts any non-zero type, while submitPending adds only types 2, 3 and 7.
        return hasPendingText && 0 != Units.detectAddressType((((ClearableEditText)getView().findViewById(R.id.briroto_cet)).getText().toString().trim()));
    }

    /**
     * Checks if there is a pending recipient to add to the list.  If there is a pending recipient,
     * it will be added to the invites list and then the view will be updated.  This method is
     * called when the control loses input focus or when the done key was pressed.
     * @return    <code>true</code> if the pending recipient was added
     */
    public boolean submitPending() {
        if (!hasPendingText) {
            return false;
        }

        ClearableEditText cet = (ClearableEditText) getView().findViewById(R.id.briroto_cet);
        String address = cet.getText().toString().trim();
        // Types 2 and 3 share one branch and type 7 has its own. Any other type falls through and
        // returns false, leaving the text and the pending flag as they are.
        int type = Units.detectAddressType(address);
        if ((3 == type) || (2 == type)) {
            // Add the new recipient
            Recipient added = new Recipient(true, type, address, null);
            // When an equal invite already exists, nothing is added and hasPendingText stays true.
            // The box is still cleared and true is still returned.
            if (null == getG().getTicketBuilder().findInvite(added)) {
                hasPendingText = false;
                getG().getTicketBuilder().addInvite(added);

                // Update list of added
                ((RecipientAdapter) ((ListView) getView().findViewById(R.id.briroto_list_added)).getAdapter()).notifyDataSetChanged();
                refreshTray();
            }

            // Reset text input
            cet.setText("");

            return true;
        }
        else if (7 == type) {
            // The prefix from SendUtils.addBangPrefix counts toward the minimum length of 4.
            // Shorter text returns false and keeps the typed text.
            address = SendUtils.addBangPrefix(address);
            if (address.length() >= 4) {
                // Add the new recipient
                hasPendingText = false;
                // This branch does not call findInvite before adding. The prefixed text is passed
                // as both the address and the last argument.
                getG().getTicketBuilder().addInvite(new Recipient(true, 7, address, address));

                // Update list of added
                ((RecipientAdapter) ((ListView) getView().findViewById(R.id.briroto_list_added)).getAdapter()).notifyDataSetChanged();
                refreshTray();

                // Reset text input
                cet.setText("");

                return true;
            }
        }

        return false;
    }

    /* (non-Javadoc)
     * @see com.briroto.android.kit.send.controls.SelectionListener#onSelected(com.briroto.android.kit.send.ShareRequest, com.briroto.android.kit.send.Recipient)
     */
    public void onSelected(ShareRequest source, Recipient target) {
        // Update list of added
        ((RecipientAdapter) ((ListView) getView().findViewById(R.id.briroto_list_added)).getAdapter()).notifyDataSetChanged();
        refreshTray();
    }

    /* (non-Javadoc)
     * @see com.briroto.android.kit.send.controls.SelectionListener#onDeselected(com.briroto.android.kit.send.ShareRequest, com.briroto.android.kit.send.Recipient)
     */
    public void onDeselected(ShareRequest source, Recipient target) {
        // Cleared so that a later focus change or enter key does not add whatever text is left in
        // the box.
        hasPendingText = false;

        // Update list of added
        ((RecipientAdapter) ((ListView) getView().findViewById(R.id.briroto_list_added)).getAdapter()).notifyDataSetChanged();
        refreshTray();
    }
}
