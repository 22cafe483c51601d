/*
 * Wraps GVector's iterator, forwarding hasNext and next while ignoring remove, so iterating a
 * GVector never removes elements through the iterator.
 */
package com.briroto.android.hal;

import java.util.Iterator;

class VectorIteratorWrapper<T> implements Iterator<T> {

	private Iterator<T> iterator;
	
	public VectorIteratorWrapper(Iterator<T> iterator) {
		this.iterator = iterator;
	}
	
    @Override
	public boolean hasNext() {
		return iterator.hasNext();
	}
	
    @Override
	public T next() {
		return iterator.next();
	}
	
    @Override
    public void remove() 
    {
        // Intentionally empty
    }
}
