/*
 * Receives the result of a flight status request: GogoFlightStatusJob calls onFlightUnavailable on
 * failure; otherwise it calls onFlightInfo when a position was parsed, then onFlightNumber.
 */
package com.briroto.android.net;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GValue;

public interface FlightStatusCallback extends GCommon  {
	public void onFlightInfo(GLocation flightInfo);
	public void onFlightNumber(String number, GValue flightNumberInfo, boolean online);
    public void onFlightUnavailable();
}
