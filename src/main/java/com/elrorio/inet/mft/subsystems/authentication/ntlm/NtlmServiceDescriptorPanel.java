/*
 * Swing editor for NTLM service settings. It has text fields for host and Windows domain, a check
 * box for automatic account creation, a combo box of account templates, and a button wired to
 * ServiceStartAction. getServiceDescriptor builds a new descriptor from the current inputs, and
 * setServiceDescriptor copies a descriptor back into them. Template lists arrive as
 * AccountTemplatesChangedEvent, bound in the constructor and unbound in destroy, and each arrival
 * reselects the stored descriptor's template. Texts are looked up through a Resources object keyed
 * by strings-table entries.
 */
package com.elrorio.inet.mft.subsystems.authentication.ntlm;

import com.elrorio.inet.mft.management.client.gui.AccountTemplateListener;
import com.elrorio.inet.mft.management.client.gui.AccountTemplatesChangedEvent;
import com.elrorio.inet.mft.management.client.gui.ServicePanel;
import com.elrorio.inet.mft.management.client.gui.ServiceStartAction;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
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

public class NtlmServiceDescriptorPanel extends ContextPanel implements ServicePanel, AccountTemplateListener {

    /**
     * Static initialization finishes before any instance is built, so strings[14] is ready even
     * though the table is declared further down.
     */
    private final Resources resources = new Resources(getClass().getName() + strings[14]);
    /**
     * Template events are applied only when their domain name equals this value.
     */
    private final String domainName;
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel windowsDomainLabel;
    private final JTextField windowsDomainField;
    private final JCheckBox createAccountsBox;
    private final JComboBox templatesBox;
    private final JButton testButton;
    /**
     * Last descriptor given to the panel, kept so that a later template list can reselect its
     * template. It stays null after the two-argument constructor until setServiceDescriptor runs.
     */
    private NtlmServiceDescriptor descriptor;

    private static final String[] strings = new String[] {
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
            decode(toXorChars("")),};

    /**
     * Every component is created before initLabels and compose because both use these fields.
     * Binding to template events comes last, and domainName must not be null since handle calls
     * equals on it.
     */
    public NtlmServiceDescriptorPanel(EventContext eventContext, String domainName) {
        super(eventContext);
        boolean a = NtlmServiceDescriptor.controlFlag;
        Assert.notNull(domainName);
        this.domainName = domainName;
        hostLabel = new MarkedLabel();
        hostField = new JTextField();
        windowsDomainLabel = new MarkedLabel();
        windowsDomainField = new JTextField();
        createAccountsBox = new JCheckBox();
        templatesBox = new JComboBox();
        testButton = new JButton(new ServiceStartAction(this.context, this));

        initLabels();
        compose();
        bindEvents();

        if (a) {
            int i = AbstractEvent.controlCounter;
            i++;
            AbstractEvent.controlCounter = i;
        }
    }

    /**
     * The descriptor is only stored, not copied into the fields; its template is selected when the
     * next template list arrives in handle.
     */
    public NtlmServiceDescriptorPanel(EventContext eventContext, String domainName, NtlmServiceDescriptor serviceDescriptor) {
        this(eventContext, domainName);
        descriptor = serviceDescriptor;
    }

    @Override
    public boolean accepts(ServiceDescriptor serviceDescriptor) {
        return serviceDescriptor instanceof NtlmServiceDescriptor;
    }

    /**
     * The template name is kept only when the box is checked and an item is selected, and null
     * otherwise. Host and domain text go unchanged to the descriptor's setters, where
     * Assert.isValidString checks them.
     */
    @Override
    public ServiceDescriptor getServiceDescriptor() {
        NtlmServiceDescriptor sd = new NtlmServiceDescriptor(
                hostField.getText(),
                windowsDomainField.getText(),
                createAccountsBox.isSelected() && templatesBox.getSelectedItem() != null
                        ? templatesBox.getSelectedItem().toString() : null);
        return sd;
    }

    @Override
    public void setServiceDescriptor(ServiceDescriptor serviceDescriptor) {
        // The cast throws ClassCastException for any other descriptor type; accepts tells callers
        // which type this panel takes.
        descriptor = (NtlmServiceDescriptor) serviceDescriptor;

        hostField.setText(descriptor.getHost());
        windowsDomainField.setText(descriptor.getWindowsDomain());
        setAccountTemplate(descriptor.getAccountTemplate());
    }

    @Override
    public void destroy() {
        unbindEvents();
    }

    /**
     * Host is checked before domain. The first empty field raises VerificationException, whose
     * error is shown with a resource text, and the method then returns false.
     */
    @Override
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(hostField, resources.getString(strings[1]));
            ComponentVerifier.notEmpty(windowsDomainField, resources.getString(strings[0]));
            return true;
        } catch (VerificationException e) {
            e.showError(resources.getString(strings[2]));
            return false;
        }
    }

    /**
     * Replacing the whole model drops the previous selection, so the stored descriptor's template,
     * if any, is looked up again among the new items.
     */
    @Override
    public void handle(AccountTemplatesChangedEvent e) {
        if (!domainName.equals(e.getDomainName())) {
            return;
        }
        templatesBox.setModel(new DefaultComboBoxModel(e.getTemplates()));
        if (descriptor != null) {
            setAccountTemplate(descriptor.getAccountTemplate());
        }
    }

    @Override
    public String toString() {
        return resources.getString(strings[8]);
    }

    private void bindEvents() {
        context.bind(AccountTemplatesChangedEvent.class, this);
    }

    private void unbindEvents() {
        context.unbind(AccountTemplatesChangedEvent.class, this);
    }

    /**
     * Protected and called from the constructor, so an override runs before the subclass's own
     * fields are set.
     */
    protected void initLabels() {
        hostLabel.setText(resources.getString(strings[11]));
        windowsDomainLabel.setText(resources.getString(strings[13]));
        createAccountsBox.setText(resources.getString(strings[12]));
    }

    /**
     * The data panel is wrapped in a scroll pane. The buttons panel goes to a second BorderLayout
     * position, and both positions come from the table.
     */
    private void compose() {
        setLayout(new BorderLayout());
        add(new JScrollPane(createDataPanel()), strings[9]);
        add(createButtonsPanel(), strings[10]);
    }

    /**
     * Column and row constraints for MigLayout come from the table; every text field gets the same
     * cell constraint, strings[7].
     */
    private JPanel createDataPanel() {
        JPanel panel = new JPanel(new MigLayout(
                "",
                strings[3],
                strings[6]));
        panel.add(hostLabel);
        panel.add(hostField, strings[7]);
        panel.add(windowsDomainLabel);
        panel.add(windowsDomainField, strings[7]);

        // the templates box is enabled only while the check box is selected
        new EnablingController(createAccountsBox, new JComponent[] {templatesBox});
        // A new panel therefore starts with creation on, until setAccountTemplate finds no
        // matching template and unchecks it.
        createAccountsBox.setSelected(true);
        panel.add(createAccountsBox, strings[4]);
        panel.add(templatesBox, strings[5]);

        return panel;
    }

    private JPanel createButtonsPanel() {
        JPanel panel = UITools.createButtonsPanel(new JButton[] {testButton}, 2);
        // Adds 12 pixels of empty space above the button row.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    /**
     * Scans the combo items, which must all be AccountTemplate instances, for one whose name
     * equals the argument. With items A and B and argument "B", index 1 is selected and the box
     * checked. With no match, including a null argument, the box is cleared.
     */
    private void setAccountTemplate(String accountTemplate) {
        boolean a = NtlmServiceDescriptor.controlFlag;
        int i = 0;
        for (int N = templatesBox.getItemCount(); i < N; i++) {
            AccountTemplate template = (AccountTemplate) templatesBox.getItemAt(i);
            if (template.getName().equals(accountTemplate)) {
                createAccountsBox.setSelected(true);
                templatesBox.setSelectedIndex(i);
                return;
            }
            if (a) {
                break;
            }
        }
        createAccountsBox.setSelected(false);
    }

    /**
     * Only a one-character string is XORed, here with 65.
     */
    private static char[] toXorChars(String s) {
        char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            charArray[0] = (char) (charArray[0] ^ 65);
        }
        return charArray;
    }

    /**
     * XOR keys by index mod 5 are 33, 28, 12, 115 and 65, applied in place before interning.
     */
    private static String decode(char[] charArray) {

        for (int i = 0, charArrayLength = charArray.length; i < charArrayLength; i++) {
            char sChar = charArray[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 65;
                    break;
            }
            charArray[i] = (char) (sChar ^ key);
        }
        return new String(charArray).intern();
    }
}
