/*
 * Walks a ListIterator backwards as an Enumeration, so it must be given an iterator positioned at
 * the end, e.g. listIterator(size()).
 */
package com.briroto.android.hal;

import java.util.Enumeration;
import java.util.ListIterator;

class ReverseEnumerationWrapper<T> implements Enumeration<T> {

	private ListIterator<T> listIterator;
	
    public ReverseEnumerationWrapper(ListIterator<T> listIterator)
	{
		this.listIterator = listIterator;
	}
	
	@Override
	public boolean hasMoreElements() 
	{
	    return listIterator.hasPrevious();
	}
	
	@Override
	public T nextElement() 
	{
	    return listIterator.previous();
	}
}
