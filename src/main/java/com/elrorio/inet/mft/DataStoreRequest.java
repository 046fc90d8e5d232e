package com.elrorio.inet.mft;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the store of per-domain data to keep the data of a domain.
 */
public class DataStoreRequest extends AbstractEvent {

    private final Object data;

    public DataStoreRequest(EventContext context, Object data) {
        super(context);
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public DataStoreRequest execute() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DataStoreRequestHandler) handler).storeData(this);
    }
}
