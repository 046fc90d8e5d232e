package com.elrorio.inet.mft.common;

import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the server's keystore for its PGP keys.
 */
public class PgpKeystoreRequest extends AbstractEvent {

    private PgpKeystore pgpKeystore;

    public PgpKeystoreRequest(EventContext context) {
        super(context);
    }

    public PgpKeystore getPgpKeystore() {
        return pgpKeystore;
    }

    public void setPgpKeystore(PgpKeystore pgpKeystore) {
        this.pgpKeystore = pgpKeystore;
        setHandled();
    }

    public PgpKeystoreRequest execute() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((KeystoreHandler) handler).handle(this);
    }
}
