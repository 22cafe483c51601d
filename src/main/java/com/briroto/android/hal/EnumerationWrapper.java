/*
 * Adapts an Iterator to the older Enumeration interface by delegating hasMoreElements and
 * nextElement to hasNext and next.
 */
package com.briroto.android.hal;

import java.util.Enumeration;
import java.util.Iterator;

class EnumerationWrapper<T> implements Enumeration<T> {

	private Iterator<T> iterator;
	
	public EnumerationWrapper(Iterator<T> iterator) {
		this.iterator = iterator;
	}
	
	@Override
	public boolean hasMoreElements() {
		return iterator.hasNext();
	}
	
	@Override
	public T nextElement() {
		return iterator.next();
	}
}
