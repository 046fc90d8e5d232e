package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class DbStoreServicePanel extends JPanel implements ServicePanel {

    private static final String urlLabelKey = decodeString(encodeChars(""));
    private static final String usernameLabelKey = decodeString(encodeChars(""));
    private static final String passwordLabelKey = decodeString(encodeChars(""));
    private static final String confirmLabelKey = decodeString(encodeChars(""));
    private static final String errorTitleKey = decodeString(encodeChars(""));
    private static final String urlRequiredKey = decodeString(encodeChars(""));
    private static final String usernameRequiredKey = decodeString(encodeChars(""));
    private static final String passwordMismatchKey = decodeString(encodeChars(""));
    private static final long MILLIS_PER_MINUTE = 60000;

    private final EventContext context;

    private final JLabel urlLabel;
    private final JTextField urlField;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmLabel;
    private final JPasswordField confirmField;
    private final JLabel poolSizeLabel;
    private final IntegerSpinner poolSizeSpinner;
    private final JLabel idleTtlLabel;
    private final IntegerSpinner idleTtlSpinner;
    private final JLabel idleMinutesLabel;
    private final JButton testButton;

    public DbStoreServicePanel(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        urlLabel = new MarkedLabel();
        urlField = new JTextField();
        usernameLabel = new MarkedLabel();
        usernameField = new JTextField(20);
        passwordLabel = new JLabel();
        passwordField = new JPasswordField(20);
        confirmLabel = new JLabel();
        confirmField = new JPasswordField(20);
        poolSizeLabel = new JLabel();
        poolSizeSpinner = new IntegerSpinner(0L, 100L, 1L, 5L);
        idleTtlLabel = new JLabel();
        idleTtlSpinner = new IntegerSpinner(1L, 60L, 1L, 5L);
        idleMinutesLabel = new JLabel();
        testButton = new JButton(new StartServiceAction(this.context, this));
        initLabels();
        initLayout();
    }

    public DbStoreServicePanel(EventContext context, DBStoreServiceDescriptor descriptor) {
        this(context);
        setServiceDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof DBStoreServiceDescriptor;
    }

    public ServiceDescriptor getServiceDescriptor() {
        return new DBStoreServiceDescriptor(
                urlField.getText(),
                usernameField.getText(),
                new String(passwordField.getPassword()),
                poolSizeSpinner.getIntValue(),
                (long)idleTtlSpinner.getLongValue() * MILLIS_PER_MINUTE
        );
    }

    public void setServiceDescriptor(ServiceDescriptor descriptor) {
        DBStoreServiceDescriptor dbDescriptor = (DBStoreServiceDescriptor)descriptor;
        urlField.setText(dbDescriptor.getUrl());
        usernameField.setText(dbDescriptor.getUsername());
        passwordField.setText(dbDescriptor.getPassword());
        confirmField.setText(dbDescriptor.getPassword());
        poolSizeSpinner.setIntValue(dbDescriptor.getPoolSize());
        idleTtlSpinner.setLongValue(dbDescriptor.getIdleConnectionTTL() / MILLIS_PER_MINUTE);
    }

    public void destroy() {
    }

    public boolean isCorrect() {
            try {
                ComponentVerifier.notEmpty(urlField, urlRequiredKey);
                ComponentVerifier.notEmpty(usernameField, usernameRequiredKey);
                ComponentVerifier.isTrue(
                        Arrays.equals(passwordField.getPassword(), confirmField.getPassword()),
                        passwordField,
                        passwordMismatchKey
                );
                return true;
            } catch (VerificationException e) {
                new Notification(context, errorTitleKey, e.getMessage()).show();
                e.getComponent().requestFocus();
                return false;
            }
    }

    @Override
    public String toString() {
        return strings[0];
    }

    private void initLabels() {
        urlLabel.setText(new StringResource(context, urlLabelKey).toString());
        usernameLabel.setText(new StringResource(context, usernameLabelKey).toString());
        passwordLabel.setText(new StringResource(context, passwordLabelKey).toString());
        confirmLabel.setText(new StringResource(context, confirmLabelKey).toString());
        poolSizeLabel.setText(new StringResource(context, strings[9]).toString());
        idleTtlLabel.setText(new StringResource(context, strings[11]).toString());
        idleMinutesLabel.setText(new StringResource(context, strings[10]).toString());
    }

    private void initLayout() {
        setLayout(new BorderLayout());
        add(new JScrollPane(createFieldsPanel()), strings[8]);
        add(createButtonsPanel(), strings[7]);
    }

    private JPanel createFieldsPanel() {
        JPanel fieldsPanel = new JPanel(
                new MigLayout(strings[2], strings[3], strings[4])
        );
        fieldsPanel.add(urlLabel);
        fieldsPanel.add(urlField, strings[6]);
        fieldsPanel.add(usernameLabel);
        fieldsPanel.add(usernameField, strings[5]);
        fieldsPanel.add(passwordLabel);
        fieldsPanel.add(passwordField, strings[5]);
        fieldsPanel.add(confirmLabel);
        fieldsPanel.add(confirmField, strings[5]);
        fieldsPanel.add(poolSizeLabel);
        fieldsPanel.add(poolSizeSpinner, strings[5]);
        fieldsPanel.add(idleTtlLabel);
        fieldsPanel.add(idleTtlSpinner, strings[1]);
        fieldsPanel.add(idleMinutesLabel);
        return fieldsPanel;
    }

    private JPanel createButtonsPanel() {
        JPanel buttonsPanel = UITools.createButtonsPanel(new JButton[]{testButton}, 2);
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonsPanel;
    }

    private static final String[] strings = new String[]{
            decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars(""))};

    // Splits the literal into chars; a single char gets an extra xor
    private static char[] encodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x62;
        }
        return chars;
    }

    // Xors every char with a five-char rotating key
    private static String decodeString(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            char aChar = chars[i];

            char newChar = '\u0000';
            switch (i % 5) {
                case 0:
                    newChar = 0x56 ;
                    break;
                case 1:
                    newChar = 0x0e ;
                    break;
                case 2:
                    newChar = 0x0e ;
                    break;
                case 3:
                    newChar = 0x27 ;
                    break;
                default:
                    newChar = 0x62 ;
                    break;
            }
            chars[i] = (char) (aChar ^ newChar);
        }
        return new String(chars).intern();
    }
}
