package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.AccountListTask;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.event.EventContext;
import java.util.LinkedHashMap;
import java.util.Map;

/** Loads the groups of a domain. */
final class GroupLoader extends ActionTask {

    public GroupLoader(EventContext context, String domain) {
        super(context, "", new AccountListTask(context, domain));
    }

    public GroupLoader load() throws Throwable {
        start();
        assertSuccess();
        return this;
    }

    /** @return the groups the accounts of the domain are in (the protocol serves no group list of its own) */
    public Group[] getGroups() {
        Map<String, Group> groups = new LinkedHashMap<String, Group>();
        for (Account account : ((AccountListTask) task).getAccounts()) {
            String name = account.getGroupName();
            if (name != null && name.length() > 0 && !groups.containsKey(name)) {
                groups.put(name, new Group(name, new VirtualFileDescriptor[0]));
            }
        }
        return groups.values().toArray(new Group[groups.size()]);
    }
}
