package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the account template service of a domain: deletes an account template from the domain.
 */
public class DeleteAccountTemplateCommand extends AbstractEvent {

    private final String templateName;

    public DeleteAccountTemplateCommand(EventContext domain, String templateName) {
        super(domain);
        Assert.notNull(templateName);
        this.templateName = templateName;
    }

    public String getTemplateName() {
        return templateName;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    /** @throws HandleException where the domain has no account template service */
    public DeleteAccountTemplateCommand execute() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(DeleteAccountTemplateCommand command);
    }
}
