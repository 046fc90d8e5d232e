/*
 * Asks the server to test a datastore service described by a ServiceDescriptor. The constructor
 * rejects a null descriptor. execute registers the TestDatastoreServiceMsg assembler on the
 * session and sends the message; it calls send rather than sendAndReceive, so no reply message is
 * read by this task.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.TestDatastoreServiceMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Used to test a Datastore service.
 */

public final class TestDatastoreServiceTask extends ManagerRequest {
    private static final ManagerMsgAssembler[] assemblers = {new TestDatastoreServiceMsg.Assembler()};
    private final ServiceDescriptor service;

    public TestDatastoreServiceTask(EventContext event_context, ServiceDescriptor datastore_service) { 
        super(event_context);
        Assert.notNull(datastore_service);
        service = datastore_service;
    }
    
    protected void execute() throws Exception {
    	final Session session = getSession();
        registerAssemblers(session, assemblers);
        send(TestDatastoreServiceMsg.createOutgoing(session, service));
    }
}
