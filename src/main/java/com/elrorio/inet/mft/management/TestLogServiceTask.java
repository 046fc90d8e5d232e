/*
 * Asks the server to test a log service described by a ServiceDescriptor. The constructor rejects
 * a null descriptor. execute registers the TestLogServiceMsg assembler and sends the message built
 * from the session and the descriptor, using send rather than sendAndReceive, so no reply message
 * is read.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.TestLogServiceMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Used to test a Log service.
 */

public final class TestLogServiceTask extends ManagerRequest {
    private static final ManagerMsgAssembler[] assemblers = {new TestLogServiceMsg.Assembler()};
    private final ServiceDescriptor service;

    public TestLogServiceTask(EventContext event_context, ServiceDescriptor log_service) { 
        super(event_context);
        Assert.notNull(log_service);
        service = log_service;
    }
    
    protected void execute() throws Exception {
    	final Session session = getSession();
        registerAssemblers(session, assemblers);
        send(TestLogServiceMsg.createOutgoing(session, service));
    }
}
