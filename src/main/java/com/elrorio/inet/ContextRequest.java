package com.elrorio.inet;

import com.elrorio.inet.protocol.Responder;

public class ContextRequest {
    private Responder responder;
    private EventContext context;
    private Session session;

    public ContextRequest(Session session) {
        this.session = session;
    }

    public EventContext getContext() {
        return context;
    }

    public void setResponder(Responder responder) {
        this.responder = responder;
    }
    private Object factory;

    public Object submit() {
        return null;
    }

    public Object getFactory() {
        return factory;
    }
}
