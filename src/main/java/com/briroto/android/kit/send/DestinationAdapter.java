package com.briroto.android.kit.send;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briroto.android.api.R;
import com.briroto.android.controls.BusyImage;
import com.briroto.android.hal.Helpers;

import java.util.List;

/**
 * Binds a mix of section headers and destinations. A recycled row is re-inflated only when it
 * changes between header and item.
 */
class DestinationAdapter extends ArrayAdapter<Destination>
        implements ListView.OnItemClickListener
{
    final DestinationFragment owner;

    public DestinationAdapter(DestinationFragment owner, ListView view, List<Destination> items)
    {
        super(owner.getActivity(), 0, items);

        // Store off owner and attach ourselves as the on click listener
        this.owner = owner;
        view.setOnItemClickListener(this);
    }

    public View getView(int position, View rowView, ViewGroup parent)
    {
        // Pull out Destination for specified position
        Destination destination = ((position >= 0) && (position < getCount())) ? getItem(position) : null;

        // Pull out last drawn Destination at this row
        Object lastValue = (null == rowView) ? null : rowView.getTag(owner.tagKey);

        // Check whether the row already shows this destination
        boolean sameRow = (null != lastValue) && lastValue.equals(destination);

        // If row is null or different view type than we need to reinflate
        if ((null == rowView) || (lastValue instanceof HeaderDestination) != (destination instanceof HeaderDestination))
        {
            // If so then create a new view using our inflater
            rowView = owner.getActivity().getLayoutInflater().inflate((destination instanceof HeaderDestination)
                            ? R.layout.briroto_destination_header
                            : R.layout.briroto_destination_item,
                parent, false);
        }

        // Update tag
        rowView.setTag(owner.tagKey, destination);

        // If we are not setting up a header then set up its state
        if (!(destination instanceof HeaderDestination))
        {
            // Update background
            boolean even = 0 == position % 2;
            SendUtils.setBackgroundKeepPadding(rowView, even
                            ? R.drawable.briroto_list_row_even_bg
                            : R.drawable.briroto_list_row_odd_bg);

            // Update check
            boolean checked = (destination == owner.selectedPlace);
            // A row also shows as checked when its coordinates equal the share destination
            // exactly, which covers a restored destination that is a different object.
            if (!checked && (null != destination)) {
                ShareRequest ticketBuilder = owner.getG().getTicketBuilder();
                if ((null != ticketBuilder) && (null != ticketBuilder.destination) && ticketBuilder.destination.hasLocation()) {
                    checked = (ticketBuilder.destination.latitude == destination.getLatitude()) && (ticketBuilder.destination.longitude == destination.getLongitude());
                }
            }

            BusyImage ivCheck = (BusyImage)rowView.findViewById(R.id.briroto_image_checked);
            if (checked) {
                // The busy image replaces the check only while geocoding; once it ends, the normal
                // check image goes back.
                if (owner.resolving && !ivCheck.isBusy()) {
                    ivCheck.setBusy();
                } else if (!owner.resolving && ivCheck.isBusy()) {
                    ivCheck.setImageResource(R.drawable.briroto_people_picker_check_normal);
                }
            } else {
                if (ivCheck.isBusy()) {
                    ivCheck.setImageResource(R.drawable.briroto_people_picker_check_normal);
                }
            }

            SendUtils.setViewVisibility(ivCheck, checked ? View.VISIBLE : View.GONE);
        }

        // If we have a valid destination instance
        if (null != destination) {
            // If it's a heading then just bind the heading to the parent
            if (destination instanceof HeaderDestination) {
                // Set title text
                SendUtils.setTextIfChanged((TextView) rowView.findViewById(R.id.briroto_text), destination.getName());
            } else {
                // Only update name and address if necessary
                if (!sameRow) {
                    // Pull out views
                    TextView name = (TextView) rowView.findViewById(R.id.briroto_text_name);
                    TextView address = (TextView) rowView.findViewById(R.id.briroto_text_address);

                    // Update name if necessary
                    String nameStr = destination.getName();
                    if (!Helpers.isEmpty(nameStr)) {
                        boolean[] hints = new boolean[nameStr.length()];
                        HtmlTextBuilder.matchHighlights(nameStr, hints, owner.query, DestinationFragment.SEPARATORS);
                        SendUtils.setStyledText(name, new HtmlTextBuilder().appendHighlighted(nameStr, hints));
                        SendUtils.setViewVisibility(name, View.VISIBLE);
                    } else {
                        SendUtils.setTextIfChanged(name, "");
                        SendUtils.setViewVisibility(name, View.GONE);
                    }

                    // Update address if necessary
                    String addressStr = destination.getExtraInfo();
                    if (!Helpers.isEmpty(addressStr)) {
                        boolean[] hints = new boolean[addressStr.length()];
                        HtmlTextBuilder.matchHighlights(addressStr, hints, owner.query, DestinationFragment.SEPARATORS);
                        SendUtils.setStyledText(address, new HtmlTextBuilder().appendHighlighted(addressStr, hints));
                        SendUtils.setViewVisibility(address, View.VISIBLE);
                    } else {
                        SendUtils.setTextIfChanged(address, "");
                        SendUtils.setViewVisibility(address, View.GONE);
                    }
                }

                // Set distance based on distance to the place
                String distanceInfo = null;
                // A NaN distance means none has been computed yet, so the distance line is hidden.
                if (!Float.isNaN(destination.distanceMeters)) {
                    boolean usesMetricUnits = SendUtils.usesMetricUnits();
                    distanceInfo = Helpers.formatDistance(destination.distanceMeters, usesMetricUnits);
                    if (!Float.isNaN(destination.verticalDistance)) {
                        distanceInfo += ' ' + Helpers.formatBearing(destination.verticalDistance, false);
                    }
                }

                TextView distance = (TextView)rowView.findViewById(R.id.briroto_text_distance);
                if (!Helpers.isEmpty(distanceInfo)) {
                    SendUtils.setTextIfChanged(distance, Helpers.safeString(distanceInfo));
                    SendUtils.setViewVisibility(distance, View.VISIBLE);
                } else {
                    SendUtils.setTextIfChanged(distance, "");
                    SendUtils.setViewVisibility(distance, View.GONE);
                }
            }
        }

        // Return view for use
        return rowView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View maybeHeaderView, int position, long id)
    {
        // Pull out the destination for this item
        Destination destination = ((position >= 0) && (position < getCount())) ? getItem(position) : null;

        // If it's not a header then handle
        if (!(destination instanceof HeaderDestination))
        {
            // Handle the selection change
            owner.selectPlace(destination);

            // If the destination closes on select then go back
            if ((null != destination) && destination.closeOnSelect) {
                owner.getActivity().onBackPressed();
            }
        }
    }
}
