package com.briroto.android.kit.send;

/**
 * Describes the current state of the location providers on a device.
 */
public class ProviderState {
	/**
	 * True if the GPS location provider is available on this device (regardless of whether it
	 * is enabled or not).
	 */
	public boolean gpsAvailable = false;

	/**
	 * True if the network location provider is available on this device (regardless of whether it
	 * is enabled or not).
	 */
	public boolean networkAvailable = false;

	/**
	 * True if the GPS location provider is enabled.
	 */
	public boolean gpsEnabled = false;

	/**
	 * True if the network location provider is enabled.
	 */
	public boolean networkEnabled = false;
}
