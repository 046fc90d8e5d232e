package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.api.SendMessageRequest;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DeleteDomainMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import java.awt.event.ActionEvent;

/** Deletes the selected domain from the server. */
final class RemoveAction extends ContextAction {

    private final ManagementWindow window;

    public RemoveAction(EventContext context, ManagementWindow window) {
        super(context, "", "");
        Assert.notNull(window);
        this.window = window;
    }

    public void actionPerformed(ActionEvent event) {
        final String domain = window.getSelectedDomain();
        if (domain == null || !new Confirmation(context, "", "").show(domain)) {
            return;
        }
        try {
            new SendMessageRequest(context, new ManagerMsgAssembler[] {new DeleteDomainMsg.Assembler()},
                session -> DeleteDomainMsg.createOutgoing(session, domain)).perform();
            window.removeDomain(domain);
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }
}
