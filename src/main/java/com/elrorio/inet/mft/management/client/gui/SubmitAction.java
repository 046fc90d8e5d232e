package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import java.awt.event.ActionEvent;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

/** Fetches the last lines of a log, or puts a property of the event in the text of an action. */
final class SubmitAction extends ContextAction {

    private final String logName;
    private final SpinnerTextPanel panel;
    private final String[] propertyNames;
    private JTextComponent target;

    /** Shows the last lines of the log of a domain in the panel; the panel tells how many. */
    public SubmitAction(EventContext context, String logName, SpinnerTextPanel panel) {
        super(context, "", "");
        Assert.notNull(logName);
        this.logName = logName;
        Assert.notNull(panel);
        this.panel = panel;
        this.propertyNames = null;
    }

    /** Puts the name of a property, as a variable, in the text field last focused. */
    public SubmitAction(EventContext context, String[] propertyNames) {
        super(context, "", "");
        Assert.notNull(propertyNames);
        this.propertyNames = propertyNames;
        this.logName = null;
        this.panel = null;
    }

    public void setTarget(JTextComponent target) {
        this.target = target;
    }

    public void actionPerformed(ActionEvent event) {
        if (panel != null) {
            try {
                panel.setOutput(new ResultTask(context, logName, panel.getSpinnerValue()).perform().getLog());
            } catch (Throwable e) {
                new ErrorEvent(context, e, true).fire();
            }
            return;
        }
        if (target == null || propertyNames.length == 0) return;
        Object name = JOptionPane.showInputDialog(target, "", "", JOptionPane.PLAIN_MESSAGE, null, propertyNames, propertyNames[0]);
        if (name != null) target.replaceSelection(Variables.decorate(name.toString()));
    }
}
