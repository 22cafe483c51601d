package com.briroto.android.net;

class PlatformStrings extends ForceableHandoffProvider
{
    public PlatformStrings()
    {
    }

    /**
     * The id and the label both return the same provider key.
     */
    @Override
    public String getProviderId()
    {
        return ProviderKeys.getProviderKey();
    }

    @Override
    public String getLabel()
    {
        return ProviderKeys.getProviderKey();
    }
}
