package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;

/** The cancel button of the expression dialog. */
final class DialogCancelAction extends AbstractAction {

    private final ExpressionDialog dialog;

    DialogCancelAction(ExpressionDialog dialog, String name) {
        super(name);
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.setVisible(false);
    }
}
