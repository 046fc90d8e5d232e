package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/** Shows the expression node selected in the tree. */
final class TreeSelectionHandler implements TreeSelectionListener {

    private final ExpressionPanel owner;

    TreeSelectionHandler(ExpressionPanel owner) {
        this.owner = owner;
    }

    public void valueChanged(TreeSelectionEvent event) {
        ExpressionPanel.handleSelectionChanged(owner, event);
    }
}
