/*
 * Presents a source GArray as a GArray of another element type, converting each element through
 * the Transformer only when it is read. Length, indexing, enumeration and iteration all follow the
 * source, so later changes to it show through. clone() instead converts every element into a
 * separate GVector.
 */
package com.briroto.android.net;

import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;

import java.util.Enumeration;
import java.util.Iterator;

class MappedArray<FROM, TO> implements GArray<TO>
{
    public MappedArray(GArray<FROM> source, Transformer<FROM, TO> converter)
    {
        m_source = source;
        m_converter = converter;
    }

    @Override
    public int length()
    {
        return m_source.length();
    }

    @Override
    public TO at(int index)
    {
        // No result is cached, so reading one index twice calls the converter twice.
        return m_converter.convert(m_source.at(index));
    }

    @Override
    public Enumeration<TO> elements()
    {
        return new MappedEnumeration(this, m_source.elements(), m_converter);
    }

    @Override
    public GArray<TO> clone()
    {
        int size = m_source.length();
        GVector<TO> vector = new GVector<TO>(size);
        for (int i=0; i<size; i++)
        {
            FROM from = m_source.at(i);
            vector.addElement(m_converter.convert(from));
        }
        return vector;
    }

    @Override
    public Iterator<TO> iterator()
    {
        return new MappedIterator(this, m_source.iterator(), m_converter);
    }

    private GArray<FROM> m_source;
    private Transformer<FROM, TO> m_converter;
}
