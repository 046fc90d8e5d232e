package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;

/** The accounts and groups of a domain, for the account and template editors. */
public final class BuildFlags {

    // flags the obfuscator left, read in dead-branch checks
    public static int flag;
    public static int flags;
    public static int mode;

    /** @return the logins of the accounts of a domain, for the owner of an account */
    public static String[] listAliases(String domain, EventContext context) throws Throwable {
        Account[] accounts = new AccountLoader(context, domain).load().getAccounts();
        String[] logins = new String[accounts.length];
        for (int i = 0; i < logins.length; i++) logins[i] = accounts[i].getLogin();
        return logins;
    }

    /** @return the groups of a domain: those of its open group list, or else those loaded from the server */
    public static Group[] loadGroups(String domain, EventContext context) throws Throwable {
        Group[] groups = new GroupsRequestEvent(context, domain).fire().getGroups();
        return groups != null ? groups : new GroupLoader(context, domain).load().getGroups();
    }

    /** @return the names of the groups of a domain */
    public static String[] groupNames(String domain, EventContext context) {
        try {
            Group[] groups = loadGroups(domain, context);
            String[] names = new String[groups.length];
            for (int i = 0; i < names.length; i++) names[i] = groups[i].getName();
            return names;
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
            return new String[0];
        }
    }
}
