package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the account template service of a domain: adds (or replaces) an account template of the domain.
 */
public class StoreAccountTemplateCommand extends AbstractEvent {

    private final AccountTemplate template;

    public StoreAccountTemplateCommand(EventContext domain, AccountTemplate template) {
        super(domain);
        Assert.notNull(template);
        this.template = template;
    }

    public AccountTemplate getTemplate() {
        return template;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    /** @throws HandleException where the domain has no account template service */
    public StoreAccountTemplateCommand execute() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(StoreAccountTemplateCommand command);
    }
}
