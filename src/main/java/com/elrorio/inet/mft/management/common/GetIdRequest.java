/*
 * An event that asks its handlers for a message id for a session. fire() runs every handler and
 * then asserts that one of them called setId, which stores the id and marks the event handled. It
 * returns the event so callers can chain getId().
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventHandler;

public class GetIdRequest extends AbstractEvent {
    
    private final Session session;
    private Long id;
    
    public GetIdRequest(Session s) {
        super(s);
        session = s;
    }

    public Session getSession() {
        return session;
    }
    
    /**
     * This unboxes id, so a handler must have called setId first. Before that, id is null and
     * unboxing it throws NullPointerException.
     */
    public long getId() {
        return id.longValue();
    }
    
    public void setId(long id) {
        this.id = new Long(id);
        setHandled();
    }
    
    public GetIdRequest fire() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler h) {
        ((GetIdRequest.Handler) h).handle(this);
    }
    
    
    public static int counter;
    

    public interface Handler extends EventHandler {
        void handle(GetIdRequest request);
    }
}
