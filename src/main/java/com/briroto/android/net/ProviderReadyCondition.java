package com.briroto.android.net;

import com.briroto.android.api.Capabilities;
import com.briroto.android.core.GValue;

/**
 * A deferred request that is processed only once the session has started and the location provider
 * with the given label is available and enabled.
 */
class ProviderReadyCondition extends SetOwnershipRequest
{
    public ProviderReadyCondition(AppContext ctx, TicketInternal te, String path, GValue vals, String provider)
    {
        // Initialize
        super(ctx, te, path, vals);

        // Save the condition
        _providerKey = provider;
    }

    // EventProcessor
    @Override
    public boolean shouldProcess(boolean isSubtick, int now)
    {
        // Check if session has started
        if (!host.isStarted())
        {
            // Session has not started
            return false;
        }

        // Check if we are ready to go
        Capabilities cap = host.getStorage().getCapabilities();
        // A null value means the location manager has not reported capabilities yet, so the
        // request waits.
        if (null == cap)
        {
            // No location providers yet
            return false;
        }

        // Check that this is the expected provider
        if (!cap.getLabel().equals(_providerKey))
        {
            // A different active provider holds the request until the expected one is in use.
            return false;
        }
        
        // Just return whether the provider is enabled
        return cap.isEnabled();
    }

    private String _providerKey;
}
