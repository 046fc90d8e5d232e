/*
 * Builds a dialog that holds a configuration panel for one ActionContext and a single submit
 * button, and hands the edited context back to the caller. The constructor asks a ServiceEvent to
 * build the panel for the given panel class and action class, seeds the panel with the context,
 * and adds it and the button panel to a BorderLayout content panel. Pressing OK closes the dialog
 * only when the panel validates; after that the caller reads getActionContext. The package-level
 * getSubmitAction exposes the submit action, which is built from the property names.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

final class ActionContextDialog extends StandardDialog {

    /**
     * Resource key for the title, resolved through StringResource when the dialog is constructed.
     */
    private static final String titleKey = decodeStrings(encodeChars(""));

    private static final Dimension panelSize = new Dimension(500, 450);

    private final AbstractConfigurationPanel actionPanel;
    private final SubmitAction submitAction;

    /**
     * BorderLayout constraints: index 0 places the button panel and index 1 places the action
     * panel.
     */
    private static final String [] labels = new String[] { decodeStrings(encodeChars("")), decodeStrings(encodeChars("")) };

    public ActionContextDialog(EventContext context, ActionContext actionContext, Class actionContextPanelClass, ObjectProperty [] properties) {
        // The content panel uses a 12-pixel vertical gap between the button region and the action
        // region.
        super(null, new StringResource(context, titleKey).toString(), new JPanel(new BorderLayout(0, 12)), context);

        // The panel class and the action's own class together decide which panel ServiceEvent
        // builds.
        actionPanel = new ServiceEvent(this.context, actionContextPanelClass, actionContext.getActionClass()).build().getPanel();
        actionPanel.setActionContext(actionContext);

        // The submit action receives one name per property, in the order the properties are given.
        submitAction = new SubmitAction(this.context, getPropertyNames(properties));
        JButton submitActionButton = new JButton(submitAction);
        submitActionButton.addFocusListener(new DialogFocusListener(this));

        JPanel buttonPanel = UITools.createButtonsPanel(new JButton [] { submitActionButton }, SwingConstants.LEFT);

        getContent().add(buttonPanel, labels[0]);
        getContent().add(actionPanel, labels[1]);

        // Marks the dialog as not packed and then gives it the fixed 500 by 450 size.
        packed = false;
        setSize(panelSize);
    }

    /**
     * Reads the context back from the panel, so calling it after the dialog closes returns the
     * edited state.
     */
    public ActionContext getActionContext() {
        return actionPanel.getActionContext();
    }

    /**
     * An invalid panel leaves the dialog open with its canceled state unchanged, so the user can
     * correct the input.
     */
    protected void onOKAction() {
        if (actionPanel.isCorrect()) {
            setCanceled(false);
            setVisible(false);
        }
    }

    /**
     * Maps properties to names one to one. An empty array gives an empty array, and a null element
     * throws.
     */
    private String [] getPropertyNames(ObjectProperty [] properties) {
        String [] names = new String[properties.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = properties[i].getName();
        }

        return names;
    }

    static SubmitAction getSubmitAction(ActionContextDialog actionContextDialog) {
        return actionContextDialog.submitAction;
    }

    // Turns the string into chars, flipping the only char of a one-char string.
    private static char[] encodeChars(String s) {
        char[] array = s.toCharArray();
        if (array.length == 1) {
            array[0] ^= 33;
        }
        return array;
    }

    // Reverses the XOR masking of string constants.
    private static String decodeStrings(final char[] charArray) {
        // Changes the array in place: each char is XORed with one of five values picked by its
        // index modulo 5. For example, index 7 gives 7 % 5 = 2 and uses 0x3e.
        for (int i = 0, len = charArray.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    charArray[i] ^= 0x77;
                    break;
                case 1:
                    charArray[i] ^= 0x28;
                    break;
                case 2:
                    charArray[i] ^= 0x3e;
                    break;
                case 3:
                    charArray[i] ^= 0x6a;
                    break;
                default:
                    charArray[i] ^= 0x21;
                    break;
            }
        }

        // Interning makes equal results share one String instance.
        return new String(charArray).intern();
    }

}
