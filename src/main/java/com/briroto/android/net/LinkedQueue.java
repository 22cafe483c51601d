/*
 * Doubly linked queue of values that keeps head, tail and a count. addFirst and addLast link new
 * ListNode objects at either end, and every removal unlinks a node, repairs its neighbours' links
 * and clears the node's value and links. _head and _tail are both null exactly when _count is 0;
 * otherwise _head has no previous node and _tail has no next node.
 */
package com.briroto.android.net;

class LinkedQueue<T>
    implements LinkedList2<T>
{
    //  private members.
    private int                 _count;
    /**
     * First node, or null when empty; every path that changes the head leaves its prev link null.
     */
    private LinkedNode<T>       _head;
    private LinkedNode<T>       _tail;

    //  construction.
    public LinkedQueue() {
        _count = 0;
    }

    //  interface methods.
    public LinkedNode<T> addFirst(T value) {
        return linkFirst(value);
    }

    public LinkedNode<T> addLast(T value) {
        return linkLast(value);
    }

    public LinkedNode<T> getHead() {
        return _head;
    }

    public LinkedNode<T> getTail() {
        return _tail;
    }

    public void attachNode(LinkedNode<T> node) {
        // Unlinks the given node wherever it sits and moves head or tail if it was at an end;
        // nothing checks that the node belongs to this queue.
        unlink(node);
    }

    public void removeHead() {
        if (null != _head) {
            unlinkHead(_head);
        }
    }

    public void removeTail() {
        if (null != _tail) {
            unlinkTail(_tail);
        }
    }

    /**
     * Removes only the first match, searching from the head: null matches by ==, other values via
     * value.equals, so removing a from the values a, b, a leaves b, a.
     */
    public boolean remove(T value) {
        if (value == null) {
            for (LinkedNode<T> node = _head; node != null; node = node.getNext()) {
                if (node.getValue() == null) {
                    unlink(node);
                    return true;
                }
            }
        }
        else {
            for (LinkedNode<T> node = _head; node != null; node = node.getNext()) {
                if (value.equals(node.getValue())) {
                    unlink(node);
                    return true;
                }
            }
        }

        return false;
    }

    public void removeAll() {
        for (LinkedNode<T> node = _head; node != null; ) {
            // Next is read before the node's links are cleared; clearing first would end the walk
            // after one node.
            LinkedNode<T> next = node.getNext();
            //  so the GC knows what's going on.
            node.setValue(null);
            node.setNext(null);
            node.setPrev(null);
            node = next;
        }

        _head = null;
        _tail = null;
        _count = 0;
    }

    public int size() {
        return _count;
    }

    //  private methods.
    private LinkedNode<T> linkFirst(T value) {
        LinkedNode<T> one = _head;
        // New node has no prev and points at the old head; when the queue was empty it also
        // becomes the tail.
        LinkedNode<T> newNode = new ListNode<T>(null, value, one);

        _head = newNode;

        if (one == null) {
            _tail = newNode;
        }
        else {
            one.setPrev(newNode);
        }

        ++_count;
        return newNode;
    }

    private LinkedNode<T> linkLast(T value) {
        LinkedNode<T> one = _tail;
        LinkedNode<T> newNode = new ListNode<T>(one, value, null);

        _tail = newNode;

        if (one == null) {
            _head = newNode;
        }
        else {
            one.setNext(newNode);
        }

        ++_count;
        return newNode;
    }

    /**
     * Expects the current head: the new head's prev is cleared so it no longer refers to the
     * removed node, and removing the only node leaves both ends null.
     */
    private T unlinkHead(LinkedNode<T> node) {
        //  hold on to the value.
        T value = node.getValue();
        LinkedNode<T> next = node.getNext();

        //  so the GC knows what's going on.
        node.setValue(null);
        node.setNext(null);

        //  update head.
        _head = next;

        if (next == null) {
            _tail = null;
        }
        else {
            next.setPrev(null);
        }

        --_count;
        return value;
    }

    private T unlinkTail(LinkedNode<T> node) {
        //  hold on to the value.
        T value = node.getValue();
        LinkedNode<T> prev = node.getPrev();

        //  so the GC knows what's going on.
        node.setValue(null);
        node.setPrev(null);

        //  update tail.
        _tail = prev;

        //  update head and tail accordingly.
        if (prev == null) {
            _head = null;
        }
        else {
            prev.setNext(null);
        }

        --_count;
        return value;
    }

    /**
     * Joins prev and next around the node; a null prev means it was the head and a null next means
     * it was the tail, so unlinking a single node empties the queue.
     */
    private T unlink(LinkedNode<T> node) {
        //  break the node's links.
        T value = node.getValue();
        LinkedNode<T> next = node.getNext();
        LinkedNode<T> prev = node.getPrev();

        //  eliminate links.
        if (prev == null) {
            _head = next;
        }
        else {
            prev.setNext(next);
            node.setPrev(null);
        }

        if (next == null) {
            _tail = prev;
        }
        else {
            next.setPrev(prev);
            node.setNext(null);
        }

        //  so the GC knows what's going on.
        node.setValue(null);

        --_count;
        return value;
    }
}
