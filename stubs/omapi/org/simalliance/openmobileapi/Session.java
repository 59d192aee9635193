/*
 * Stand-in for the Open Mobile API session (see SEService) with the simulated UICC.
 */
package org.simalliance.openmobileapi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public class Session {

    private final SimulatedUicc card;

    private final List<Channel> channels = new ArrayList<Channel>();

    private boolean closed;

    Session(SimulatedUicc card) {
        this.card = card;
    }

    /**
     * Selects the applet on a new logical channel.
     *
     * @throws NoSuchElementException the card has no such applet
     */
    public synchronized Channel openLogicalChannel(byte[] aid) throws IOException {
        if (closed) {
            throw new IllegalStateException("session closed");
        }
        if (!card.isSelectable(aid)) {
            throw new NoSuchElementException("applet not found");
        }
        Channel channel = new Channel(card);
        channels.add(channel);
        return channel;
    }

    /**
     * Closes the session and its channels.
     */
    public synchronized void close() {
        for (Channel channel : channels) {
            channel.close();
        }
        channels.clear();
        closed = true;
    }
}
