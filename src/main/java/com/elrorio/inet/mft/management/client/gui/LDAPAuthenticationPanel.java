/*
 * A Swing form that edits one LDAP authentication service descriptor: host, port, SSL, user and
 * search DNs, password with confirmation, hasher class, base DN, search filter and an optional
 * account template. setServiceDescriptor copies a descriptor into the fields, and
 * getServiceDescriptor builds a new descriptor from the current field contents. isCorrect checks
 * the required fields before the values are used and reports the first problem in a notification.
 * The constructor binds the panel to AccountTemplatesChangedEvent on the context, and destroy
 * unbinds it, so destroy must be called when the panel is discarded. When templates for this
 * panel's key arrive, the template combo is refilled and the descriptor's template is selected
 * again.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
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

class LDAPAuthenticationPanel extends ContextPanel implements ServicePanel, AccountTemplateListener {
    /**
     * 389 is the standard LDAP port.
     */
    private static final int DEFAULT_PORT = 389;
    /**
     * Passed as the label keys of the OK button built in the constructor.
     */
    private static final String[] buttonLabels = new String[] { decode(toXorChars("")),
            decode(toXorChars("")) };
    /**
     * Compared with the domain name of each template event, so only events for this domain refill
     * the combo.
     */
    private final String key;
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JCheckBox useSslCheckBox;
    private final JLabel userDnLabel;
    private final JTextField userDnField;
    private final JLabel searchUserDnLabel;
    private final JTextField searchUserDnField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmPasswordLabel;
    private final JPasswordField confirmPasswordField;
    private final JLabel hasherLabel;
    private final JTextField hasherField;
    private final JLabel baseDnLabel;
    private final JTextField baseDnField;
    private final JLabel filterLabel;
    private final JTextArea filterArea;
    private final JCheckBox accountTemplateCheckBox;
    private final JComboBox accountTemplateCombo;
    private final JButton testButton;
    private final JButton okButton;
    /**
     * Null until setServiceDescriptor runs; handle uses it to reselect the saved template after
     * the combo model is replaced.
     */
    private LDAPAuthenticationServiceDescriptor descriptor;
    /**
     * Resource keys and layout constraints addressed by fixed index: initLabels, isCorrect,
     * toString and the layout methods each read particular positions, so reordering or removing
     * entries changes which text or constraint each component gets.
     */
    private static final String[] strings = { decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars(""))
    };

    public LDAPAuthenticationPanel(EventContext context, String key) {
        super(context);
        boolean flag = ServiceStartAction.confirmed;
        Assert.notNull(key);
        this.key = key;
        hostLabel = new MarkedLabel();
        hostField = new JTextField();
        portLabel = new MarkedLabel();
        // The spinner accepts ports 1 to 65535 and starts at 389.
        portSpinner = new PortSpinner(1L, 65535L, 389);
        useSslCheckBox = new JCheckBox();
        userDnLabel = new MarkedLabel();
        userDnField = new JTextField();
        searchUserDnLabel = new MarkedLabel();
        searchUserDnField = new JTextField();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        confirmPasswordLabel = new JLabel();
        confirmPasswordField = new JPasswordField();
        hasherLabel = new JLabel();
        hasherField = new JTextField();
        baseDnLabel = new JLabel();
        baseDnField = new JTextField();
        filterLabel = new MarkedLabel();
        // Three visible rows and twenty columns, so a multi-line filter fits.
        filterArea = new JTextArea(3, 20);
        accountTemplateCheckBox = new JCheckBox();
        accountTemplateCombo = new JComboBox();
        // The test button's action is given this panel.
        testButton = new JButton(new ServiceStartAction(this.context, this));
        okButton = new LocalizedButton(this.context, buttonLabels);
        // Labels are set before layout, and the event binding comes last, once every component
        // that handle touches exists.
        initLabels();
        layoutComponents();
        this.context.bind(AccountTemplatesChangedEvent.class, this);

        if (flag) {
            int count = AbstractEvent.counter;
            count++;
            AbstractEvent.counter = count;
        }
    }

    /**
     * Fills the fields from the descriptor right after the components are built.
     */
    public LDAPAuthenticationPanel(EventContext context, String key,
                                   LDAPAuthenticationServiceDescriptor descriptor) {
        this(context, key);
        setServiceDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof LDAPAuthenticationServiceDescriptor;
    }

    /**
     * A new descriptor is built on each call, so later edits to the fields do not change one
     * already returned. The confirmation field is not part of it. The template name is included
     * only when the checkbox is selected; otherwise null is passed.
     */
    public ServiceDescriptor getServiceDescriptor() {
        return new LDAPAuthenticationServiceDescriptor(
                hostField.getText(),
                portSpinner.getIntValue(),
                userDnField.getText(),
                searchUserDnField.getText(),
                new String(passwordField.getPassword()),
                baseDnField.getText(),
                filterArea.getText(),
                accountTemplateCheckBox.isSelected() ?
                        accountTemplateCombo.getSelectedItem().toString() :
                        null,
                hasherField.getText(),
                useSslCheckBox.isSelected());
    }

    /**
     * The cast throws ClassCastException for any descriptor that accepts rejects. Both password
     * fields get the same value, so the match check in isCorrect passes until the user edits one
     * of them.
     */
    public void setServiceDescriptor(ServiceDescriptor descriptor) {
        this.descriptor = (LDAPAuthenticationServiceDescriptor) descriptor;
        hostField.setText(this.descriptor.getHost());
        portSpinner.setIntValue(this.descriptor.getPort());
        userDnField.setText(this.descriptor.getUserDN());
        searchUserDnField.setText(this.descriptor.getSearchUserDN());
        passwordField.setText(this.descriptor.getPassword());
        confirmPasswordField.setText(this.descriptor.getPassword());
        String hasherClassName = this.descriptor.getHasherClassName();
        // A null hasher class name is shown as an empty field.
        hasherField.setText(hasherClassName != null ? hasherClassName : "");
        baseDnField.setText(this.descriptor.getBaseDN());
        filterArea.setText(this.descriptor.getFilter());
        // If the template combo has not been filled yet, no template can match and the checkbox is
        // cleared; handle selects the template again once templates arrive.
        selectAccountTemplate(this.descriptor.getAccountTemplate());
        useSslCheckBox.setSelected(this.descriptor.getUseSsl());
    }

    public void destroy() {
        context.unbind(AccountTemplatesChangedEvent.class, this);
    }

    /**
     * Checks run in order: host, user DN, password match, filter. The first failure throws, shows
     * a notification with its message, moves focus to the offending component and returns false,
     * so later checks are skipped. Search DN, base DN and hasher may be empty.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(hostField,
                    new StringResource(context, strings[3]).toString());
            ComponentVerifier.notEmpty(userDnField,
                    new StringResource(context, strings[2]).toString());
            ComponentVerifier.isTrue(
                    Arrays.equals(passwordField.getPassword(), confirmPasswordField.getPassword()),
                    passwordField, new StringResource(
                    context, strings[1]).toString());
            ComponentVerifier.notEmpty(filterArea,
                    new StringResource(context, strings[4]).toString());
        } catch (VerificationException exc) {
            new Notification(this.context,
                    strings[0], exc.getMessage()).show();
            exc.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Events for other domains are ignored, and the combo model is replaced wholesale with the
     * event's templates.
     */
    public void handle(AccountTemplatesChangedEvent evt) {
        if (!key.equals(evt.getDomainName())) {
            return;
        }
        accountTemplateCombo.setModel(
                new DefaultComboBoxModel(evt.getTemplates()));
        if (descriptor != null) {
            selectAccountTemplate(descriptor.getAccountTemplate());
        }
    }

    /**
     * Unlike the labels, this text is returned as stored, without a StringResource lookup.
     */
    public String toString() {
        return strings[18];
    }

    private void initLabels() {
        hostLabel.setText(
                new StringResource(context, strings[13]).toString());
        portLabel.setText(
                new StringResource(context, strings[5]).toString());
        useSslCheckBox.setText(
                new StringResource(context, strings[12]).toString());
        userDnLabel.setText(
                new StringResource(context, strings[11]).toString());
        searchUserDnLabel.setText(
                new StringResource(context, strings[10]).toString());
        passwordLabel.setText(
                new StringResource(context, strings[15]).toString());
        confirmPasswordLabel.setText(
                new StringResource(context, strings[8]).toString());
        hasherLabel.setText(
                new StringResource(context, strings[14]).toString());
        baseDnLabel.setText(
                new StringResource(context, strings[7]).toString());
        filterLabel.setText(
                new StringResource(context, strings[9]).toString());
        accountTemplateCheckBox.setText(
                new StringResource(context, strings[6]).toString());
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        // The scrollable field grid and the button row are placed in BorderLayout regions named by
        // entries of strings.
        add(new JScrollPane(createFieldsPanel()), strings[16]);
        add(createButtonsPanel(), strings[17]);
    }

    private JPanel createFieldsPanel() {
        // The layout constraint is empty, and the column and row constraints come from strings;
        // each add below passes a component constraint from the same array.
        JPanel panel = new JPanel(new MigLayout("", strings[25], strings[24]));
        panel.add(hostLabel);
        panel.add(hostField, strings[21]);
        panel.add(portLabel);
        panel.add(portSpinner, strings[20]);
        panel.add(userDnLabel);
        panel.add(userDnField, strings[21]);
        panel.add(searchUserDnLabel);
        panel.add(searchUserDnField, strings[21]);
        panel.add(passwordLabel);
        panel.add(passwordField, strings[21]);
        panel.add(confirmPasswordLabel);
        panel.add(confirmPasswordField, strings[21]);
        panel.add(baseDnLabel);
        panel.add(baseDnField, strings[21]);
        panel.add(filterLabel);
        panel.add(new JScrollPane(filterArea), strings[23]);
        panel.add(hasherLabel);
        panel.add(hasherField, strings[21]);
        panel.add(useSslCheckBox, strings[19]);
        // The controller ties the combo to the checkbox. The checkbox starts selected, and
        // selectAccountTemplate or setServiceDescriptor can clear it later.
        new EnablingController(accountTemplateCheckBox,
                new JComponent[] { accountTemplateCombo });
        accountTemplateCheckBox.setSelected(true);
        panel.add(accountTemplateCheckBox, strings[22]);
        panel.add(accountTemplateCombo, strings[20]);
        return panel;
    }

    private JPanel createButtonsPanel() {
        JPanel panel = UITools.createButtonsPanel(new JButton[] { testButton, okButton }, 2);
        // A 12-pixel top gap separates the buttons from the field grid.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    /**
     * A linear scan comparing each item's name to name. Every combo item must be an
     * AccountTemplate or the cast fails. A match selects the checkbox and that index; no match,
     * including a null name, clears the checkbox and leaves the combo selection as it was.
     */
    private void selectAccountTemplate(String name) {
        boolean flag = ServiceStartAction.confirmed;
        int i = 0;
        for (int count = accountTemplateCombo.getItemCount(); i < count; i++) {
            if (((AccountTemplate) accountTemplateCombo.getItemAt(i))
                    .getName().equals(name)) {
                accountTemplateCheckBox.setSelected(true);
                accountTemplateCombo.setSelectedIndex(i);
                return;
            }
            if (flag) {
                break;
            }
        }
        accountTemplateCheckBox.setSelected(false);
    }

    /**
     * Only a one-char array is altered; other lengths are returned as given.
     */
    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] = (char) (c[0] ^ '\\');
        }
        return c;
    }

    // Reverses the XOR obfuscation applied to string constants.
    private static String decode(char[] c) {
        int len = c.length;
        // XORs each char with a key picked by its position modulo 5, then interns the resulting
        // string.
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
                case 0:
                    c[i] = (char) (c[i] ^ '\024');
                    break;
                case 1:
                    c[i] = (char) (c[i] ^ 's');
                    break;
                case 2:
                    c[i] = (char) (c[i] ^ 'r');
                    break;
                case 3:
                    c[i] = (char) (c[i] ^ 'D');
                    break;
                default:
                    c[i] = (char) (c[i] ^ '\\');
                    break;
            }
        }
        return new String(c).intern();
    }
}
