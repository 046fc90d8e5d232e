package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks for the transfer over the session's data connection.
 */
public class DataConnectionRequest extends AbstractEvent {

    private StreamTransferTask transfer;
    private boolean clientModeDisabled;

    public DataConnectionRequest(Session session) {
        super(session);
    }

    /** @return the transfer over the data connection a handler opened */
    public StreamTransferTask getTransfer() {
        return transfer;
    }

    public void setTransfer(StreamTransferTask transfer) {
        Assert.notNull(transfer);
        this.transfer = transfer;
        setHandled();
    }

    /**
     * @return whether the TLS layer of the data connection must take the server's side
     */
    public boolean isClientModeDisabled() {
        return clientModeDisabled;
    }

    public DataConnectionRequest execute() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((DataConnectionRequestHandler) handler).handleDataConnectionRequest(this);
    }
}
