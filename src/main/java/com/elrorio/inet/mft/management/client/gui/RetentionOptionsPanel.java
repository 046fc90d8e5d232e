/*
 * Service panel form that collects a retention period in days plus host, port, user, password,
 * path and suffix values. The constructor adds one label-and-field row per value to a
 * GridBagPanel, with labels resolved through StringResource, and sets the header from the name and
 * message resources. The getters return the raw field contents, and isCorrect checks only the days
 * value. All resource keys are static strings filled at class load by decodeChars and
 * decodeString.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JLabel;
import javax.swing.JTextField;

public final class RetentionOptionsPanel extends ServicePanel2 {
    public static final String nameKey;
    public static final String messageKey;
    private static final String daysLabelKey;
    private static final String hostLabelKey;
    private static final String passwordLabelKey;
    private static final String portLabelKey;
    private static final String userLabelKey;
    private static final String pathLabelKey;
    private static final String suffixLabelKey;
    private static final String errorTitleKey;
    private static final String invalidDaysMessageKey;
    /**
     * The value the days spinner starts with.
     */
    private static final int DEFAULT_DAYS = 365;
    private static final int FIELD_COLUMNS = 15;
    private static final int SUFFIX_COLUMNS = 3;
    public static boolean suppressFlag;
    /**
     * The spinner's upper bound; its lower bound is 1.
     */
    private static final int MAX_DAYS = 10000;
    private final IntegerSpinner daysSpinner;
    private final JTextField hostField;
    private final JTextField portField;
    private final JTextField userField;
    private final JTextField passwordField;
    private final JTextField pathField;
    private final JTextField suffixField;

    static {

        invalidDaysMessageKey = decodeString(decodeChars(""));

        errorTitleKey = decodeString(decodeChars(""));
        daysLabelKey = decodeString(decodeChars(""));
        suffixLabelKey = decodeString(decodeChars(""));
        hostLabelKey = decodeString(decodeChars(""));
        passwordLabelKey = decodeString(decodeChars(""));
        portLabelKey = decodeString(decodeChars(""));
        userLabelKey = decodeString(decodeChars(""));
        pathLabelKey = decodeString(decodeChars(""));
        messageKey = decodeString(decodeChars(""));
        nameKey = decodeString(decodeChars(""));
    }

    public RetentionOptionsPanel(EventContext context) {
        super(context, new GridBagPanel());
        boolean suppressed = suppressFlag;
        GridBagPanel contentPanel = (GridBagPanel) this.contentPanel;
        daysSpinner = new IntegerSpinner(1L, (long) MAX_DAYS);
        daysSpinner.setIntValue(DEFAULT_DAYS);
        // Fill is off for the spinner row and for the three-column suffix row, and on for the five
        // full-width text fields between them.
        contentPanel.setUseFill(false);
        contentPanel.addLine(new JLabel(new StringResource(this.context, daysLabelKey).toString()), daysSpinner);
        contentPanel.setUseFill(true);
        hostField = new JTextField(FIELD_COLUMNS);
        contentPanel.addLine(new JLabel(new StringResource(this.context, hostLabelKey).toString()), hostField);
        portField = new JTextField(FIELD_COLUMNS);
        contentPanel.addLine(new JLabel(new StringResource(this.context, portLabelKey).toString()), portField);
        userField = new JTextField(FIELD_COLUMNS);
        contentPanel.addLine(new JLabel(new StringResource(this.context, userLabelKey).toString()), userField);
        passwordField = new JTextField(FIELD_COLUMNS);
        contentPanel.addLine(new JLabel(new StringResource(this.context, passwordLabelKey).toString()), passwordField);
        pathField = new JTextField(FIELD_COLUMNS);
        contentPanel.addLine(new JLabel(new StringResource(this.context, pathLabelKey).toString()), pathField);
        suffixField = new JTextField(SUFFIX_COLUMNS);
        contentPanel.setUseFill(false);
        contentPanel.addLine(new JLabel(new StringResource(this.context, suffixLabelKey).toString()), suffixField);
        // The header title is this panel's toString, which is the nameKey resource, and messageKey
        // gives the header text.
        headerPanel.setHeader(this.toString(), new StringResource(this.context, messageKey).toString());
        if (suppressed) {
            int count = AbstractEvent.counter;
            count++;
            AbstractEvent.counter = count;
        }
    }

    public int getDays() {
        return daysSpinner.getIntValue();
    }

    public String getHost() {
        return hostField.getText();
    }

    /**
     * Returned as entered; the port is not parsed or checked anywhere in this panel.
     */
    public String getPort() {
        return portField.getText();
    }

    public String getUser() {
        return userField.getText();
    }

    /**
     * Read from a plain JTextField and returned as a String.
     */
    public String getPassword() {
        return passwordField.getText();
    }

    public String getPath() {
        return pathField.getText();
    }

    public String getSuffix() {
        return suffixField.getText();
    }

    public boolean isCorrect() {
        try {
            // ComponentVerifier.isTrue throws a VerificationException naming the spinner when days
            // is not positive. The handler shows a notification and moves focus to that component.
            ComponentVerifier.isTrue(getDays() > 0, daysSpinner, invalidDaysMessageKey);
            return true;
        } catch (VerificationException e) {
            new Notification(context, errorTitleKey, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    @Override
    public String toString() {
        return new StringResource(context, nameKey).toString();
    }

    /**
     * Only a one-character string is changed, by XOR with 31; others pass through unchanged.
     */
    private static char[] decodeChars(String encoded) {
        char[] decrypted = encoded.toCharArray();
        int n = decrypted.length;

        if (n == 1) {
            decrypted[0] ^= 31;
        }

        return decrypted;
    }

    private static String decodeString(char[] encrypted) {

        int n = encrypted.length;
        char z;

        for (int i = 0; n > i; ++i) {
            char c = encrypted[i];
            switch (i % 5) {
                case 0:
                    z = '\u005D';
                    break;
                case 1:
                    z = ',';
                    break;
                case 2:
                    z = 'I';
                    break;
                case 3:
                    z = 'W';
                    break;
                default:
                    z = 31;
            }
            encrypted[i] = (char) (c ^ z);
        }

        return new String(encrypted).intern();
    }
}
