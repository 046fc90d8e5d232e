package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetStringRequest;

/**
 * Looks a named text (an e-mail subject, for instance) up among the resources a domain's context
 * answers (a {@link GetStringRequest}).
 */
public class ResourceLookup {

    private final EventContext context;
    private final String name;

    public ResourceLookup(EventContext context, String name) {
        Assert.notNull(context);
        this.context = context;
        this.name = name;
    }

    public Resources getResources() {
        return new Resources();
    }

    /** The texts found for the name. */
    public class Resources {

        /** @return the text of the name, or the given default where the context has none */
        public String getString(String defaultValue) {
            String value = name == null ? null : new GetStringRequest(context, name).fire().getValue();
            return value != null ? value : defaultValue;
        }
    }
}
