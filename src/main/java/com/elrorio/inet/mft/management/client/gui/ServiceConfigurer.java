package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.api.SendMessageRequest;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StopDomainMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/** Readies a running domain for new services: stops it. */
final class ServiceConfigurer {

    private final EventContext context;
    private final String domain;

    public ServiceConfigurer(EventContext context, String domain) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(domain);
        this.domain = domain;
    }

    /** Stops the domain, so that its services can be changed. */
    public void configure() throws Throwable {
        new SendMessageRequest(context, new ManagerMsgAssembler[] {new StopDomainMsg.Assembler()},
            session -> StopDomainMsg.createOutgoing(session, domain)).perform();
    }
}
