package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ProtocolHandler;
import com.elrorio.util.event.EventContext;

/**
 * Creates the protocol handler of a server for each connection's context.
 */
public interface ServerFactory {
    /** Binds the protocol handler and the session listeners in the service's context. */
    ProtocolHandler createContext(EventContext context);

    /** Records the sign-in type of the handler's transport in the service's descriptor. */
    void applyAuthenticationType(ProtocolHandler context);
}
