package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.api.SendMessageRequest;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StartDomainMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import java.awt.event.ActionEvent;

/** Starts or stops a domain, then shows its statistics. */
final class StartServiceAction2 extends ContextAction {

    private final String domain;
    private boolean running;

    public StartServiceAction2(EventContext context, String domain) {
        super(context, "", "");
        Assert.notNull(domain);
        this.domain = domain;
    }

    /** Tells the action whether the domain runs: it stops a running domain and starts a stopped one. */
    public void setRunning(boolean running) {
        this.running = running;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            if (running) {
                new ServiceConfigurer(context, domain).configure();
            } else {
                new SendMessageRequest(context, new ManagerMsgAssembler[] {new StartDomainMsg.Assembler()},
                    session -> StartDomainMsg.createOutgoing(session, domain)).perform();
            }
            new ShowStatisticsAction(context, domain).actionPerformed(null);
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }
}
