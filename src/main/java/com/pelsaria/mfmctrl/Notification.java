package com.pelsaria.mfmctrl;

import com.pelsaria.mfmlib.MfmAppContext;

/**
 * Runs a worker's result callback on a new thread once the worker itself has ended, so that a
 * listener calling the library again from the callback finds no running thread.
 */
public class Notification {

    /** join slice in milliseconds, as ListProviderMainThread's notifiers use */
    private static final long JOIN_WAIT = 50;

    /**
     * Called from the worker (usually in the finally of its run()).
     */
    public static void startThread(MfmAppContext context, final Runnable r) {
        final Thread worker = Thread.currentThread();

        new Thread() {
            @Override
            public void run() {
                try {
                    while (worker.isAlive()) {
                        worker.join(JOIN_WAIT);
                    }
                } catch (InterruptedException ie) {
                    // Do nothing.
                }

                try {
                    r.run();
                } catch (Exception e) {
                    // NOP
                }
            }
        }.start();
    }
}
