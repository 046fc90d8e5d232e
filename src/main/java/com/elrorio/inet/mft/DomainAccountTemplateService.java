package com.elrorio.inet.mft;

import com.elrorio.inet.mft.common.AbstractService2;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The account templates of a domain: the sign-in services create the accounts they provision
 * from them, and the management client stores and deletes them.
 */
public class DomainAccountTemplateService extends AbstractService2 implements AccountTemplateProvider.Handler,
        StoreAccountTemplateCommand.Handler, DeleteAccountTemplateCommand.Handler {

    private final Map<String, AccountTemplate> templates = new LinkedHashMap<String, AccountTemplate>();

    public DomainAccountTemplateService(EventContext domain, AccountTemplateServiceDescriptor descriptor) {
        super(domain);
        Assert.notNull(descriptor);
        AccountTemplate[] list = descriptor.getTemplates();
        if (list != null) {
            for (AccountTemplate template : list) {
                templates.put(template.getName(), template);
            }
        }
        bindEvents();
    }

    /** Puts the templates into the descriptor, for it to be stored. */
    public synchronized void populate(AccountTemplateServiceDescriptor descriptor) {
        descriptor.setTemplates(templates.values().toArray(new AccountTemplate[templates.size()]));
    }

    public synchronized void handle(AccountTemplateProvider provider) {
        AccountTemplate template = templates.get(provider.getName());
        if (template != null) {
            provider.setTemplate(template);
        }
    }

    public void handle(StoreAccountTemplateCommand command) {
        AccountTemplate template = command.getTemplate();
        synchronized (this) {
            templates.put(template.getName(), template);
        }
        command.setHandled();
        new AccountTemplateEvent(domain, template).fire();
    }

    public void handle(DeleteAccountTemplateCommand command) {
        AccountTemplate template;
        synchronized (this) {
            template = templates.remove(command.getTemplateName());
        }
        command.setHandled();
        if (template != null) {
            new AccountTemplateEvent(domain, template).fire();
        }
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        domain.bind(AccountTemplateProvider.class, this);
        domain.bind(StoreAccountTemplateCommand.class, this);
        domain.bind(DeleteAccountTemplateCommand.class, this);
    }

    @Override
    protected synchronized void unbindEvents() {
        domain.unbind(AccountTemplateProvider.class, this);
        domain.unbind(StoreAccountTemplateCommand.class, this);
        domain.unbind(DeleteAccountTemplateCommand.class, this);
        super.unbindEvents();
    }
}
