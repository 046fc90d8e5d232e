package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import java.awt.event.ActionEvent;

/** Clears the condition of a trigger. */
final class RemoveExpressionAction extends ContextAction {

    private final ExpressionPanel panel;

    public RemoveExpressionAction(EventContext context, ExpressionPanel panel) {
        super(context, "", "");
        Assert.notNull(panel);
        this.panel = panel;
    }

    /** Starts the condition anew: always true. */
    public void actionPerformed(ActionEvent event) {
        panel.resetExpression();
    }
}
