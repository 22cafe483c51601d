package com.briroto.android.net;

/**
 * Timer callback that moves the simulated location one step.
 */
public class SimulatedLocationTask implements Runnable
{
    private SimulatedLocationProvider provider;

    public SimulatedLocationTask(SimulatedLocationProvider prov)
    {
        provider = prov;
    }

    public void run()
    {
        provider.simulateMove();
    }

}
