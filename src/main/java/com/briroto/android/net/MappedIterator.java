/*
 * Wraps a source Iterator and converts each element through the Transformer as next() returns it,
 * so traversal order and end-of-data follow the source iterator.
 */
package com.briroto.android.net;

import java.util.Iterator;

class MappedIterator implements Iterator
{
    public MappedIterator(MappedArray parent, Iterator source, Transformer converter)
    {
        m_source = source;
        m_converter = converter;
    }

    @Override
    public boolean hasNext()
    {
        return m_source.hasNext();
    }

    @Override
    public Object next()
    {
        return m_converter.convert(m_source.next());
    }

    @Override
    public void remove()
    {
    }

    private Iterator m_source;
    private Transformer m_converter;
}
