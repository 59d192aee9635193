/*
 * Stand-in for the Open Mobile API channel (see SEService) to the simulated UICC's registry.
 */
package org.simalliance.openmobileapi;

import java.io.IOException;

public class Channel {

    private final SimulatedUicc card;

    private volatile boolean closed;

    /**
     * Next application the card lists for a GET STATUS "next occurrence" on this channel.
     */
    int nextStatusIndex;

    Channel(SimulatedUicc card) {
        this.card = card;
    }

    /**
     * Sends a command APDU and returns the response APDU (data and SW1 SW2).
     */
    public byte[] transmit(byte[] command) throws IOException {
        if (closed) {
            throw new IllegalStateException("channel closed");
        }
        return card.process(this, command);
    }

    public void close() {
        closed = true;
    }
}
