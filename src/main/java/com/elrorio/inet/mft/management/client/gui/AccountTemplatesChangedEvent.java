package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Tells the panels that the account templates of a domain changed. */
public final class AccountTemplatesChangedEvent extends AbstractEvent {

    private final String domainName;
    private final AccountTemplate[] templates;

    public AccountTemplatesChangedEvent(EventContext context, String domainName, AccountTemplate[] templates) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(templates);
        this.templates = templates;
    }

    public String getDomainName() {
        return domainName;
    }

    public AccountTemplate[] getTemplates() {
        return templates;
    }

    public void fire() {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((AccountTemplateListener) handler).handle(this);
    }
}
