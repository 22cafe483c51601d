package com.briroto.android.net;

import com.briroto.android.core.GCommon;

/**
 * A doubly-linked list.
 * 
 * T data type of items this list keeps
 */
interface LinkedList2<T> extends GCommon 
{
	/**
	 * Adds item to the head of the list.
	 * 
	 * @param item The item you want add
	 * 
	 * @return {@code LinkedNode} created to hold this item 
	 */
	LinkedNode<T> addFirst(T item);

	/**
	 * Adds item to the tail of the list.
	 * 
	 * @param item The item you want add
	 * 
	 * @return {@code LinkedNode} created to hold this item 
	 */
	LinkedNode<T> addLast(T item);

	/**
	 * Gets the first node in the list or null if the list is empty.
	 * @return {@code LinkedNode} or null
	 */
	LinkedNode<T> getHead();

	/**
	 * Gets the last node in the list or null if the list is empty.
	 * @return {@code LinkedNode} or null
	 */
	LinkedNode<T> getTail();

	/**
	 * Remove the given node from the list
	 * 
	 * @param node node to remove
	 */
	void attachNode(LinkedNode<T> node);

	/**
	 * Remove the first node from the list
	 */
	void removeHead();

	/**
	 * Remove the last node from the list
	 */
	void removeTail();

	/**
	 * Tries to remove the given item from the list.
	 * @param item The item you want removed
	 */
	boolean remove(T item);
	
	/**
	 * Clear out the list
	 */
	void removeAll();

	/**
	 * @return the size of the list or 0 for empty
	 */
	int size();
}
