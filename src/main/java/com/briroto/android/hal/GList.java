/*
 * Extends LinkedList to meet the core GList interface, adding length, forward and reverse
 * Enumerations, a reversed copy, and a clone that builds a new list from this one.
 */
package com.briroto.android.hal;


import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;

public class GList<T> extends LinkedList<T> implements com.briroto.android.core.GList<T> 
{
private static final long serialVersionUID = 1L;
	
	public GList()
	{
	}
	
	public GList(GList<T> oldVector)
	{
		super(oldVector);
	}
	
	public int length()
	{
		return size();
	}
	
	public Enumeration<T> elements()
	{
		return new EnumerationWrapper<T>(super.iterator());
	}
	
	public Enumeration<T> reverseElements()
	{
		// Start past the last element so that previous() returns it first
		return new ReverseEnumerationWrapper<T>(super.listIterator(size()));
	}
	
	/**
	 * The iterator is wrapped so that remove() on it does nothing to the list.
	 */
	public Iterator<T> iterator()
	{
	    return new IteratorWrapper<T>(super.iterator());
	}
	
	public com.briroto.android.core.GList<T> reverse()
	{
		// The elements are copied before reversing, so this list keeps its original order.
		GList<T> result = new GList<T>(this);
		Collections.reverse(result);
		return result;
	}
	
	/**
	 * Clones the list.
	 * 
	 */
	public Object clone()
	{
	    return new GList<T>(this);
	}
}
