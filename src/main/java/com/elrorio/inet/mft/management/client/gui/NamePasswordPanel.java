/*
 * A small panel for entering a name, a port and a password, with a mode that shows only the
 * password row. The constructor builds the fields, sets their labels through StringResource, lays
 * them out and fills them with the given values. isCorrect requires a non-empty name and password,
 * and the getters hand back the trimmed name, the spinner port and the password as a String.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

class NamePasswordPanel extends StandardPanel implements Verifiable {
    private static final String title = decode(toXorChars(""));
    private static final String nameLabelText = decode(toXorChars(""));
    private static final String portLabelText = decode(toXorChars(""));
    private static final String passwordLabelText = decode(toXorChars(""));
    private static final String errorTitle = decode(toXorChars(""));
    private static final String nameMessage = decode(toXorChars(""));
    private static final String passwordMessage = decode(toXorChars(""));
    /**
     * Width in character columns of both text fields.
     */
    private static final int FIELD_COLUMNS = 15;
    private final EventContext context;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;

    public NamePasswordPanel(EventContext context, String name, int port,
                             String password, boolean passwordOnly) {
        // The context is required, since labels, the title and error notifications are all
        // resolved through it.
        Assert.notNull(context);
        this.context = context;
        nameLabel = new MarkedLabel();
        nameField = new JTextField(FIELD_COLUMNS);
        portLabel = new JLabel();
        // Ports are limited to 1 to 65535.
        portSpinner = new PortSpinner(1, 65535);
        passwordLabel = new MarkedLabel();
        passwordField = new JPasswordField(FIELD_COLUMNS);
        initLabels();
        // Fields are laid out before values are set; all fields exist even in password-only mode,
        // so getNameText and getPort still return the values passed in.
        layoutFields(passwordOnly);
        nameField.setText(name);
        portSpinner.setIntValue(port);
        passwordField.setText(password);
    }

    /**
     * Surrounding whitespace is removed here, but not in the value the field holds.
     */
    public String getNameText() {
        return nameField.getText().trim();
    }

    public int getPort() {
        return portSpinner.getIntValue();
    }

    /**
     * Copies the password char array into a new String.
     */
    public String getPassword() {
        return new String(passwordField.getPassword());
    }

    /**
     * The name is checked before the password, so when both are empty the message and the focus go
     * to the name field. Nothing is checked for the port, because the spinner limits its range.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(nameField, nameMessage);
            ComponentVerifier.notEmpty(passwordField, passwordMessage);
            return true;
        } catch (VerificationException exc) {
            // The error title and messages are shown as stored, while the labels and the title go
            // through StringResource.
            new Notification(this.context, errorTitle,
                    exc.getMessage()).show();
            exc.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * The title is resolved through the context on each call.
     */
    public String toString() {
        return new StringResource(context, title).toString();
    }

    private void initLabels() {
        nameLabel.setText(
                new StringResource(context, nameLabelText).toString());
        portLabel.setText(
                new StringResource(context, portLabelText).toString());
        passwordLabel.setText(
                new StringResource(context, passwordLabelText).toString());
    }

    private void layoutFields(boolean passwordOnly) {
        // The name and port rows are added only when the panel is not in password-only mode. The
        // password row is always added, and it comes last, before finish.
        if (!passwordOnly) {
            addTextField(nameLabel, nameField);
            addSpinner(portLabel, portSpinner);
        }
        addTextField(passwordLabel, passwordField);
        finish();
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            // Only an array of exactly one char is changed.
            c[0] = (char) (c[0] ^ 'o');
        }
        return c;
    }

    // Reverses the XOR obfuscation applied to string constants.
    private static String decode(char[] c) {
        int len = c.length;
        // Each char is XORed with a key chosen by its index modulo 5; the result is interned.
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
                case 0:
                    c[i] = (char) (c[i] ^ '}');
                    break;
                case 1:
                    c[i] = (char) (c[i] ^ '>');
                    break;
                case 2:
                    c[i] = (char) (c[i] ^ '\003');
                    break;
                case 3:
                    c[i] = (char) (c[i] ^ '\033');
                    break;
                default:
                    c[i] = (char) (c[i] ^ 'o');
                    break;
            }
        }
        return new String(c).intern();
    }
}
