/*
 * Uploads a resource descriptor under a given name in a StoreResourceMsg. The constructor rejects
 * a null name or descriptor. execute registers the message assembler on the session and sends the
 * message, reading no reply.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StoreResourceMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

/**
 * Used to upload a resource definition with the given name to the server.
 */

public final class StoreResourceTask extends ManagerRequest {
    private static final ManagerMsgAssembler[] assemblers = {new StoreResourceMsg.Assembler()};
    private final String name;
    private final ResourceDescriptor descriptor;

    /**
     * The descriptor arrives as resource but is kept in the field descriptor, and each argument is
     * checked just before it is stored.
     */
    public StoreResourceTask(EventContext event_context, String name, ResourceDescriptor resource) { 
        super(event_context);
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(resource);
        descriptor = resource;
    }

    protected void execute() throws Exception {
        final Session session = getSession();
        registerAssemblers(session, assemblers);
        send(StoreResourceMsg.createOutgoing(session, name, descriptor));
    }
}
