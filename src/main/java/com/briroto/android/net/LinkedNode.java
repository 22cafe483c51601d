package com.briroto.android.net;

import com.briroto.android.core.GCommon;

/**
 * LinkedNode is a single node in a doubly-linked list.
 * 
 * @param <T> type of Object this keeps
 */
interface LinkedNode<T> extends GCommon {
	/**
	 * @return the value of the Object the node is holding
	 */
	public T getValue();
	/**
	 * @return the next LinkedNode in the LinkedList
	 */
	public LinkedNode<T> getNext();
	/**
	 * @return the prev LinkedNode in the LinkedList
	 */
	public LinkedNode<T> getPrev();
	/**
	 * @param value set the value of the node
	 */
	public void setValue(T value);
	/**
	 * @param node LinkedNode to set as next 
	 */
	public void setNext(LinkedNode<T> node);
	/**
	 * @param node LinkedNode to set as prev 
	 */
	public void setPrev(LinkedNode<T> node);
}
