package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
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

/** The IP access rules of a domain: which addresses may connect. */
public final class BuildInfo extends AbstractDomainTab {

    // flags the obfuscator left, read in dead-branch checks
    public static int flag;
    public static int flags;

    private final AccessRuleTableModel model;
    private final JTable table;
    private final Action refreshAction;
    private final Action saveAction;
    private IPAccessRule[] loadedRules;

    public BuildInfo(EventContext context, DomainDescriptor descriptor) {
        super(context, descriptor.getName());
        setName(descriptor.getName());
        loadedRules = new IPAccessRule[0];
        model = new AccessRuleTableModel(this.context, loadedRules);
        table = new JTable(model);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        refreshAction = new RefreshAccessRulesAction(this.context, this);
        saveAction = new SaveIpRulesAction(this.context, this);
        JPanel rulesPanel = new JPanel(new BorderLayout(0, 12));
        rulesPanel.add(new JScrollPane(table), BorderLayout.CENTER);
        rulesPanel.add(UITools.createButtonsPanel(new JButton[] {
            new JButton(new AddIpRuleAction2(this.context, table)),
            new JButton(new EditIpRuleAction2(this.context, table)),
            new JButton(new DeleteIpRuleAction(this.context, table)),
            new JButton(new MoveUpAction(this.context, table, true)),
            new JButton(new MoveDownAction(this.context, table, true))}, 2), BorderLayout.SOUTH);
        rulesPanel.setBorder(UITools.createRecommendedBorder());
        tabbedPane.addTab(domain, rulesPanel);
        add(UITools.createButtonsPanel(new JButton[] {
            new JButton(saveAction), new JButton(new BuildInfoAction(this.context, this))}, 2), BorderLayout.SOUTH);
        refreshAction.actionPerformed(null);
    }

    /** @return the name of the domain whose rules the panel shows */
    public String getRuleOwner() {
        return domain;
    }

    public IPAccessRule[] getRules() {
        return model.getRules();
    }

    /** Shows the rules loaded from the server. */
    public void setAccessRules(IPAccessRule[] rules) {
        loadedRules = rules;
        model.setRules(rules);
    }

    /** Loads the rules from the server again. */
    public void reload() {
        refreshAction.actionPerformed(null);
    }

    /** Drops the changes: shows the rules last loaded from the server. */
    public void execute() {
        model.setRules(loadedRules);
    }

    public void showMenu(Component invoker, int x, int y) {
        JPopupMenu menu = new JPopupMenu();
        menu.add(new JMenuItem(saveAction));
        menu.add(new JMenuItem(refreshAction));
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
