/*
 * A service configuration panel with a username field and a password field laid out in a
 * StandardPanel under a header with a title and description. The constructor sets the label and
 * header texts first and then lays out the fields. isCorrect checks only that the username is not
 * empty; on failure it shows a notification, moves focus to the offending field and returns false.
 * The texts are decoded resource keys resolved through StringResource.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

class UsernamePasswordPanel extends ServicePanel2 {

    private static final String groupTitle = descramble(toCharBuffer(""));
    private static final String groupDescription = descramble(toCharBuffer(""));
    private static final String usernameLabelText = descramble(toCharBuffer(""));
    private static final String passwordLabelText = descramble(toCharBuffer(""));
    private static final String errorTitle = descramble(toCharBuffer(""));
    private static final String emptyFieldMessage = descramble(toCharBuffer(""));

    /**
     * Both fields are created with 20 columns.
     */
    private static final int FIELD_COLUMNS = 20;

    /**
     * The username label is a MarkedLabel and the password label is a plain JLabel.
     */
    private final JLabel usernameLabel = new MarkedLabel();
    private final JTextField usernameField = new JTextField(FIELD_COLUMNS);

    private final JLabel passwordLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField(FIELD_COLUMNS);

    public UsernamePasswordPanel(EventContext context) {
        super(context, new StandardPanel());

        configureLabels();
        layoutFields();
    }

    public String getUsername() {
        return usernameField.getText();
    }

    /**
     * getPassword returns a char array, which is turned into a new String on every call.
     */
    public String getPassword() {
        return new String(passwordField.getPassword());
    }

    /**
     * The password is never checked, so an empty password passes.
     */
    public boolean isCorrect() {
        try {
            // notEmpty throws VerificationException carrying the failing component and the
            // resolved message.
            ComponentVerifier.notEmpty(usernameField, new StringResource(context, emptyFieldMessage).toString());
        } catch (VerificationException e) {
            new Notification(context, errorTitle, e.getMessage()).show();
            // Focus goes to the component named by the exception, which here is the username
            // field.
            e.getComponent().requestFocus();

            return false;
        }

        return true;
    }

    private void configureLabels() {
        usernameLabel.setText(new StringResource(context, usernameLabelText).toString());
        passwordLabel.setText(new StringResource(context, passwordLabelText).toString());

        headerPanel.setHeader(new StringResource(context, groupTitle).toString(), new StringResource(context, groupDescription).toString());
    }

    /**
     * The cast holds because the constructor passes a new StandardPanel to the superclass, which
     * is taken to be contentPanel. finish is called after both fields are added.
     */
    private void layoutFields() {
        StandardPanel panel = (StandardPanel)contentPanel;

        panel.addTextField(usernameLabel, usernameField);
        panel.addTextField(passwordLabel, passwordField);

        panel.finish();
    }

    /**
     * Only a one-char input is altered, XORed with 0x4a, the mask descramble applies where i % 5
     * is 4.
     */
    private static char [] toCharBuffer(String src) {
        char [] chars = src.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4a;
        }

        return chars;
    }

    // Reverses the XOR masking applied to the string constants.
    private static String descramble(char [] chars) {
        char [] nchar = chars;
        // The mask cycle is 0x0c, 0x0b, 0x13, 0x63, 0x4a, so position 7 uses 0x13.
        for (int i = 0, len = nchar.length; i < len; i++) {
            int mask = 0;
            switch(i % 5){
                case 0:
                    mask = 0x0c;
                    break;
                case 1:
                    mask = 0x0b;
                    break;
                case 2:
                    mask = 0x13;
                    break;
                case 3:
                    mask = 0x63;
                    break;
                default:
                    mask = 0x4a;
                    break;
            }
            nchar[i] ^= mask;
        }

        return String.valueOf(nchar).intern();
    }
}
