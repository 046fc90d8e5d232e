package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;

/** The OK button of the expression dialog. */
final class DialogOkAction extends AbstractAction {

    private final ExpressionDialog dialog;

    DialogOkAction(ExpressionDialog dialog, String name) {
        super(name);
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.onOKAction();
    }
}
