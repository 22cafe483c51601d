package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

/**
 * An IntentWrapper is an object that contains information about an intent.
 */
public interface IntentWrapper extends GCommon
{
    /**
     *  Sets the action for this intent.
     * @param action Action to encode into the intent.
     */
    public void setAction(String action);
    
    /**
     *  Returns the action for this intent.
     * @return Action assigned to the intent.
     */
    public String getAction();

    /**
     *  Sets the URL data.
     *
     * @param data URL data to set.
     */
    public void setData(String data);
        
    /**
     *  Gets the URL data for this IntentWrapper.
     * @see #setData
     *
     * @return URL data assigned to the intent.
     */
    public String getData();

    /**
     *  Sets the type.
     *
     * @param type Type data to set for the intent.
     */
    public void setType(String type);

    /**
     *  Gets the type for the IntentWrapper.
     * @see #setType
     *
     * @return String representing the type of the intent.
     */
    public String getType();

    /**
     *  Sets the package in which the intent is targeted.
     * @param pkg Destination package name.
     */
    public void setPackage(String pkg);

    /**
     *  Gets the target package of this IntentWrapper.
     * @see #setPackage
     *
     * @return String representing the target destination package of this intent.
     */
    public String getPackage();

    /**
     *  Sets the class name in which the intent is targeted.
     * @param name Name of the class.
     */
    public void setClassName(String name);

    /**
     *  Gets the class name in which the intent is targeted.
     * @see #setClassName
     *
     * @return String representing the target destination class of this intent.
     */
    public String getClassName();

    /**
     *  Assigns intent flags.
     * @param set Intent flags to set.
     */
    public void setFlags(int set);

    /**
     *  Returns the current intent flags for this intent.
     * @see #setFlags
     *
     * @return Flags of this intent
     */
    public int getFlags();
    
    /**
     *  Puts some string data into the intent.
     * @param key Name of data key to use as a lookup.
     * @param value Value to put into the key.
     */
    public void putString(String key, String value);
    
    /**
     *  Puts some integer data into the intent.
     * @see #putString
     *
     * @param key Name of data key to use as a lookup.
     * @param value Value to put into the key.
     */
    public void putInt(String key, int value);

    /**
     *  Puts some long data into the intent.
     * @see #putString
     *
     * @param key Name of data key to use as a lookup.
     * @param value Value to put into the key.
     */
    public void putLong(String key, long value);

    /**
     *  Puts some float data into the intent.
     * @see #putString
     *
     * @param key Name of data key to use as a lookup.
     * @param value Value to put into the key.
     */
    public void putFloat(String key, float value);

    /**
     *  Puts some double data into the intent.
     * @see #putString
     *
     * @param key Name of data key to use as a lookup.
     * @param value Value to put into the key.
     */
    public void putDouble(String key, double value);

    /**
     *  Puts some boolean data into the intent.
     * @see #putString
     *
     * @param key Name of data key to use as a lookup.
     * @param value Value to put into the key.
     */
    public void putBoolean(String key, boolean value);
}
