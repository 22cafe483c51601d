/*
 * Forwards hasNext and next to a wrapped Iterator while making remove a no-op, so callers cannot
 * delete elements through it.
 */
package com.briroto.android.hal;

import java.util.Iterator;

class IteratorWrapper<T> implements Iterator<T> {

	private Iterator<T> iterator;
	
	public IteratorWrapper(Iterator<T> iterator) {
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
