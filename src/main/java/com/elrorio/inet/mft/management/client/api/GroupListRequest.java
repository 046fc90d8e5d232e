package com.elrorio.inet.mft.management.client.api;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.ManagerRequest;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetGroupsMsg;
import com.elrorio.inet.mft.management.messages.GroupsMsg;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/** Reads the groups of a domain, with their directories. */
public final class GroupListRequest extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {new GetGroupsMsg.Assembler(), new GroupsMsg.Assembler()};
    private final String domainName;
    private Group[] groups;

    public GroupListRequest(EventContext context, String domainName) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public Group[] getGroups() {
        return groups;
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        groups = ((GroupsMsg) sendAndReceive(GetGroupsMsg.createOutgoing(session, domainName), GroupsMsg.class)).getGroups();
    }
}
