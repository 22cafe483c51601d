package com.briroto.android.net;

class PlatformStrings extends ForceableHandoffProvider
{
    public PlatformStrings()
    {
    }

    /**
     * The id is the mojio lookup key and the label the mojio key, as ProtocolDefaults does for tickets.
     */
    @Override
    public String getProviderId()
    {
        return ProviderKeys.getMojioLookupKey();
    }

    @Override
    public String getLabel()
    {
        return ProviderKeys.getMojioKey();
    }
}
