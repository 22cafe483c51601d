package com.briroto.android.controls;

/**
 * Simple class used to run callbacks on the view to handle timer state updates. 
 */
class TickRunnable implements Runnable {

    /**
     * Creates a new runnable for the given timer view.
     * 
     * @param view the timer view to run on
     */
    TickRunnable(GTimerView view) {
        // Reschedules itself every second. The view must remove the callback, or ticks continue
        // after it is no longer needed.
        this.timerView = view;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // Update our modification state.
        timerView.refreshModifyState();

        // Run again in one second.
        timerView.postDelayed(this, 1000);
    }

    // State
    final GTimerView timerView;

}
