/*
 * Marker interface that adds nothing to Comparator<Ticket>.
 */
package com.briroto.android.net;

import com.briroto.android.api.Ticket;

import java.util.Comparator;

interface TicketComparator2 extends Comparator<Ticket>
{
}
