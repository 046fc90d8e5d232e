package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Collects the key aliases the resource clients can use. */
public final class AliasListEvent extends AbstractEvent {

    private final List aliases = new ArrayList();

    public AliasListEvent(EventContext context) {
        super(context);
    }

    public void addAliases(String[] aliases) {
        this.aliases.addAll(Arrays.asList(aliases));
    }

    public String[] getAliases() {
        return (String[]) aliases.toArray(new String[aliases.size()]);
    }

    public AliasListEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((AliasListEventHandler) handler).onAliasList(this);
    }
}
