package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;

/** The account templates of a domain, as the events that tell of them carry them. */
public abstract class AccountTemplatesEvent extends AbstractEvent {

    private final String domainName;
    private final AccountTemplate[] templates;

    protected AccountTemplatesEvent(EventContext context, String domainName, AccountTemplate[] templates) {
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
}
