package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class DBAuthenticationPanel extends ContextPanel implements ServicePanel, AccountTemplateListener {

    private static final int textAreaRows = 3;
    private static final int textAreaColumns = 20;
    private static final String[] messages = new String[]{
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
    };
    private static final String[] buttonResources = new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};
    private final String targetKey;
    private final JLabel urlLabel;
    private final JTextField urlField;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JLabel sqlLabel;
    private final JComboBox statementTypeCombo;
    private final JButton okButton;
    private final JButton cancelButton;
    private final JPasswordField passwordField;
    private final JLabel confirmLabel;
    private final JPasswordField confirmField;
    private final JLabel hasherLabel;
    private final JTextField hasherField;
    private final JTextArea sqlArea;
    private final JCheckBox templateCheckBox;
    private final JComboBox accountTemplateCombo;
    private final JLabel statementTypeLabel;
    private DBAuthenticationServiceDescriptor descriptor;

    public DBAuthenticationPanel(EventContext context, String targetKey, DBAuthenticationServiceDescriptor descriptor) {
        this(context, targetKey);
        this.setServiceDescriptor(descriptor);
    }

    public DBAuthenticationPanel(EventContext context, String targetKey) {

        super(context);
        final boolean flag = ServiceStartAction.flag;

        Assert.notNull(targetKey);
        this.targetKey = targetKey;

        this.urlLabel = new MarkedLabel();
        this.urlField = new JTextField();
        this.usernameLabel = new MarkedLabel();
        this.usernameField = new JTextField();
        this.passwordLabel = new JLabel();
        this.passwordField = new JPasswordField();
        this.confirmLabel = new JLabel();
        this.confirmField = new JPasswordField();
        this.hasherLabel = new JLabel();
        this.hasherField = new JTextField();
        this.sqlLabel = new MarkedLabel();
        this.sqlArea = new JTextArea(3, textAreaColumns);
        this.templateCheckBox = new JCheckBox();
        this.accountTemplateCombo = new JComboBox();
        this.statementTypeLabel = new JLabel();
        this.statementTypeCombo = new JComboBox(new String[]{messages[22]});
        this.okButton = new JButton(new ServiceStartAction(this.context, this));
        this.cancelButton = new LocalizedButton(this.context, buttonResources);
        this.initLabels();
        this.initLayout();
        this.context.bind(AccountTemplatesChangedEvent.class, this);

        if (AbstractEvent.a != 0) {
            ServiceStartAction.flag = !flag;
        }
    }

    public boolean accepts(ServiceDescriptor serviceDescriptor) {
        return serviceDescriptor instanceof DBAuthenticationServiceDescriptor;
    }

    public ServiceDescriptor getServiceDescriptor() {
        return new DBAuthenticationServiceDescriptor(this.urlField.getText(), this.usernameField.getText(), new String(this.passwordField.getPassword()), this.sqlArea.getText(), this.templateCheckBox.isSelected() && this.accountTemplateCombo.getSelectedItem() != null ? this.accountTemplateCombo.getSelectedItem().toString() : null, this.hasherField.getText(), this.statementTypeCombo.getSelectedItem().toString());
    }

    public void setServiceDescriptor(ServiceDescriptor descriptor) {
        this.descriptor = (DBAuthenticationServiceDescriptor) descriptor;
        this.urlField.setText(this.descriptor.getUrl());
        this.usernameField.setText(this.descriptor.getUsername());
        this.passwordField.setText(this.descriptor.getPassword());
        this.confirmField.setText(this.descriptor.getPassword());
        String hasher = this.descriptor.getHasherClassName();
        this.hasherField.setText(hasher != null ? hasher : "");
        this.sqlArea.setText(this.descriptor.getSql());
        this.selectAccountTemplate(this.descriptor.getAccountTemplate());
        this.statementTypeCombo.setSelectedItem(this.descriptor.getStatementType());
    }

    public void destroy() {
        this.context.unbind(AccountTemplatesChangedEvent.class, this);
    }

    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(this.urlField, (new StringResource(this.context, messages[7])).toString());
            ComponentVerifier.notEmpty(this.usernameField, (new StringResource(this.context, messages[5])).toString());
            ComponentVerifier.isTrue(Arrays.equals(this.passwordField.getPassword(), this.confirmField.getPassword()), this.passwordField, (new StringResource(this.context, messages[4])).toString());
            ComponentVerifier.notEmpty(this.sqlArea, (new StringResource(this.context, messages[6])).toString());
            return true;
        } catch (VerificationException e) {
            (new Notification(this.context, messages[3], e.getMessage())).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    public void handle(AccountTemplatesChangedEvent accountTemplatesChangedEvent) {

        if (!this.targetKey.equals(accountTemplatesChangedEvent.getDomainName())) {
            return;
        }

        this.accountTemplateCombo.setModel(new DefaultComboBoxModel(accountTemplatesChangedEvent.getTemplates()));
        if (this.descriptor != null) {
            this.selectAccountTemplate(this.descriptor.getAccountTemplate());
        }
    }

    @Override
    public String toString() {
        return messages[0];
    }

    private void initLabels() {
        this.urlLabel.setText((new StringResource(this.context, messages[16])).toString());
        this.usernameLabel.setText((new StringResource(this.context, messages[19])).toString());
        this.passwordLabel.setText((new StringResource(this.context, messages[21])).toString());
        this.confirmLabel.setText((new StringResource(this.context, messages[18])).toString());
        this.hasherLabel.setText((new StringResource(this.context, messages[17])).toString());
        this.sqlLabel.setText((new StringResource(this.context, messages[15])).toString());
        this.templateCheckBox.setText((new StringResource(this.context, messages[14])).toString());
        this.statementTypeLabel.setText((new StringResource(this.context, messages[20])).toString());
    }

    private void initLayout() {
        this.setLayout(new BorderLayout());
        this.add(new JScrollPane(this.createFieldsPanel()), messages[1]);
        this.add(this.createButtonsPanel(), messages[2]);
    }

    private JPanel createFieldsPanel() {
        JPanel panel = new JPanel(new MigLayout("", messages[11], messages[13]));
        panel.add(this.urlLabel);
        panel.add(this.urlField, messages[8]);
        panel.add(this.usernameLabel);
        panel.add(this.usernameField, messages[8]);
        panel.add(this.passwordLabel);
        panel.add(this.passwordField, messages[8]);
        panel.add(this.confirmLabel);
        panel.add(this.confirmField, messages[8]);
        panel.add(this.sqlLabel);
        panel.add(new JScrollPane(this.sqlArea), messages[9]);
        panel.add(this.hasherLabel);
        panel.add(this.hasherField, messages[8]);
        new EnablingController(this.templateCheckBox, new JComponent[]{this.accountTemplateCombo});
        this.templateCheckBox.setSelected(true);
        panel.add(this.templateCheckBox, messages[10]);
        panel.add(this.accountTemplateCombo, messages[12]);
        return panel;
    }

    private JPanel createButtonsPanel() {
        JPanel panel = UITools.createButtonsPanel(new JButton[]{this.okButton, this.cancelButton}, 2);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    private void selectAccountTemplate(String accountTemplateName) {

        final boolean flag = ServiceStartAction.flag;
        int i = 0;
        for (int length = this.accountTemplateCombo.getItemCount(); i < length; ++i) {
            if (((AccountTemplate) this.accountTemplateCombo.getItemAt(i)).getName().equals(accountTemplateName)) {
                this.templateCheckBox.setSelected(true);
                this.accountTemplateCombo.setSelectedIndex(i);
                return;
            }

            if (flag) {
                break;
            }
        }

        this.templateCheckBox.setSelected(false);
    }

    // Reverses the XOR scrambling of the string constants
    private static char[] toXorChars(String arg) {

        char[] chars = arg.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x61;
        }

        return chars;
    }

    private static String decodeString(char[] word) {

        int i = 0;
        char[] output = word;

        for (int n = word.length; n > i; ++i) {
            char[] chars = output;
            int keyIndex = i % 5;
            int n2 = i;
            char c = chars[n2];
            Object value;
            switch (keyIndex) {
                case 0: {
                    value = ',';
                    break;
                }
                case 1: {
                    value = 'a';
                    break;
                }
                case 2: {
                    value = 'T';
                    break;
                }
                case 3: {
                    value = '\u0003';
                    break;
                }
                default: {
                    value = 'a';
                    break;
                }
            }

            chars[n2] = (char) (c ^ (int) (char) value);
        }

        return new String(output).intern();
    }
}
