package com.briroto.android.core;

import java.util.Enumeration;

/**
 * This is an abstract storage interface for leaf and branch style data.
 * Leafs are raw value types like integers, floats, strings, etc.
 * Branches are containers that can either be arrays (group of unnamed values) or
 * objects (dictionaries of named values).
 */
public interface GValue extends GComparable
{
    /**
     * Get the type of the value.
     * @return Type of data.
     */
    public int getType();

    /**
     * Check if the data contains an array of values.
     * @return  Array indicator.
     */
    public boolean isArray();

    /**
     * Check if the data contains an object composed of key/value pairs where keys are strings.
     * @return  Object indicator.
     */
    public boolean isObject();

    /**
     * Check if this object is numeric.
     * @return  Numeric indicator.
     */
    public boolean isNumber();

    /**
     * Check if this object contains a toggle value.
     * @return  Toggle indicator.
     */
    public boolean isBoolean();

    /**
     * Check if this object contains a textual value.
     * @return  Textual data indicator.
     */
    public boolean isString();

    /**
     * Check if this object contains a null value.
     * @return  Null object indicator.
     */
    public boolean isNull();

    /**
     * Check if this GValue instance is a container for long value.
     * @return isLong value indicator.
     */
    public boolean isLong();

    /**
     * Read current size of the value.
     * @return  Number of elements under this object.
     */
    public int size();

    /**
     * Returns a copy of this node.
     *
     * @return	Copy of this data node.
     */
    public GValue copy();

    /**
     * Performs equality comparison between this object and given argument.
     *
     * @param   obj                 To be compared GValue instance.
     * @param   bRecursiveEquality  Whether recursive (going down the tree) comparison should be performed.
     *
     * @return  True if equal, otherwise false.
     */
    public boolean isEqual(final GValue obj, boolean bRecursiveEquality);

    /**
     * Get number representation of the value.
     * @return  Numeric value.
     */
    public double getDouble();

    /**
     * Get integer representation of the value.
     * @return  Integer value.
     */
    public long getLong();

    /**
     * Get boolean representation of the value.
     * @return  Boolean value.
     */
    public boolean getBoolean();

    /**
     * Get string representation of the value.
     * @return  String value.
     */
    public String getString();

    /**
     * Get child GValue object given the key used to identify that child.
     * @param   strChild    The name of the child GValue to retrieve.
     * @return  Retrieved child GValue object.
     */
    public GValue getObject(final String strChild);

    /**
     * Get double (or float) representation of the GValue referred to by the child key name.
     * @param   strChild    The name of the child GValue to retrieve.
     * @return  Double/float value for the child GValue.
     */
    public double getDouble(final String strChild);

    /**
     * Get 64-bit integer representation of the GValue referred to by the child key name.
     * @param   strChild    The name of the child GValue to retrieve.
     * @return  64-bit integer value for the child GValue.
     */
    public long getLong(final String strChild);

    /**
     * Reads a child as a boolean, as getBoolean(String) does; hasNull tests whether the child exists.
     * @param   strChild    The name of the child GValue to retrieve.
     * @return  The child's boolean value, or false if there is none.
     */
    public boolean hasKey(final String strChild);

    /**
     * Returns the boolean value of a child, or false if there is none.
     */
    public boolean getBoolean(final String strChild);

    /**
     * Get string representation of the GValue object referred to by the child key name.
     * @param   strChild    The name of the child GValue to retrieve.
     * @return  String value for the child GValue.
     */
    public String getString(final String strChild);

    /**
     * Return enumeration of the keys in this node.
     * @return  Enumeration of strings.
     */
    public Enumeration<String> getKeys();

    /**
     * Check if a child GValue of the name of the key exists.
     * @param   strKey  Name of the key to look for.
     * @return  True if the key exists, whatever its value, otherwise false.
     */
    public boolean hasNull(final String strKey);

    /**
     * Get array representation of this object.
     * @return  Object wrapped into a wrapper providing array access level.
     */
    public GArray<GValue> getArray();

    /**
     * Get i-th child of passed in object.
     * @param   nIndex  Index for the child object.
     * @return  The child GValue at index.
     */
    public GValue getObjectAt(final int nIndex);

    /**
     * Get double (or float) representation of the child GValue at the index.
     * @param   nIndex      Index of child value to retrieve.
     * @return  Double/float value for the child GValue.
     */
    public double getDouble(final int nIndex);

    /**
     * Get 64-bit integer representation of the child GValue at the index.
     * @param   nIndex      Index of child value to retrieve.
     * @return 64-bit integer value for the child GValue.
     */
    public long getLong(final int nIndex);

    /**
     * Reads a child of the array as a boolean.
     * @param   nIndex  Index of child value to retrieve.
     * @return  The child's boolean value, or false if there is none.
     */
    public boolean isNullAt(final int nIndex);

    /**
     * Get string representation of the GValue object referred to by the child index.
     * @param   nIndex      Index of child value to retrieve.
     * @return string representation of the value stored at passed in index.
     */
    public String getString(final int nIndex);

    /**
     * Set value of this GValue instance to the passed in double/float value.
     * @param   dblValue    Double/float value to assign to the object.
     */
    public void setDouble(final double dblValue);

    /**
     * Set value of this GValue instance to the passed in 64-bit long value.
     * @param   lValue      64-bit long value to assign to the object.
     */
    public void set(final long lValue);

    /**
     * Set value of this GValue instance to the passed in boolean value.
     * @param   bValue   Boolean value to assign to the GValue.
     */
    public void set(final boolean bValue);

    /**
     * Set child GValue identified by passed in key to hold null value.
     * @param   strChild    Identifier of the child value to modify.
     */
    public void setNull(final String strChild);

    /**
     * Three separate ways of resetting state; their effects differ by implementation.
     */
    public void clear();
    public void reset();
    public void compact();

    /**
     * Attach child GValue described by 'value' parameter to this object by using 'strChild' key as its id.
     * @param   strChild    Key name of the child GValue.
     * @param   value       GValue to attach as a child.
     */
    public void putValue(final String strChild, final GValue value);

    /**
     * Attach double/float value as child GValue.
     * @param   strChild    Key name of the child GValue.
     * @param   dblValue    Value to attach as a child.
     */
    public void put(final String strChild, final double dblValue);

    /**
     * Attach 64-bit integer value as child GValue.
     * @param   strChild    Key name of the child GValue.
     * @param   lValue      Value to attach as a child.
     */
    public void put(final String strChild, final long lValue);

    /**
     * Attach boolean value as child GValue.
     * @param   strChild    Key name of the child GValue.
     * @param   fValue      Value to attach as a child.
     */
    public void put(final String strChild, final boolean fValue);

    /**
     * Attach String value as child GValue.
     * @param   strChild    Key name of the child GValue.
     * @param   strValue    Value to attach as a child.
     */
    public void put(final String strChild, final String strValue);

    /**
     * Attach null child to this GValue object.
     * @param   strChild    Key name of the child GValue.
     */
    public void putNull(final String strChild);

    /**
     * Remove child GValue corresponding to the key.
     * @param   strChild    Key name of the child GValue.
     */
    public void remove(final String strChild);

    /**
     * Copy all key/value pairs from the passed in object to this one.
     * @param   value   Object to merge into this one.
     * @param   force   Whether to merge over a different shape or kind.
     * @return  False if the shapes did not match.
     */
    public boolean merge(final GValue value, boolean force);

    /**
     * Add a double/float value as a child value of this GValue object.
     *
     * @param   dblValue    Value to add as a child.
     */
    public void addDouble(final double dblValue);

    /**
     * Add a 64-bit integer value as a child value of this GValue object.
     *
     * @param   lValue      Value to add as a child.
     */
    public void addLong(final long lValue);

    /**
     * Add a boolean value as a child value of this GValue object.
     *
     * @param   fValue      Value to add as a child.
     */
    public void addBoolean(final boolean fValue);

    /**
     * Add a child GValue to this array.
     *
     * @param   value       Value to add as a child.
     */
    public void addObject(final GValue value);

    /**
     * Add a string value as a child value of this GValue object.
     *
     * @param   strChild    Value to add as a child.
     */
    public void addNull(final String strChild);

    /**
     * Attach child GValue described by 'value' parameter to this object at 'nIndex'.
     *
     * @param   nIndex      Index where to insert object child.
     * @param   value       GValue to attach as a child.
     */
    public void insertObject(final int nIndex, final GValue value);
    /**
     * Replaces the child at the index, whereas insertObject inserts one there.
     */
    public void setObjectAt(final int nIndex, final GValue value);

    /**
     * Attach double/float value as child GValue.
     * @param   nIndex      Index where to insert the child.
     * @param   dblValue    Value to attach as a child.
     */
    public void insertDouble(final int nIndex, final double dblValue);

    /**
     * Attach 64-bit integer value as child GValue.
     * @param   nIndex      Index to place value at.
     * @param   lValue      Value to attach as a child.
     */
    public void put(final int nIndex, final long lValue);

    /**
     * Attach boolean value as child GValue.
     * @param   nIndex      Index to place value at.
     * @param   fValue      Value to attach as a child.
     */
    public void put(final int nIndex, final boolean fValue);

    /**
     * Attach String value as child GValue.
     * @param   nIndex      Index where to insert string child.
     * @param   strValue    Value to attach as a child.
     */
    public void insertString(final int nIndex, final String strValue);

    /**
     * Set child at the index to null.
     * @param   nIndex      Index of the null child.
     */
    public void setNullAt(final int nIndex);

    /**
     * Remove child GValue at the index.
     * @param   nIndex      Index of child to remove.
     */
    public void remove(final int nIndex);

    /**
     * Append the elements of the passed in array to this one.
     * @param   value   Object to be merged into this one.
     */
    public void append(final GValue value);

    /**
     * Removes a value from an array.
     */
    public void removeObject(final GValue value);
}
