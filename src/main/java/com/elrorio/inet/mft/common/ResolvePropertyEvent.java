package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the e-mail service for one of its texts (a subject, a body...) by key.
 */
public class ResolvePropertyEvent extends AbstractEvent {

    private final String key;
    private String value;

    public ResolvePropertyEvent(EventContext context, String key) {
        super(context);
        Assert.notNull(key);
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /** @return the text, or null where no e-mail service knows the key */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
        if (value != null) {
            setHandled();
        }
    }

    /** @return the text, or the given default where none is set */
    public String getValue(String defaultValue) {
        return value != null ? value : defaultValue;
    }

    public ResolvePropertyEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ResolvePropertyListener) handler).resolveProperty(this);
    }
}
