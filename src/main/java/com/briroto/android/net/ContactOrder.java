/*
 * A comparator type for ordering PersonEntry objects; it adds no methods.
 */
package com.briroto.android.net;

import java.util.Comparator;

interface ContactOrder extends Comparator<PersonEntry>
{
}
