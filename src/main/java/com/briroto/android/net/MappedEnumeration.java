/*
 * Wraps a source Enumeration and passes each element it yields through the Transformer, with one
 * conversion per nextElement call; end-of-data is whatever the source reports.
 */
package com.briroto.android.net;

import java.util.Enumeration;

class MappedEnumeration implements Enumeration
{
    public MappedEnumeration(MappedArray parent, Enumeration source, Transformer converter)
    {
        m_source = source;
        m_converter = converter;
    }

    @Override
    public boolean hasMoreElements()
    {
        return m_source.hasMoreElements();
    }

    @Override
    public Object nextElement()
    {
        return m_converter.convert(m_source.nextElement());
    }

    private Enumeration m_source;
    private Transformer m_converter;
}
