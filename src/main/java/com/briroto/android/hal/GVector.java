/*
 * Extends Vector to meet GArray, adding length, at, and a clone that returns a new GVector with
 * the same elements; removeRange is re-declared as public.
 */
package com.briroto.android.hal;

import com.briroto.android.core.GArray;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

public class GVector<T> extends Vector<T> implements GArray<T> 
{
	private static final long serialVersionUID = 1L; 

	
	public GVector() 
	{
	}
	
	public GVector(int capacity)
	{
		super(capacity);
	}
	
	public GVector(GVector<T> oldVector)
	{
		super(oldVector);
	}
	
	@Override
	public void sort(Comparator kc) 
	{
	    super.sort(kc);
    }
	
	public int length()
	{
		return size();
	}
	
	public T at(int i)
	{
	    return elementAt(i);
	}
	
	/**
	 * Clones the vector.
	 * 
	 */
	@Override
	public GArray<T> clone()
	{
	    return new GVector<T>(this);
	}
	
	@Override
    public void removeRange(int fromIndex, int toIndex) 
	{
        super.removeRange(fromIndex, toIndex);        
    }	
	
	@Override
	public Iterator<T> iterator()
    {
        // The iterator is wrapped so that remove() on the result leaves the vector unchanged.
        return new VectorIteratorWrapper<T>(super.iterator());
    }
}
