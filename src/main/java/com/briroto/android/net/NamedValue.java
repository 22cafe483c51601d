package com.briroto.android.net;

/**
 * Immutable holder for a typed name and value pair.
 */
class NamedValue implements PropertyItem
{
    public NamedValue(int type, String name, String value)
    {
        // Assign parameters
        this.type = type;
        this.name = name;
        this.value = value;
    }

    //---------------------------
    // PropertyItem
    //---------------------------
    public int getType()
    {
        // Type of the field
        return type;
    }

    public String getName()
    {
        // Name of the field
        return name;
    }

    public String getValue()
    {
        // Value of the field
        return value;
    }

    private int type;
    private String name;
    private String value;
}
