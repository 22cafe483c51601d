/*
 * Draws one row for each recipient in a list. Rows get an alternating background, a photo, a label
 * and a subtitle, and the subtitle is hidden when it is blank. Each row also has a delete button
 * that is locked for recipients whose getFromInvite() is true.
 */
package com.briroto.android.kit.send;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.briroto.android.api.R;
import com.briroto.android.kit.send.controls.Photo;

import java.util.List;

class RecipientAdapter extends ArrayAdapter<Recipient> {
    final RecipientsFragment fragment;

    public RecipientAdapter(RecipientsFragment fragment, Context context, List<Recipient> list) {
        super(context, 0, list);

        this.fragment = fragment;
    }

    public View getView (int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Recipient item = (position >= 0 && position < getCount()) ? getItem(position) : null;

        // Check to see if we're reusing an existing view
        if (null == convertView) {
            // If not, inflate a new view
            LayoutInflater inflator = fragment.getActivity().getLayoutInflater();
            convertView = inflator.inflate(R.layout.briroto_contact_added_item, parent, false);
        }

        // Populate the data into the view
        boolean isEven = (0 == (position % 2));
        // Alternates by position parity: 0, 2, 4 get the even background and 1, 3 the odd one.
        SendUtils.setBackgroundKeepPadding(convertView, (isEven) ? R.drawable.briroto_list_row_even_bg : R.drawable.briroto_list_row_odd_bg);
        // An out-of-range position gives a null item, and the view is then returned with only its
        // background set.
        if (null != item) {
            // Load the photo
            item.loadPhoto((Photo) convertView.findViewById(R.id.briroto_photo), true);

            // Load the text
            TextView name = (TextView) convertView.findViewById(R.id.briroto_text_name);
            TextView address = (TextView) convertView.findViewById(R.id.briroto_text_address);
            SendUtils.setTextIfChanged(name, item.getLabel(false));
            SendUtils.setTextIfChanged(address, item.getSubtitle());
            // Visibility is decided from the text actually placed in the view, so a subtitle made
            // only of spaces is hidden.
            SendUtils.setViewVisibility(address, (address.getText().toString().trim().length() > 0) ? View.VISIBLE : View.GONE);

            // Load the appropriate add/remove button
            ImageButton button = (ImageButton) convertView.findViewById(R.id.briroto_button_delete);
            // Recipients with getFromInvite() true show a lock image and a disabled button, so
            // they cannot be removed from this row.
            button.setImageResource((item.getFromInvite()) ? R.drawable.briroto_x_icon_lock : R.drawable.briroto_button_magenta_mini_remove);
            button.setEnabled(!item.getFromInvite());
            // A new listener is attached on every bind because row views are recycled. This keeps
            // the button tied to the item now shown instead of an earlier one.
            convertView.findViewById(R.id.briroto_button_delete).setOnClickListener(new RecipientRemoveListener(fragment, item));
        }

        // Return the completed view
        return convertView;
    }
}
