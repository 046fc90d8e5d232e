package com.elrorio.inet.mft;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the store of per-domain data for the data it keeps for a domain (it is then cleared).
 */
public class DataLoadRequest extends AbstractEvent {


    public DataLoadRequest(EventContext context) {
        super(context);
    }

    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
        setHandled();
    }

    public DataLoadRequest execute() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DataLoadRequestHandler) handler).loadData(this);
    }
}
