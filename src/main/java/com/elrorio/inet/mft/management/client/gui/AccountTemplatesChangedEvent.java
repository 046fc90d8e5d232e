package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Tells the panels that the account templates of a domain changed. */
public final class AccountTemplatesChangedEvent extends AccountTemplatesEvent {

    public AccountTemplatesChangedEvent(EventContext context, String domainName, AccountTemplate[] templates) {
        super(context, domainName, templates);
    }

    public void fire() {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler handler) {
        if (handler instanceof AccountTemplateListener) {
            ((AccountTemplateListener) handler).handle(this);
        } else {
            ((AccountTemplatesListener) handler).handle(this);
        }
    }
}
