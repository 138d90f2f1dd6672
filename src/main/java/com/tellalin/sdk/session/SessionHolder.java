package com.tellalin.sdk.session;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Every stored session; the one created last is the active one.
 */
public class SessionHolder implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<SessionData> sessions = new ArrayList<>();

    public SessionData createSession() {
        SessionData s = new SessionData();
        sessions.add(s);
        return s;
    }

    public List<SessionData> getSessions() {
        return sessions;
    }
}
