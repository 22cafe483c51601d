/*
 * Supplies a forceable handoff provider whose id is the ticket lookup key and whose label is the
 * ticket key.
 */
package com.briroto.android.net;

class ProtocolDefaults extends ForceableHandoffProvider
{
    public ProtocolDefaults()
    {
    }

    @Override
    public String getProviderId()
    {
        return ProviderKeys.getTicketLookupKey();
    }

    @Override
    public String getLabel()
    {
        return ProviderKeys.getTicketKey();
    }
}
