/*
 * Builds a dialog around an ExpressionPanel that lists the readable properties of a given class,
 * and binds its OK and Cancel actions to the Enter and Escape keys. The constructor hands the
 * panel to StandardDialog and keeps a typed reference to it, which onOKAction uses for validation.
 * Each of the two binding methods reads an action name and a mnemonic from a resource bundle, puts
 * the action in the content's action map and binds a keystroke to it. Each string constant is
 * built at class load by passing its literal through toXorChars and then decodeStrings.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.ExpressionContext;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.KeyStroke;

class ExpressionDialog extends StandardDialog {

    private static final String titleKey = decodeStrings(toXorChars(""));
    private static final String warningMessage = decodeStrings(toXorChars(""));
    private static final String okActionName = decodeStrings(toXorChars(""));
    private static final String cancelActionName = decodeStrings(toXorChars(""));
    private static final String okMnemonicKey = decodeStrings(toXorChars(""));
    private static final String cancelMnemonicKey = decodeStrings(toXorChars(""));
    private static final String[] messages = new String[]{decodeStrings(toXorChars("")), decodeStrings(toXorChars("")), decodeStrings(toXorChars(""))};
    private static final String infoMessage = decodeStrings(toXorChars(""));
    private final ExpressionPanel contentPanel;

    public ExpressionDialog(EventContext context, Class sourceScope, UnaryFunction<ExpressionContext, Object> scopeFactory) {
        // The panel gets the property list from ObjectProperty.getReadableProperties, called with
        // sourceScope and Object.class, before the superclass builds the window.
        super(null, new StringResource(context, titleKey).toString(), new ExpressionPanel(context, Arrays.asList(ObjectProperty.getReadableProperties(sourceScope, Object.class))), context);
        // The cast relies on the superclass keeping the panel it was given in content.
        this.contentPanel = (ExpressionPanel) this.content;
        // Constant 2 is DISPOSE_ON_CLOSE, so closing the window disposes it; the size is then
        // fixed at 360 by 400 pixels.
        this.setDefaultCloseOperation(2);
        this.packed = false;
        this.setSize(new Dimension(360, 400));
    }

    protected void a(ResourceBundle resourceBundle) {
        this.okAction = new DialogOkAction(this, resourceBundle.getString(okActionName));
        // The mnemonic is the first character of the bundle text, so an empty text makes charAt(0)
        // throw StringIndexOutOfBoundsException.
        this.okAction.putValue(messages[0], new Integer((resourceBundle.getString(okMnemonicKey)).charAt(0)));
        // Key code 10 is Enter and input map 2 is WHEN_IN_FOCUSED_WINDOW, so Enter runs OK from
        // any component in the dialog.
        this.content.getInputMap(2).put(KeyStroke.getKeyStroke(10, 0), messages[2]);
        this.content.getActionMap().put(messages[2], this.okAction);
    }

    @Override
    protected void onOKAction() {

        if (!this.contentPanel.isCorrect()) {
            (new Notification(this.context, titleKey, warningMessage, 1)).show();
            if (!ViewState.enabled) return;
        }

        (new Notification(this.context, titleKey, infoMessage)).show();
    }

    protected void b(ResourceBundle resourceBundle) {

        this.cancelAction = new DialogCancelAction(this, resourceBundle.getString(cancelActionName));
        this.cancelAction.putValue(messages[0], new Integer((resourceBundle.getString(cancelMnemonicKey)).charAt(0)));
        // Escape (key code 27) is bound the same way, through messages[1], to the cancel action.
        this.content.getInputMap(2).put(KeyStroke.getKeyStroke(27, 0), messages[1]);
        this.content.getActionMap().put(messages[1], this.cancelAction);
    }

    /**
     * Static entry point that lets other classes in the package run the protected cancel handling.
     */
    static void invokeCancel(ExpressionDialog dialog) {
        dialog.onCancelAction();
    }

    // Reverses the XOR scrambling of the string constants
    private static char[] toXorChars(String arg) {

        // A one-character input has its only char XORed with 0x1a here, then decodeStrings XORs it
        // again with its own key.
        char[] bytes = arg.toCharArray();
        if (bytes.length == 1) {
            bytes[0] ^= 0x1a;
        }

        return bytes;
    }

    private static String decodeStrings(char[] word) {
        int i = 0;
        char[] output = word;

        for (int n = word.length; n > i; ++i) {
            char[] chars = output;
            // The key repeats every five chars, so index 7 gives 7 % 5 = 2 and selects '!'.
            int i2 = (i % 5);
            int i3 = i;
            char c = chars[i3];
            char decoded;


            switch (i2) {
                case 0: {
                    decoded = '\u0012';
                    break;
                }
                case 1: {
                    decoded = '3';
                    break;
                }
                case 2: {
                    decoded = '!';
                    break;
                }
                case 3: {
                    decoded = 'p';
                    break;
                }
                default: {
                    decoded = '\u001a';
                    break;
                }
            }

            // The array is changed in place, and intern returns the pooled instance of the
            // resulting string.
            chars[i3] = (char) (c ^ decoded);
        }


        return new String(output).intern();
    }
}
