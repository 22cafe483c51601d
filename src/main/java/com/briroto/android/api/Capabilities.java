package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * 
 * This client capabilities interface.
 * 
 */
public interface Capabilities extends GCommon
{
	/**
	 * Returns a human readable description of the capabilities.
	 * 
	 * @return A string describing the flags.
	 * 
	 * @sa isEnabled, isSupported
	 */
	public String getLabel();
	
	/**
	 * Returns whether all of the provided capabilities are enabled.
	 * 
	 * @return Boolean indicating whether all of the provided capabilities are enabled.
	 * 
	 * @sa isActive, isSupported
	 */
	public boolean isEnabled();
	
	/**
	 * Returns whether the user has indicated that SDK should be "active" for location gathering.
	 * 
	 * @return Boolean indicating the state of the active flag.
	 * 
	 * @sa isEnabled, isSupported
	 */
	public boolean isActive();

    /**
     * Returns whether the user has indicated that SDK should be "ready" for tracking or not.
     *
     * @return Boolean indicating the state of the ready flag.
     *
     * @sa isEnabled, isSupported
     */
    public boolean isReady();
	
	/**
	 * Returns whether all of the provided capabilities are supported by the hardware.
	 * 
	 * @return Boolean indicating whether all of the provided capabilities are supported by the hardware.
	 * 
	 * @sa isEnabled, isActive
	 */
	public boolean isSupported();
	
	/**
	 * Returns a human friendly label for the specified code.
	 * 
	 * @param code The code for the desired name.
	 * 
	 * @sa getCount
	 * 
	 * @return A string containing the name for the code.
	 */
	public String getNameForCode(int code);
	
	/**
	 * Returns the count of all the possible states.
	 * 
	 * @sa getNameForCode, clear
	 * 
	 * @return An integer containing the count of all the possible states.
	 */
	public int getCount();

	/**
	 * Clears out all of the supplied capabilities.
	 * 
	 * @sa getNameForCode, getCount
	 * 
	 */
	public void clear();
}
