/*
 * Node of a doubly linked list holding one value with next and previous links; the setters change
 * links without checks, so LinkedQueue keeps neighbours pointing at each other.
 */
package com.briroto.android.net;

class ListNode<Y>
    implements LinkedNode<Y>
{
    /**
     * node values.
     */
    private Y               _value;
    private LinkedNode<Y>   _next;
    private LinkedNode<Y>   _prev;

    public ListNode(LinkedNode<Y> prev, Y value, LinkedNode<Y> next) {
        _value = value;
        _next = next;
        _prev = prev;
    }

    public Y getValue() {
        return _value;
    }

    public LinkedNode<Y> getNext() {
        return _next;
    }

    public LinkedNode<Y> getPrev() {
        return _prev;
    }

    public void setValue(Y value) {
        _value = value;
    }

    public void setNext(LinkedNode<Y> next) {
        _next = next;
    }

    public void setPrev(LinkedNode<Y> prev) {
        _prev = prev;
    }
}
