package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;
import java.awt.BorderLayout;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/** The IP access rules of the management service: which addresses may manage the server. */
public final class RuleStatus extends ContextPanel {

    // flags the obfuscator left, read in dead-branch checks
    public static int state;
    public static int flag;

    private final AccessRuleTableModel2 model;

    public RuleStatus(EventContext context, IPAccessRule[] rules) {
        super(context);
        model = new AccessRuleTableModel2(this.context, rules);
        JTable table = new JTable(model);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        setLayout(new BorderLayout(0, 12));
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(UITools.createButtonsPanel(new JButton[] {
            new JButton(new AddIpRuleAction(this.context, table)),
            new JButton(new EditIpRuleAction(this.context, table)),
            new JButton(new DeleteRuleAction(this.context, table)),
            new JButton(new MoveUpAction(this.context, table, true)),
            new JButton(new MoveDownAction(this.context, table, true))}, 2), BorderLayout.SOUTH);
    }

    public IPAccessRule[] getRules() {
        return model.getRules();
    }
}
