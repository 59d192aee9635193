package com.pelsaria.cmnctrl.net;

/**
 * Progress of a NetworkAccess.connect call.
 */
public interface NetworkAccessListener {

    /**
     * Called while the response is read.
     *
     * @param callCnt number of this call within the current connect
     */
    void receiveRatio(int callCnt);

    /** Called once the connection to the server is made. */
    void session();
}
