package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks a domain's account template service for a template by name (the sign-in services
 * create the accounts they provision from it).
 */
public class AccountTemplateProvider extends AbstractEvent {

    private final String name;
    private AccountTemplate template;

    public AccountTemplateProvider(EventContext domain, String name) {
        super(domain);
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public AccountTemplate getTemplate() {
        return template;
    }

    public void setTemplate(AccountTemplate template) {
        this.template = template;
        setHandled();
    }

    /** @throws HandleException where the domain has no template of the name */
    public AccountTemplateProvider execute() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(AccountTemplateProvider provider);
    }
}
