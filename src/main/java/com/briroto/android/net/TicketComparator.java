/*
 * Gives a Comparator of Ticket values its own type name.
 */
package com.briroto.android.net;

import com.briroto.android.api.Ticket;

import java.util.Comparator;

interface TicketComparator extends Comparator<Ticket> {
}
