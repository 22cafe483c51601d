package com.briroto.android.net;

//!
//!   Applies an empty sync result to the history manager and lets the task queue continue.
//!
class HistorySyncTask implements Runnable {
    private AppContext context;

    public HistorySyncTask(AppContext appContext) {
        context = appContext;
    }

    public void run() {
        // Does nothing if the context was stopped before the posted task ran.
        if (!context.isStarted()) return;

        // An empty CacheState has no entries, so applySync only runs its first-sync bookkeeping.
        CacheState parsed = new CacheState();
        PlaceStore store = (PlaceStore)context.getHistoryManager();
        store.applySync(parsed);
        TicketStatus queue = context.getTicketStatus();
        queue.doPost();
    }
}
