package com.briroto.android.net;

/**
 * Periodic tick. It refreshes place states, re-sends the sharing state and updates the location
 * source while the session is started.
 */
class WatchdogTask implements Runnable {
    public WatchdogTask(AppContext session) {
        _session = session;
        _ticketListener = _session.getTicketListener();
        _placeStore = _session.getPlaceStore();
    }

    /**
     * @inheritDoc Runnable
     */
    public void run() {
        // Ticks that arrive after the session stops do nothing.
        if (!_session.isStarted()) {
            return;
        }

        // Update any place states.
        _placeStore.updateStates(_session.getTime());

        // Pass on the current sharing state.
        boolean isSharing = _session.isSharing();
        _ticketListener.setLocationEnabled(isSharing);

        // Update the location source.
        _session.getLocationSource().update();
    }

    private AppContext    _session;
    private TicketListener _ticketListener;
    private PlaceStore    _placeStore;
}
