package com.briroto.android.net;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * JSON-like value. The kind is 1 array, 2 object, 4 double, 8 long, 16 boolean, 32 string or 64
 * null, and only the container that matches the kind is allocated.
 */
public class DataNode implements GValue
{
    /**
     * Both numeric fields are filled, so getLong and getDouble work on either kind; e.g. 2.9
     * stores lVal 2.
     */
    public DataNode(double val){ kind = 4; dVal = val; lVal = (long)val;}
    public DataNode(long val){ kind = 8; lVal = val; dVal = (double)val;}
    public DataNode(boolean val){ kind = 16; bVal = val;}
    public DataNode(String val){ kind = 32; sVal = val;}
    /**
     * The null kind keeps NaN as its double, so isEqual never treats two nulls as equal numbers;
     * the check for them falls through to true.
     */
    public DataNode(){ kind = 64; dVal = Double.NaN;}
    public DataNode(int kind)
    {
        this.kind = kind;
        // Any kind other than 1 or 2 gets no containers, so put and add calls on it do nothing.
        arrayItems = (1 == kind) ? new GVector<GValue>() : null;
        mapItems = (2 == kind) ? new Hashtable<String, GValue>() : null;
    }

    public int getType()
    {
        return kind;
    }

    public boolean isArray()
    {
        return (1 == kind);
    }

    public boolean isObject()
    {
        return (2 == kind);
    }

    public boolean isNumber()
    {
        return (4 == kind);
    }

    public boolean isBoolean()
    {
        return (16 == kind);
    }

    public boolean isString()
    {
        return (32 == kind);
    }

    public boolean isNull()
    {
        return (64 == kind);
    }

    public boolean isLong()
    {
        return (8 == kind);
    }

    public int size()
    {
        // A scalar reports size 0.
        return (null != arrayItems) ? arrayItems.size() : ((null != mapItems) ? mapItems.size() : 0);
    }

    /**
     * Deep copy: child nodes are copied too, while the string is shared since strings are
     * immutable.
     */
    public GValue copy()
    {
        // Create new one and fill it in
        DataNode copy = new DataNode(kind);
        copy.lVal = lVal;
        copy.bVal = bVal;
        copy.dVal = dVal;
        copy.sVal = sVal;
        switch (kind)
        {
        case 1:
            {
                // Copy array elements
                int size = arrayItems.size();
                for (int ii=0; ii<size; ++ii)
                {
                    // Copy this object
                    GValue item = arrayItems.elementAt(ii);
                    copy.arrayItems.addElement(item.copy());
                }
            }
            break;
        case 2:
            {
                // Copy object elements
                Enumeration<String> en = mapItems.keys();
                while (en.hasMoreElements())
                {
                    // Copy this object
                    String key = en.nextElement();
                    GValue item = mapItems.get(key);
                    copy.mapItems.put(key, item.copy());
                }
            }
            break;
        }
        return copy;
    }

    /**
     * Arrays append the other's items, or the other itself if it is not an array. Objects merge
     * key by key, recursing into existing keys, and scalars take the other's value. Without force,
     * the shape and the kind must match.
     */
    public boolean merge(GValue other, boolean force)
    {
        // Check that the shape matches
        if (!force && !matchesShape(Helpers.wrapThis(this), other))
        {
            // Bad shape
            return false;
        }

        // Check kind of match
        if (1 == kind)
        {
            // Check if we were provided an array
            if (1 == other.getType())
            {
                // Append each of the items to this array
                Enumeration<GValue> en = other.getArray().elements();
                while (en.hasMoreElements())
                {
                    // Copy this item
                    GValue item = en.nextElement();
                    addObject(item.copy());
                }
            }
            else
            {
                // Append the single item to this array
                addObject(other);
            }
            return true;
        }

        // Check if we are not doing a forced set through shape
        if (!force && (kind != other.getType()))
        {
            // Not an array and types don't match, so can't set it
            return false;
        }

        // Check kind of value we are copying
        switch (other.getType())
        {
        case 1:
            {
                // Clear existing values
                reset();

                // Rebuild the array
                Enumeration<GValue> en = other.getArray().elements();
                while (en.hasMoreElements())
                {
                    // Copy this item
                    GValue item = en.nextElement();
                    addObject(item.copy());
                }
            }
            break;
        case 2:
            {
                // Cleanup the map if we are not already an object
                if (2 != kind)
                {
                    // Turns this node into an empty object before merging when it was some other
                    // kind; this happens only with force.
                    compact();
                }

                // Copy the map
                Enumeration<String> en = other.getKeys();
                while (en.hasMoreElements())
                {
                    // Copy all of the items we can get
                    String key = en.nextElement();
                    GValue value = other.getObject(key);
                    GValue item = getObject(key);
                    if (null != item)
                    {
                        item.merge(value, force);
                    }
                    else
                    {
                        putValue(key, value.copy());
                    }
                }
            }
            break;
        case 4:
            {
                // Both numeric fields are set, so a long read from a merged double is truncated.
                setDouble(other.getDouble());
            }
            break;
        case 8:
            {
                set(other.getLong());
            }
            break;
        case 16:
            {
                set(other.getBoolean());
            }
            break;
        case 32:
            {
                // Despite its name, setNull stores the string and makes this a string node.
                setNull(other.getString());
            }
            break;
        case 64:
            {
                clear();
            }
            break;
        }
        return true;
    }

    /**
     * A filter array matches anything. A filter object matches an object whose keys that appear in
     * the filter match recursively, and extra keys are allowed. Scalars need the same kind, so a
     * long does not match a double.
     */
    private static boolean matchesShape(GValue filter, GValue value)
    {
        boolean match = false;

        // Check what type the filter is
        switch (filter.getType())
        {
        case 1:
            match = true;
            break;
        case 2:
            // Loop through all filter data
            if (value.getType() == 2)
            {
                // Loop through all values in the object
                match = true;
                Enumeration<?> en = value.getKeys();
                while (en.hasMoreElements())
                {
                    // Make sure that this key matches
                    String key = (String)en.nextElement();
                    GValue item = value.getObject(key);
                    GValue filterItem = filter.getObject(key);
                    if (null != filterItem)
                    {
                        // Check if shapes match
                        match &= matchesShape(filterItem, item);
                    }
                    else
                    {
                        // Skip it
                        continue;
                    }
                }
            }
            break;
        default:
            match = (value.getType() == filter.getType());
            break;
        }

        // Return the match that we have
        return match;
    }

    public double getDouble()
    {
        return dVal;
    }

    public long getLong()
    {
        return lVal;
    }

    public boolean getBoolean()
    {
        return bVal;
    }

    public String getString()
    {
        return sVal;
    }

    @Override
    public GValue getObject(String key)
    {
        if (null == mapItems)
        {
            return null;
        }
        return mapItems.get(key);
    }

    @Override
    public double getDouble(String key)
    {
        if (null == mapItems)
        {
            return 0.0;
        }
        GValue value = mapItems.get(key);
        return (null != value) ? value.getDouble() : 0.0;
    }

    @Override
    public long getLong(String key)
    {
        if (null == mapItems)
        {
            return 0;
        }
        GValue value = mapItems.get(key);
        return (null != value) ? value.getLong() : 0;
    }

    @Override
    public boolean getBoolean(String key)
    {
        if (null == mapItems)
        {
            return false;
        }
        GValue value = mapItems.get(key);
        return (null != value) ? value.getBoolean() : false;
    }

    @Override
    public boolean hasKey(String key)
    {
        if (null == mapItems)
        {
            return false;
        }
        GValue value = mapItems.get(key);
        // Returns the stored value read as a boolean, not whether the key exists; hasNull tests
        // for the key.
        return (null != value) ? value.getBoolean() : false;
    }

    @Override
    public String getString(String key)
    {
        if (null == mapItems)
        {
            return null;
        }
        GValue item = mapItems.get(key);
        return (null != item) ? item.getString() : null;
    }

    @Override
    public Enumeration<String> getKeys()
    {
        if (null == mapItems)
        {
            return null;
        }
        return mapItems.keys();
    }

    public boolean hasNull(String key)
    {
        if (null == mapItems)
        {
            return false;
        }
        return mapItems.containsKey(key);
    }

    public GArray<GValue> getArray()
    {
        return arrayItems;
    }

    public GValue getObjectAt(int pos)
    {
        // Out of range or non-array reads give null, 0 or false rather than throwing; a negative
        // pos is not guarded.
        if ((null == arrayItems) || (arrayItems.size() <= pos))
        {
            return null;
        }
        return arrayItems.elementAt(pos);
    }

    public double getDouble(int pos)
    {
        if ((null == arrayItems) || (arrayItems.size() <= pos))
        {
            return 0.0;
        }
        GValue item = arrayItems.elementAt(pos);
        return item.getDouble();
    }

    public long getLong(int pos)
    {
        if ((null == arrayItems) || (arrayItems.size() <= pos))
        {
            return 0;
        }
        GValue item = arrayItems.elementAt(pos);
        return item.getLong();
    }

    public boolean isNullAt(int pos)
    {
        if ((null == arrayItems) || (arrayItems.size() <= pos))
        {
            return false;
        }
        GValue item = arrayItems.elementAt(pos);
        return item.getBoolean();
    }

    public String getString(int pos)
    {
        if ((null == arrayItems) || (arrayItems.size() <= pos))
        {
            return null;
        }
        GValue item = arrayItems.elementAt(pos);
        return item.getString();
    }

    public void setDouble(double val)
    {
        // Reset everything else
        kind = 4;
        dVal = val;
        lVal = (long)val;
        sVal = null;
        // lVal is filled too, so getLong after setDouble returns the truncated value.
        arrayItems = null;
        mapItems = null;
    }

    public void set(long val)
    {
        // Reset everything else
        kind = 8;
        lVal = val;
        dVal = (double)val;
        sVal = null;
        arrayItems = null;
        mapItems = null;
    }

    public void set(boolean val)
    {
        // Reset everything else
        kind = 16;
        bVal = val;
        sVal = null;
        arrayItems = null;
        mapItems = null;
    }

    public void setNull(String val)
    {
        // Reset everything else
        kind = 32;
        sVal = val;
        arrayItems = null;
        mapItems = null;
    }

    public void clear()
    {
        // Reset everything else
        kind = 64;
        sVal = null;
        arrayItems = null;
        mapItems = null;
    }

    public void reset()
    {
        // Reset everything else
        kind = 1;
        sVal = null;
        // Resetting to an empty array is how merge rebuilds an array from scratch.
        arrayItems = new GVector<GValue>();
        mapItems = null;
    }

    public void compact()
    {
        // Reset everything else
        kind = 2;
        sVal = null;
        arrayItems = null;
        mapItems = new Hashtable<String, GValue>();
    }

    public void putValue(String key, GValue value)
    {
        // Check if available
        if (null == mapItems)
        {
            return;
        }

        // Add to map
        mapItems.put(key, value);
    }

    @Override
    public void put(String key, double value)
    {
        // Check if available
        if (null == mapItems)
        {
            return;
        }

        // Add to map
        mapItems.put(key, new DataNode(value));
    }

    @Override
    public void put(String key, long value)
    {
        // Check if available
        if (null == mapItems)
        {
            return;
        }

        // Add to map
        mapItems.put(key, new DataNode(value));
    }

    @Override
    public void put(String key, boolean value)
    {
        // Check if available
        if (null == mapItems)
        {
            return;
        }

        // Add to map
        mapItems.put(key, new DataNode(value));
    }

    @Override
    public void put(String key, String value)
    {
        // Check if available
        if (null == mapItems)
        {
            return;
        }

        // Add to map
        mapItems.put(key, new DataNode(value));
    }

    public void putNull(String key)
    {
        // Check if available
        if (null == mapItems)
        {
            return;
        }

        // Add to map
        mapItems.put(key, new DataNode());
    }

    public void remove(String key)
    {
        // Check if available
        if (null == mapItems)
        {
            return;
        }

        // Remove from map
        mapItems.remove(key);
    }

    public void append(GValue value)
    {
        merge(value, true);
    }

    public void addObject(GValue value)
    {
        // Check if available
        if (null == arrayItems)
        {
            return;
        }

        // Add to array
        arrayItems.addElement(value);
    }

    @Override
    public void addDouble(double value)
    {
        // Check if available
        if (null == arrayItems)
        {
            return;
        }

        // Add to array
        arrayItems.addElement(new DataNode(value));
    }

    @Override
    public void addLong(long value)
    {
        // Check if available
        if (null == arrayItems)
        {
            return;
        }

        // Add to array
        arrayItems.addElement(new DataNode(value));
    }

    @Override
    public void addBoolean(boolean value)
    {
        // Check if available
        if (null == arrayItems)
        {
            return;
        }

        // Add to array
        arrayItems.addElement(new DataNode(value));
    }

    @Override
    public void addNull(String value)
    {
        // Check if available
        if (null == arrayItems)
        {
            return;
        }

        // Add to array
        arrayItems.addElement(new DataNode(value));
    }

    public void insertObject(int index, GValue value)
    {
        // Check if available
        if ((null == arrayItems) || (arrayItems.size() < index))
        {
            return;
        }

        // Set position in array
        arrayItems.insertElementAt(value, index);
    }

    public void setObjectAt(int index, GValue value)
    {
        // Check if available
        if ((null == arrayItems) || (arrayItems.size() <= index))
        {
            return;
        }

        // Set position in array
        arrayItems.setElementAt(value, index);
    }

    /**
     * Despite its name, this overwrites an existing slot and does not insert.
     */
    public void insertDouble(int index, double value)
    {
        // Check if available
        if ((null == arrayItems) || (arrayItems.size() <= index))
        {
            return;
        }

        // Add to array
        arrayItems.setElementAt(new DataNode(value), index);
    }

    @Override
    public void put(int index, long value)
    {
        // Check if available
        if ((null == arrayItems) || (arrayItems.size() <= index))
        {
            return;
        }

        // Add to array
        arrayItems.setElementAt(new DataNode(value), index);
    }

    @Override
    public void put(int index, boolean value)
    {
        // Check if available
        if ((null == arrayItems) || (arrayItems.size() <= index))
        {
            return;
        }

        // Add to array
        arrayItems.setElementAt(new DataNode(value), index);
    }

    public void insertString(int index, String value)
    {
        // Check if available
        if ((null == arrayItems) || (arrayItems.size() <= index))
        {
            return;
        }

        // Add to array
        arrayItems.setElementAt(new DataNode(value), index);
    }

    public void setNullAt(int index)
    {
        // Check if available
        if ((null == arrayItems) || (arrayItems.size() <= index))
        {
            return;
        }

        // Set position in array
        arrayItems.setElementAt(new DataNode(), index);
    }

    public void remove(int pos)
    {
        // Check if available
        if (null == arrayItems)
        {
            return;
        }

        // Remove from array
        arrayItems.removeElementAt(pos);
    }

    public void removeObject(GValue value)
    {
        // Check if available
        if (null == arrayItems)
        {
            return;
        }

        // Remove from array
        arrayItems.removeElement(value);
    }

    public boolean isEqual(GValue other, boolean recursive)
    {
        // The comparison below always goes down the tree.
        return isEqual((GCommon)other);
    }

    public boolean isEqual(GCommon otherCommon)
    {
        // Check for null and same object
        DataNode other = (DataNode)otherCommon;
        if (null == other)
        {
            return false;
        }

        // Check same type
        if (kind != other.kind)
        {
            return false;
        }

        // Check each value as appropriate to type
        switch (kind)
        {
        case 1:
            {
                // Check array size
                int length = arrayItems.size();
                if (length != other.arrayItems.size())
                {
                    return false;
                }

                // Check array values
                for (int i=0; i<length; ++i)
                {
                    GValue item1 = arrayItems.elementAt(i);
                    GValue item2 = other.arrayItems.elementAt(i);
                    if (!item1.isEqual(item2))
                    {
                        return false;
                    }
                }
            }
            break;
        case 2:
            {
                // Check for valid objects
                if (mapItems.size() != other.mapItems.size())
                {
                    return false;
                }

                // Loop through all the keys and compare values
                Enumeration<String> en = mapItems.keys();
                while (en.hasMoreElements())
                {
                    // Grab the items
                    String key = en.nextElement();
                    GValue item1 = mapItems.get(key);
                    GValue item2 = other.mapItems.get(key);

                    // Check for valid items
                    if ((null == item2) ||
                        !item1.isEqual(item2))
                    {
                        return false;
                    }
                }
            }
            break;
        case 4:
            // Uses ==, so NaN is never equal to NaN and 0.0 equals -0.0.
            return (dVal == other.dVal);
        case 8:
            return (lVal == other.lVal);
        case 16:
            return (bVal == other.bVal);
        case 32:
            return Helpers.safeEquals(sVal, other.sVal);
        }
        return true;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return copy();
    }

    // Private variables
    private int kind;
    private long lVal;
    private boolean bVal;
    private double dVal;
    private String sVal;
    private Hashtable<String, GValue> mapItems;
    private GVector<GValue> arrayItems;
}
