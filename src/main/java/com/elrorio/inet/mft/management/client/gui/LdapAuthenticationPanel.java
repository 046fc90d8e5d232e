/*
 * Editor for an LDAP authentication service: host, port, user DN pattern, SSL and empty-password
 * flags, plus an optional account template picked from a combo box that a checkbox enables.
 * setServiceDescriptor copies a descriptor into the controls, and getServiceDescriptor builds a
 * new one from them, passing a template only when the checkbox is on and an item is selected. The
 * constructor binds the panel to AccountTemplatesChangedEvent, and handle refills the combo when
 * the event's domain equals serviceName; destroy undoes that binding. All texts and layout
 * constraints come by position from the labels table filled at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class LdapAuthenticationPanel extends ContextPanel implements ServicePanel, AccountTemplateListener {

    /**
     * Standard LDAP port, used as the spinner's start value until a descriptor sets another.
     */
    private static final int defaultPort = 389;
    private final String serviceName;
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JCheckBox sslCheckBox;
    private final JLabel userDnLabel;
    private final JTextField userDnField;
    private final JCheckBox templateCheckBox;
    private final JComboBox<AccountTemplate> templateCombo;
    private final JCheckBox emptyPasswordCheckBox;
    private final JButton okButton;
    private final JButton testButton;
    /**
     * Last descriptor applied; kept so a later template refresh can reselect its template. It is
     * null until setServiceDescriptor runs.
     */
    private LDAPAccessAuthenticationServiceDescriptor serviceDescriptor;
    /**
     * Positions are fixed by use: 0 SSL, 1 host, 2 user DN, 3 empty password, 4 template, 5 port,
     * 6 and 7 the validation messages, 8 the error title, 9 and 10 the BorderLayout positions, 11
     * to 16 the MigLayout constraints, 17 the panel name; changing the order changes every lookup.
     */
    private static final String[] labels = {
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
    };
    /**
     * The two entries are handed to the LocalizedButton used as the test button.
     */
    private static final String[] templateLabels = {
            decodeString(xorChars("")),
            decodeString(xorChars("")),
    };

    public LdapAuthenticationPanel(EventContext context, String serviceName) {
        super(context);

        Assert.notNull(serviceName);
        this.serviceName = serviceName;

        hostLabel = new MarkedLabel();
        hostField = new JTextField();
        portLabel = new MarkedLabel();
        // The spinner accepts ports from 1 to 65535 and starts at 389.
        portSpinner = new PortSpinner(1L, 65535L, defaultPort);
        sslCheckBox = new JCheckBox();
        userDnLabel = new MarkedLabel();
        userDnField = new JTextField();
        templateCheckBox = new JCheckBox();
        templateCombo = new JComboBox<>();
        emptyPasswordCheckBox = new JCheckBox();
        // The OK button runs ServiceStartAction with this panel as its service panel.
        okButton = new JButton(new ServiceStartAction(this.context, this));
        testButton = new LocalizedButton(this.context, templateLabels);

        setLabelTexts();
        layoutComponents();

        // Binding comes last, after every control exists, because handle writes to templateCombo.
        this.context.bind(AccountTemplatesChangedEvent.class, this);
    }

    public LdapAuthenticationPanel(EventContext context, String serviceName, LDAPAccessAuthenticationServiceDescriptor serviceDescriptor) {
        this(context, serviceName);
        // When the combo has no items yet, selectAccountTemplate clears the template checkbox
        // here, and a later matching event reselects the template from the stored descriptor.
        setServiceDescriptor(serviceDescriptor);
    }

    public boolean accepts(ServiceDescriptor serviceDescriptor) {
        return serviceDescriptor instanceof LDAPAccessAuthenticationServiceDescriptor;
    }

    public ServiceDescriptor getServiceDescriptor() {
        return new LDAPAccessAuthenticationServiceDescriptor(
                hostField.getText(),
                portSpinner.getIntValue(),
                userDnField.getText(),
                templateCheckBox.isSelected() && templateCombo.getSelectedItem() != null ? templateCombo.getSelectedItem().toString() : null,
                sslCheckBox.isSelected(),
                emptyPasswordCheckBox.isSelected()
        );
    }

    public void setServiceDescriptor(ServiceDescriptor serviceDescriptor) {
        // Any descriptor type other than the LDAP one fails this cast; accepts tells callers which
        // type fits. A null descriptor fails at getHost.
        this.serviceDescriptor = (LDAPAccessAuthenticationServiceDescriptor) serviceDescriptor;
        hostField.setText(this.serviceDescriptor.getHost());
        portSpinner.setIntValue(this.serviceDescriptor.getPort());
        userDnField.setText(this.serviceDescriptor.getUserDNPattern());
        selectAccountTemplate(this.serviceDescriptor.getAccountTemplate());
        sslCheckBox.setSelected(this.serviceDescriptor.getUseSsl());
        emptyPasswordCheckBox.setSelected(this.serviceDescriptor.getEmptyPasswordAllowed());
    }

    public void destroy() {
        // Undoes the bind from the constructor, so that template events no longer reach this
        // panel.
        context.unbind(AccountTemplatesChangedEvent.class, this);
    }

    public boolean isCorrect() {
        try {
            // The host is checked before the user DN, so when both are empty only the host error
            // is shown and the host field gets focus.
            ComponentVerifier.notEmpty(hostField, new StringResource(context, labels[7]).toString());
            ComponentVerifier.notEmpty(userDnField, new StringResource(context, labels[6]).toString());
            return true;
        } catch (VerificationException e) {
            new Notification(context, labels[8], e.getMessage()).show();
            e.getComponent().requestFocus();
        }
        return false;
    }

    public void handle(AccountTemplatesChangedEvent e) {
        // Events for any other domain leave the combo alone.
        if (!serviceName.equals(e.getDomainName()))
            return;
        // A new model drops the previous selection, so the stored descriptor's template is looked
        // up again afterwards.
        templateCombo.setModel(new DefaultComboBoxModel<>(e.getTemplates()));
        if (serviceDescriptor != null)
            selectAccountTemplate(serviceDescriptor.getAccountTemplate());
    }

    public String toString() {
        return labels[17];
    }

    private void setLabelTexts() {
        hostLabel.setText(new StringResource(context, labels[1]).toString());
        portLabel.setText(new StringResource(context, labels[5]).toString());
        sslCheckBox.setText(new StringResource(context, labels[0]).toString());
        userDnLabel.setText(new StringResource(context, labels[2]).toString());
        templateCheckBox.setText(new StringResource(context, labels[4]).toString());
        emptyPasswordCheckBox.setText(new StringResource(context, labels[3]).toString());
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        add(new JScrollPane(createFieldsPanel()), labels[10]);
        add(createButtonPanel(), labels[9]);
    }

    private JPanel createFieldsPanel() {
        // The first argument gives no layout constraints; labels 13 and 16 give the column and row
        // constraints.
        JPanel panel = new JPanel(new MigLayout("", labels[13], labels[16]));

        panel.add(hostLabel);
        panel.add(hostField, labels[15]);

        panel.add(portLabel);
        panel.add(portSpinner, labels[12]);

        panel.add(userDnLabel);
        panel.add(userDnField, labels[15]);

        panel.add(sslCheckBox, labels[14]);

        panel.add(emptyPasswordCheckBox, labels[14]);

        // The controller ties the combo's enabled state to the template checkbox. The box starts
        // checked; selectAccountTemplate clears it when no item matches.
        new EnablingController(templateCheckBox, new JComponent[]{templateCombo});
        templateCheckBox.setSelected(true);
        panel.add(templateCheckBox, labels[11]);
        panel.add(templateCombo, labels[12]);

        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel panel = UITools.createButtonsPanel(new JButton[]{okButton, testButton}, 2);
        // The empty border adds a 12-pixel gap above the buttons.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    private void selectAccountTemplate(String accountTemplate) {
        // Linear search by template name; the first match checks the box, selects that index and
        // returns. Example: items named a and b with template b select index 1. When nothing
        // matches, which includes a null name, the box is cleared.
        for (int i = 0, anchor = templateCombo.getItemCount(); i < anchor; i++)
            if (templateCombo.getItemAt(i).getName().equals(accountTemplate)) {
                templateCheckBox.setSelected(true);
                templateCombo.setSelectedIndex(i);
                return;
            }
        templateCheckBox.setSelected(false);
    }

    /**
     * Only a one-character input is changed here, by XOR with 0x71; other lengths are returned
     * unchanged.
     */
    private static char[] xorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
        	cs[0] ^= 0x71;
        return cs;
    }

    // Reverses the position-dependent XOR applied to the string constants.
    private static String decodeString(char[] cs) {
        // The key cycles with period 5 by position, so positions 0, 5 and 10 share one key.
        for (int xi = 0, xl = cs.length; xi < xl; xi++) {
            int key;
            switch (xi % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 113;
                    break;
            }
            cs[xi] ^= key;
        }
        return new String(cs).intern();
    }
}
