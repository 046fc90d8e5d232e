/*
 * Base for client panels: it binds itself to the event context for alias-list,
 * descriptor-item-builder and item-list events, and lets subclasses read the key-pair aliases from
 * the keystore settings.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;

public abstract class AbstractClientPanel implements AliasListEventHandler, DescriptorItemBuilderHandler, ItemListEventHandler {
    protected final EventContext context;
    public static int instanceCount;

    protected AbstractClientPanel(EventContext context) {
        Assert.notNull(context);
        this.context = context;

        this.context.bind(AliasListEvent.class, this);
        this.context.bind(DescriptorItemBuilder.class, this);
        this.context.bind(ItemListEvent.class, this);
    }

    protected String[] loadAliases() {
        try {
            return KeystoreSettings.load(context).getKeyPairMap().getAliases();
        } catch (Throwable e) {
            // Any Throwable is caught and reported as an error event. The caller then gets an
            // empty array instead of an exception, so it can loop over the result without a null
            // check.
            new ErrorEvent(context, e, true).fire();
            return new String[0];
        }
    }

}
