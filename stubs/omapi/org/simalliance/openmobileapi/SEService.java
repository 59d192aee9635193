/*
 * Stand-in for the SIMalliance Open Mobile API (org.simalliance.openmobileapi), the shared library
 * a phone provides to reach its secure elements. Only the members the app calls are here. It
 * offers one reader holding the simulated UICC of SimulatedUicc.
 */
package org.simalliance.openmobileapi;

import android.content.Context;

/**
 * Connection to the secure element service. Like the phone's service it connects asynchronously:
 * the callback comes on another thread.
 */
public class SEService {

    /**
     * Told when the service is connected.
     */
    public interface CallBack {
        void serviceConnected(SEService service);
    }

    private volatile boolean connected;

    private final Reader reader;

    public SEService(Context context, final CallBack listener) {
        reader = new Reader(this, SimulatedUicc.get());
        connected = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.serviceConnected(SEService.this);
            }
        }).start();
    }

    public boolean isConnected() {
        return connected;
    }

    public Reader[] getReaders() {
        if (!connected) {
            throw new IllegalStateException("service not connected");
        }
        return new Reader[] {reader};
    }

    /**
     * Closes every session and channel and disconnects.
     */
    public void shutdown() {
        connected = false;
        reader.closeSessions();
    }
}
