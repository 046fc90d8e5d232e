package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.api.SendMessageRequest;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.messages.SetEventServiceMsg;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.UITools;
import java.awt.BorderLayout;
import java.awt.Component;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/** The triggers of a domain: what runs when an event happens. */
public final class TriggerListPanel extends AbstractDomainTab {

    private final TriggerTableModel model;
    private final JTable table;
    private final Action applyAction;
    private final Action startAction;
    private Trigger[] storedTriggers;

    public TriggerListPanel(EventContext context, DomainDescriptor descriptor) {
        super(context, descriptor.getName());
        EventServiceDescriptor service = (EventServiceDescriptor) descriptor.findServiceDescriptor(EventServiceDescriptor.class);
        storedTriggers = service != null && service.getTriggers() != null ? service.getTriggers() : new Trigger[0];
        model = new TriggerTableModel(this.context, storedTriggers);
        table = new JTable(model);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        applyAction = new ControllerAction(this.context, this);
        startAction = new StartEventServiceAction(this.context, this);
        JPanel triggersPanel = new JPanel(new BorderLayout(0, 12));
        triggersPanel.add(new JScrollPane(table), BorderLayout.CENTER);
        triggersPanel.add(UITools.createButtonsPanel(new JButton[] {
            new JButton(new UploadFormPropertiesAction(this.context, table, domain)),
            new JButton(new EditUploadFormsAction(this.context, table, domain)),
            new JButton(new CopyTriggerAction(this.context, table)),
            new JButton(new RemoveTriggerAction(this.context, table)),
            new JButton(new MoveUpAction(this.context, table, true)),
            new JButton(new MoveDownAction(this.context, table, true))}, 2), BorderLayout.SOUTH);
        triggersPanel.setBorder(UITools.createRecommendedBorder());
        tabbedPane.addTab(domain, triggersPanel);
        add(UITools.createButtonsPanel(new JButton[] {new JButton(applyAction), new JButton(startAction)}, 2), BorderLayout.SOUTH);
    }

    public Trigger[] getTriggers() {
        return model.getTriggers();
    }

    /** @return the component dialogs of the panel are shown over */
    public Component getParentComponent() {
        return this;
    }

    /** Shows the triggers last stored on the server again. */
    public void refreshTriggers() {
        model.setTriggers(storedTriggers);
    }

    /** Stores the triggers of the table on the server as the trigger service of the domain. */
    public void applyTriggers() {
        final Trigger[] triggers = model.getTriggers();
        try {
            new SendMessageRequest(context, new ManagerMsgAssembler[] {new SetEventServiceMsg.Assembler()}, session ->
                SetEventServiceMsg.createOutgoing(session, domain, new EventServiceDescriptor(triggers))).perform();
            storedTriggers = triggers;
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    public void showMenu(Component invoker, int x, int y) {
        JPopupMenu menu = new JPopupMenu();
        menu.add(new JMenuItem(applyAction));
        menu.add(new JMenuItem(startAction));
        menu.show(invoker, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return null;
    }

    @Override
    public String toString() {
        return domain;
    }
}
