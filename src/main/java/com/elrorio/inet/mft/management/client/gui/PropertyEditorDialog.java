package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.reflection.ObjectProperty;
import java.awt.BorderLayout;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Makes a new action of a trigger: its class, then its parameters. */
final class PropertyEditorDialog extends StandardDialog {

    private final Class targetClass;
    private final ObjectProperty[] properties;
    private final JTextField classField = new JTextField(30);
    private ActionContext edited;

    /**
     * @param targetClass the event class the trigger reacts to
     * @param properties its properties, which the new action's parameters may name
     */
    public PropertyEditorDialog(EventContext context, Class targetClass, ObjectProperty[] properties) {
        super(null, "", new JPanel(new BorderLayout()), context);
        Assert.notNull(targetClass);
        this.targetClass = targetClass;
        Assert.notNull(properties);
        this.properties = properties;
        content.add(classField, BorderLayout.NORTH);
    }

    /** Takes the class of the new action, then its parameters. */
    @Override
    protected void onOKAction() {
        try {
            ActionContext action = new ActionContext();
            action.setActionClass(Class.forName(classField.getText().trim()));
            ActionContextDialog dialog = new ActionContextDialog(context, action, targetClass, properties);
            dialog.setVisible(true);
            dialog.dispose();
            if (dialog.isCanceled()) return;
            edited = dialog.getActionContext();
            super.onOKAction();
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }


    /** @return the new action */
    public ActionContext getEditedValues() {
        return edited;
    }
}
