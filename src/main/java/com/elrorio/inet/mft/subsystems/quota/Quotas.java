package com.elrorio.inet.mft.subsystems.quota;

import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The transfer quotas of the accounts of each domain, by domain name and login. The usage an
 * account has already made is kept when its settings change.
 */
class Quotas {
    private final Map<String, Map<String, AccountTransferQuota>> data;

    Quotas() {
        this(new LinkedHashMap<String, Map<String, AccountTransferQuota>>());
    }

    Quotas(Map<String, Map<String, AccountTransferQuota>> data) {
        this.data = data != null ? data : new LinkedHashMap<String, Map<String, AccountTransferQuota>>();
    }

    /** Sets the quotas of a domain's accounts. */
    public void add(String domain, Account[] accounts) {
        Map<String, AccountTransferQuota> previous = data.get(domain);
        Map<String, AccountTransferQuota> quotas = new LinkedHashMap<String, AccountTransferQuota>();
        for (Account account : accounts) {
            AccountTransferQuota quota = previous != null ? previous.get(account.getLogin()) : null;
            quotas.put(account.getLogin(), quota != null ? new AccountTransferQuota(quota, account) : new AccountTransferQuota(account));
        }
        data.put(domain, quotas);
    }

    /** Sets the quota of an account whose settings changed. */
    public void add(String domain, Account account, Account[] accounts) {
        if (!data.containsKey(domain)) {
            add(domain, accounts);
            return;
        }
        Map<String, AccountTransferQuota> quotas = data.get(domain);
        AccountTransferQuota quota = quotas.get(account.getLogin());
        quotas.put(account.getLogin(), quota != null ? new AccountTransferQuota(quota, account) : new AccountTransferQuota(account));
    }

    public void remove(EventContext domain) {
        data.remove(domain.getName());
    }

    public void remove(EventContext domain, Account account) {
        Map<String, AccountTransferQuota> quotas = data.get(domain.getName());
        if (quotas != null) {
            quotas.remove(account.getLogin());
        }
    }

    public AccountTransferQuota findQuota(String domain, Account account) {
        Map<String, AccountTransferQuota> quotas = data.get(domain);
        return quotas != null && account != null ? quotas.get(account.getLogin()) : null;
    }

    public Map<String, AccountTransferQuota> getAccountsMap(String domain) {
        Map<String, AccountTransferQuota> quotas = data.get(domain);
        return quotas != null ? new LinkedHashMap<String, AccountTransferQuota>(quotas) : new LinkedHashMap<String, AccountTransferQuota>();
    }

    public Map<String, Map<String, AccountTransferQuota>> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Quotas" + data;
    }
}
