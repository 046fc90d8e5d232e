package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.api.SendMessageRequest;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StartDomainMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import java.awt.event.ActionEvent;

/** Starts a domain, then shows its statistics. */
final class StartDomainAction extends ContextAction {

    private final String domain;

    public StartDomainAction(EventContext context, String domain) {
        super(context, "", "");
        Assert.notNull(domain);
        this.domain = domain;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            new SendMessageRequest(context, new ManagerMsgAssembler[] {new StartDomainMsg.Assembler()},
                session -> StartDomainMsg.createOutgoing(session, domain)).perform();
            new ShowStatisticsAction(context, domain).actionPerformed(null);
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }
}
