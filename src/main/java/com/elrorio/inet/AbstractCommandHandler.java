package com.elrorio.inet;

import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventHandler;

/**
 * The base of the handlers a protocol binds in each session: a context of its own (where others bind
 * to what it fires), the codecs it registers in the session, and the disconnect it sends on a fault.
 */
public abstract class AbstractCommandHandler extends CommonEventContext implements EventHandler {
    /** Left by the obfuscator; read in dead-branch checks. */
    protected static boolean stopEarly;

    private static final Object TRANSPORT_CODECS = new Object();

    /** Registers file-protocol codecs in the session under their number and message classes. */
    protected void attachAll(Session session, EventHandler2[] codecs) {
        for (EventHandler2 codec : codecs) {
            session.setAttribute(Integer.valueOf(codec.getId()), codec);
            for (Class type : codec.getTypes()) {
                session.setAttribute(type, codec);
            }
        }
    }

    /** Registers SSH transport codecs in the session, read back by {@link SessionState2}. */
    protected void bindMethods(Session session, ExchangeMethod[] methods) {
        for (ExchangeMethod method : methods) {
            codecs(session).put(method);
        }
    }

    static TransportCodecs codecs(Session session) {
        synchronized (session) {
            TransportCodecs codecs = (TransportCodecs) session.getAttribute(TRANSPORT_CODECS);
            if (codecs == null) {
                codecs = new TransportCodecs();
                session.setAttribute(TRANSPORT_CODECS, codecs);
            }
            return codecs;
        }
    }

    /** Sends SSH_MSG_DISCONNECT with the reason and closes the session. */
    protected void showError(Session session, int reason, String text) {
        try {
            new IndexedDataMessage(session, reason, text == null ? "" : text, "").send();
        } finally {
            session.close();
        }
    }

    /** The transport codecs of a session, by message number and by message class. */
    static final class TransportCodecs {
        private final java.util.Map<Integer, ExchangeMethod> byId = new java.util.HashMap<>();
        private final java.util.Map<Class, ExchangeMethod> byClass = new java.util.HashMap<>();

        synchronized void put(ExchangeMethod method) {
            byId.put(method.getId(), method);
            for (Class type : method.getMessageClasses()) {
                byClass.put(type, method);
            }
        }

        synchronized ExchangeMethod get(int id) {
            return byId.get(id);
        }

        synchronized ExchangeMethod get(Class type) {
            return byClass.get(type);
        }
    }
}
