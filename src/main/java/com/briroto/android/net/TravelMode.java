/*
 * Holds a travel mode code and an optional settings value, compares them, and stores them in a
 * GValue node under "type" and "settings". parseMode and modeToString convert between codes 1 to 4
 * and the strings driving, bicycling, walking and airline. parseMode gives 0 for empty or unknown
 * text, and modeToString gives "default" for any other code.
 */
package com.briroto.android.net;

import com.briroto.android.api.Schedule;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;

class TravelMode implements Schedule
{
	public TravelMode()
	{
	}

	public TravelMode(int mode, GValue settings)
	{
		m_mode = mode;
		m_settings = settings;
	}

    //--------------------------------------------------------------------------
    // SCHEDULE METHODS

	public int getMode()
	{
		return m_mode;
	}

	public GValue getSettings()
	{
		return m_settings;
	}

    //--------------------------------------------------------------------------
    // GCOMMON METHODS

	public boolean isEqual(GCommon obj)
	{
		// scalars must match exactly
		TravelMode travelMode = (TravelMode)obj;
		// A null argument returns false; an argument of another class fails at the cast above with
		// ClassCastException.
		if (null == travelMode) return false;
		if (m_mode != travelMode.m_mode) return false;
		
		// compare settings (if there are any)
		if (null == m_settings)
		{
			// Both settings null counts as equal, while exactly one null does not.
			if (null != travelMode.m_settings) return false;
		}
		else
		{
			if (null == travelMode.m_settings) return false;
			// Deep comparison of settings is delegated to GValue.isEqual.
			if (!m_settings.isEqual(travelMode.m_settings)) return false;
		}

		return true;
	}

    public void writeTo(GValue node, int type)
    {
    	// scalar properties
    	node.put(Helpers.staticString("type"), m_mode);

    	// settings (if there are any)
    	if (null != m_settings)
    	{
    		// Settings are written only when present, so a stored node may lack the key.
    		node.putValue(Helpers.staticString("settings"), m_settings);
    	}
    }
    
    /**
     * Both fields are overwritten, so a default-constructed instance can be filled from a stored
     * node.
     */
    public void readFrom(GValue node)
    {
    	// scalar properties
    	m_mode = (int)node.getLong(Helpers.staticString("type"));
    	m_settings = node.getObject(Helpers.staticString("settings"));
    }

    //--------------------------------------------------------------------------
    // HELPER METHODS
    
    public static int parseMode(String type)
    {
    	// Empty text returns 0 here, and unknown text such as "running" falls through to the final
    	// return 0.
    	if (Helpers.isEmpty(type)) return 0;
    	if (type.equals("driving")) return 1;
    	else if (type.equals("bicycling")) return 2;
    	else if (type.equals("walking")) return 3;
    	else if (type.equals("airline")) return 4;
    	return 0;
    }
    
    public static String modeToString(int mode)
    {
    	switch (mode)
    	{
    	case 1: return Helpers.staticString("driving");
    	case 2: return Helpers.staticString("bicycling");
    	case 3: return Helpers.staticString("walking");
    	case 4: return Helpers.staticString("airline");
    	default: return Helpers.staticString("default");
    	}
    }

    //--------------------------------------------------------------------------
    // PRIVATE FIELDS

	private int m_mode;

	private GValue m_settings;
}
