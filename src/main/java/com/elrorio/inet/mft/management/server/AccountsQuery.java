package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import java.util.Collections;
import java.util.Map;

/**
 * Asks the account quota service for the quotas of the accounts of a domain, by login.
 */
public class AccountsQuery extends AbstractDomainEvent {


    public AccountsQuery(EventContext context, Domain domain) {
        super(domain);
    }

    private Map<String, AccountTransferQuota> quotas = Collections.emptyMap();

    public Map<String, AccountTransferQuota> getQuotas() {
        return quotas;
    }

    public void setResult(Map<String, AccountTransferQuota> quotas) {
        this.quotas = quotas;
        setHandled();
    }

    public AccountsQuery execute() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DomainRemovedHandler) handler).handle(this);
    }
}
