package com.briroto.android.command;

/**
 * Entry point for sessions and for the two provider kinds.
 */
public class ProviderFactory
{
    public static Session createSession(String key, long index)
    {
        return new RequestContextImpl(key, index);
    }

    public static Provider createProvider()
    {
        // The keyed multi-session provider.
        return new TicketProvider();
    }

    public static Provider createConsumerProvider()
    {
        return new ConsumerProvider();
    }
}
