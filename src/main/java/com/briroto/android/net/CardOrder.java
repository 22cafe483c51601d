/*
 * Names the comparator type used to order a person's place entries.
 */
package com.briroto.android.net;

import java.util.Comparator;

interface CardOrder extends Comparator<PlaceInfo> { /* Empty */ }
