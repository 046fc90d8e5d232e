package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** Lets the user choose the accounts of a group. */
final class AccountSelectionPanel extends ContextPanel {

    private final DefaultListModel outsideModel = new DefaultListModel();
    private final DefaultListModel insideModel = new DefaultListModel();
    private final JList outsideList = new JList(outsideModel);
    private final JList insideList = new JList(insideModel);

    public AccountSelectionPanel(EventContext context) {
        super(context);
        JButton addButton = new JButton(">>");
        addButton.addActionListener(e -> move(outsideList, outsideModel, insideModel));
        JButton removeButton = new JButton("<<");
        removeButton.addActionListener(e -> move(insideList, insideModel, outsideModel));
        JPanel buttons = new JPanel();
        buttons.setLayout(new BoxLayout(buttons, BoxLayout.Y_AXIS));
        buttons.add(addButton);
        buttons.add(removeButton);
        JPanel lists = new JPanel(new GridLayout(1, 2, 12, 0));
        lists.add(new JScrollPane(outsideList));
        lists.add(new JScrollPane(insideList));
        setLayout(new BorderLayout(12, 0));
        add(lists, BorderLayout.CENTER);
        add(buttons, BorderLayout.EAST);
    }

    /** Shows the accounts that are in no group: they may be added. */
    public void setAllAccounts(Account[] accounts) {
        outsideModel.clear();
        for (Account account : accounts) outsideModel.addElement(account);
    }

    /** Shows the accounts of the group. */
    public void setAvailableAccounts(Account[] accounts) {
        insideModel.clear();
        for (Account account : accounts) insideModel.addElement(account);
    }

    /** @return the accounts the group is to hold */
    public Set getSelectedAccounts() {
        return new LinkedHashSet(Arrays.asList(insideModel.toArray()));
    }

    /** @return the accounts left out of the group */
    public Set getAvailableAccounts() {
        return new LinkedHashSet(Arrays.asList(outsideModel.toArray()));
    }

    private static void move(JList from, DefaultListModel fromModel, DefaultListModel toModel) {
        for (Object account : from.getSelectedValuesList()) {
            fromModel.removeElement(account);
            toModel.addElement(account);
        }
    }
}
