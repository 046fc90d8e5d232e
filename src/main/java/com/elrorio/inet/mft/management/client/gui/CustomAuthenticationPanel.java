/*
 * Edits a custom authentication service: a class name field plus an optional account template
 * chosen from a combo box. The constructor builds the widgets, lays them out and subscribes to
 * AccountTemplatesChangedEvent; destroy must be called to unsubscribe. setServiceDescriptor fills
 * the fields from a descriptor and remembers it. handle replaces the template list for the
 * matching key and reselects the remembered template. getServiceDescriptor builds a fresh
 * descriptor from the current widget state, and isCorrect only requires a non-empty class name.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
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
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class CustomAuthenticationPanel extends ContextPanel implements ServicePanel, AccountTemplateListener {

    /**
     * Compared with each event's domain name, so only template changes for this key update the
     * combo.
     */
    private final String key;

    private final JLabel nameLabel;

    private final JTextField classNameField;

    private final JCheckBox useTemplateCheckBox;
    private final JComboBox templateCombo;

    private final JButton actionButton;

    /**
     * The last descriptor that was set. It is kept so the template can be reselected when the
     * template list is reloaded.
     */
    private CustomAuthenticationServiceDescriptor descriptor;

    /**
     * Index 0 is the name label and 1 the checkbox text. Indexes 2 to 6 are MigLayout constraints,
     * and 7 and 8 are BorderLayout positions. Index 9 is the error title, 10 the empty class name
     * message and 11 the display text.
     */
    private static final String [] labels = {
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars(""))
    };

    public CustomAuthenticationPanel(EventContext context, String key)  {
        super(context);

        Assert.notNull(key);
        this.key = key;

        this.nameLabel = new MarkedLabel();
        this.classNameField = new JTextField();

        this.useTemplateCheckBox = new JCheckBox();
        this.templateCombo = new JComboBox();

        // The start action gets this panel, so it can work from this panel's current state.
        this.actionButton = new JButton(new ServiceStartAction(this.context, this));

        initLabels();
        layoutComponents();

        // Subscribes after layout so handle can update a fully built combo. destroy removes this
        // binding.
        this.context.bind(AccountTemplatesChangedEvent.class, this);
    }

    public CustomAuthenticationPanel(EventContext context, String key, CustomAuthenticationServiceDescriptor descriptor)  {
        this(context, key);
        setServiceDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof CustomAuthenticationServiceDescriptor;
    }

    public ServiceDescriptor getServiceDescriptor() {
        // A template name is passed only when the box is ticked and an item is selected; otherwise
        // it is null. For example, an unticked box with a selected template still yields null.
        return new CustomAuthenticationServiceDescriptor(classNameField.getText(), useTemplateCheckBox.isSelected() && templateCombo.getSelectedItem() != null ? templateCombo.getSelectedItem().toString() : null);
    }

    public void setServiceDescriptor(ServiceDescriptor descriptor) {
        // The cast throws for any other descriptor type; accepts tells which types fit.
        this.descriptor = (CustomAuthenticationServiceDescriptor) descriptor;

        classNameField.setText(this.descriptor.getAuthenticationClassName());
        // If the combo does not hold this template, selectTemplate clears the checkbox.
        selectTemplate(this.descriptor.getAccountTemplate());
    }

    public void destroy() {
        context.unbind(AccountTemplatesChangedEvent.class, this);
    }

    public boolean isCorrect() {
        try {
            // The message key is resolved through StringResource before the check.
            ComponentVerifier.notEmpty(classNameField, new StringResource(context, labels[10]).toString());
            return true;
        } catch (VerificationException e) {
            new Notification(context, labels[9], e.getMessage()).show();
            // Moves focus to the component that failed, so the user lands on the empty field.
            e.getComponent().requestFocus();
            return false;
        }
    }

    public void handle(AccountTemplatesChangedEvent e) {
        // Events for other domains are ignored.
        if (!key.equals(e.getDomainName())) {
            return;
        }

        // Replacing the model drops the previous selection, which is why the remembered template
        // is selected again below.
        templateCombo.setModel(new DefaultComboBoxModel(e.getTemplates()));

        if (descriptor != null) {
            selectTemplate(descriptor.getAccountTemplate());
        }
    }

    public String toString() {
        return labels[11];
    }

    private void initLabels() {
        nameLabel.setText(new StringResource(context, labels[0]).toString());
        useTemplateCheckBox.setText(new StringResource(context, labels[1]).toString());
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());

        add(new JScrollPane(createFieldsPanel()), labels[7]);
        add(createButtonsPanel(), labels[8]);
    }

    private JPanel createFieldsPanel() {
        // Empty layout constraints, with column and row constraints taken from indexes 3 and 5.
        JPanel panel = new JPanel(new MigLayout("", labels[3], labels[5]));
        panel.add(nameLabel);
        panel.add(classNameField, labels[2]);

        // The controller ties the combo's enabled state to the checkbox. It is not stored, because
        // the listeners it sets up keep it in use.
        new EnablingController(useTemplateCheckBox, new JComponent [] { templateCombo });
        // Ticked by default, so a new panel starts with the template choice on.
        useTemplateCheckBox.setSelected(true);
        panel.add(useTemplateCheckBox, labels[4]);
        panel.add(templateCombo, labels[6]);

        return panel;
    }

    private JPanel createButtonsPanel() {
        JPanel buttonPanel = UITools.createButtonsPanel(new JButton [] { actionButton }, SwingConstants.LEFT);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonPanel;
    }

    /**
     * Linear scan by name. Every item must be an AccountTemplate or the cast throws. A null
     * template never matches, because equals(null) is false, so it clears the box. The first name
     * that matches wins.
     */
    private void selectTemplate(String template) {
        boolean found = false;
        for (int i = 0; i < templateCombo.getItemCount(); i++) {
            if (((AccountTemplate)templateCombo.getItemAt(i)).getName().equals(template)) {
                useTemplateCheckBox.setSelected(true);
                templateCombo.setSelectedIndex(i);
                found = true;

                break;
            }
        }

        if (!found) {
            useTemplateCheckBox.setSelected(false);
        }
    }

    // Turns the string into chars, flipping the only char of a one-char string.
    private static char[] encodeChars(String s) {
        // Only a one-char array is changed, by XOR with 87.
        char[] array = s.toCharArray();
        if (array.length == 1) {
            array[0] ^= 87;
        }
        return array;
    }

    // Reverses the XOR masking of string constants.
    private static String decodeString(final char[] charArray) {
        // Changes the array in place. Index i uses the value for i % 5; for example, index 5 wraps
        // back to 0x78.
        for (int i = 0, len = charArray.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    charArray[i] ^= 0x78;
                    break;
                case 1:
                    charArray[i] ^= 0x62;
                    break;
                case 2:
                    charArray[i] ^= 0x72;
                    break;
                case 3:
                    charArray[i] ^= 0xe;
                    break;
                default:
                    charArray[i] ^= 0x57;
                    break;
            }
        }

        return new String(charArray).intern();
    }

}
