/*
 * Stand-in for the Open Mobile API reader (see SEService): the slot of the simulated UICC.
 */
package org.simalliance.openmobileapi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Reader {

    private final SEService service;

    private final SimulatedUicc card;

    private final List<Session> sessions = new ArrayList<Session>();

    Reader(SEService service, SimulatedUicc card) {
        this.service = service;
        this.card = card;
    }

    /**
     * @return the reader name, as the card's data file gives it (e.g. "SIM1")
     */
    public String getName() {
        return card.getReaderName();
    }

    /**
     * The simulated card always sits in its slot.
     */
    public boolean isSecureElementPresent() {
        return true;
    }

    public synchronized Session openSession() throws IOException {
        if (!service.isConnected()) {
            throw new IllegalStateException("service not connected");
        }
        Session session = new Session(card);
        sessions.add(session);
        return session;
    }

    synchronized void closeSessions() {
        for (Session session : sessions) {
            session.close();
        }
        sessions.clear();
    }
}
