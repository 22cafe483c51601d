/*
 * Wraps another List and forwards every call to it. After each mutating call that actually changed
 * the contents, it calls setChanged and notifyObservers, so observers learn of adds, removals,
 * replacements and clears. Reads pass straight through. Iterators and sublists are the wrapped
 * list's own views, so changes made through them reach the list without any notification.
 */
package com.briroto.android.kit.send;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Observable;

/**
 * An observable list implementation.
 */
public class ObservableList<E> extends Observable implements List<E>
{
    /**
     * The backing list is stored as given, so edits made directly on it also bypass notification.
     */
    private List<E> list;

    public ObservableList(List<E> list)
    {
        this.list = list;
    }


    // Collection
    public boolean add(E object)
    {
        boolean changed = list.add(object);
        if (changed)
        {
            // setChanged must come before notifyObservers. Otherwise Observable treats the call as
            // having nothing to report and does not call the observers.
            setChanged();
            notifyObservers();
        }
        return changed;
    }

    public boolean addAll(Collection<? extends E> c)
    {
        boolean changed = list.addAll(c);
        if (changed)
        {
            setChanged();
            notifyObservers();
        }
        return changed;
    }

    public void clear()
    {
        // Clearing a list that is already empty sends no notification.
        if (!isEmpty())
        {
            list.clear();
            setChanged();
            notifyObservers();
        }
    }

    public boolean contains(Object object)
    {
        return list.contains(object);
    }

    public boolean containsAll(Collection<?> c)
    {
        return list.containsAll(c);
    }

    public boolean isEmpty()
    {
        return list.isEmpty();
    }

    public Iterator<E> iterator()
    {
        return list.iterator();
    }

    public boolean remove(Object object)
    {
        boolean changed = list.remove(object);
        if (changed)
        {
            setChanged();
            notifyObservers();
        }
        return changed;
    }

    public boolean removeAll(Collection<?> c)
    {
        boolean changed = list.removeAll(c);
        if (changed)
        {
            setChanged();
            notifyObservers();
        }
        return changed;
    }

    public boolean retainAll(Collection<?> c)
    {
        boolean changed = list.retainAll(c);
        if (changed)
        {
            setChanged();
            notifyObservers();
        }
        return changed;
    }

    public int size()
    {
        return list.size();
    }

    public Object[] toArray()
    {
        return list.toArray();
    }

    public <T> T[] toArray(T[] array)
    {
        return list.toArray(array);
    }


    // List
    public void add(int index, E object)
    {
        // List.add(int, E) returns no flag, so a change is detected by comparing the size before
        // and after. If the wrapped list ignores the insert, the two sizes match and nothing is
        // sent.
        int before = list.size();
        list.add(index, object);
        int after = list.size();
        if (after > before)
        {
            setChanged();
            notifyObservers();
        }
    }

    public boolean addAll(int index, Collection<? extends E> c)
    {
        boolean changed = list.addAll(index, c);
        if (changed)
        {
            setChanged();
            notifyObservers();
        }
        return changed;
    }

    public E get(int index)
    {
        return list.get(index);
    }

    public int indexOf(Object object)
    {
        return list.indexOf(object);
    }

    public int lastIndexOf(Object object)
    {
        return list.lastIndexOf(object);
    }

    public ListIterator<E> listIterator()
    {
        return list.listIterator();
    }

    public ListIterator<E> listIterator(int index)
    {
        return list.listIterator(index);
    }

    public E remove(int index)
    {
        E object = list.remove(index);
        // Notification depends on the returned element, so removing an element that is null sends
        // nothing.
        if (null != object)
        {
            setChanged();
            notifyObservers();
        }
        return object;
    }

    public E set(int index, E object)
    {
        E oldObject = list.set(index, object);
        // Only a non-null previous element triggers notification, so replacing a null slot is
        // silent.
        if (null != oldObject)
        {
            setChanged();
            notifyObservers();
        }
        return oldObject;
    }

    /**
     * The returned view writes through to the backing list without notifying observers.
     */
    public List<E> subList(int fromIndex, int toIndex)
    {
        return list.subList(fromIndex, toIndex);
    }
}
