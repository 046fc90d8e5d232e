/*
 * Swing editor for a PAM authentication service descriptor within one domain. It holds a debug
 * checkbox, a create-accounts checkbox paired with a template combo box, and a test button driven
 * by ServiceStartAction. setServiceDescriptor pushes a descriptor into the controls, and
 * getServiceDescriptor builds a fresh one from them. Template choices arrive through
 * AccountTemplatesChangedEvent for this panel's domain. On each such event the combo box is
 * reloaded and the stored descriptor's template is selected again, because that selection can only
 * match names already in the list. destroy unbinds the event handler.
 */
package com.elrorio.inet.mft.subsystems.authentication.pam;

import com.elrorio.inet.mft.management.client.gui.AccountTemplateListener;
import com.elrorio.inet.mft.management.client.gui.AccountTemplatesChangedEvent;
import com.elrorio.inet.mft.management.client.gui.ServicePanel;
import com.elrorio.inet.mft.management.client.gui.ServiceStartAction;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.StringResource;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;

import net.miginfocom.swing.MigLayout;

class PamAuthenticationServicePanel extends ContextPanel implements ServicePanel, AccountTemplateListener {

    /**
     * Only template events whose domain equals this value are applied; the constructor asserts it
     * is non-null.
     */
    private final String domainName;
    private final JCheckBox debugEnabledBox;
    private final JCheckBox createAccountsBox;
    private final JComboBox templatesBox;
    private final JButton testButton;

    /**
     * Stays null until setServiceDescriptor runs. Afterwards it is kept so a later template list
     * can reselect the descriptor's template.
     */
    private PamAuthenticationServiceDescriptor descriptor;
    /**
     * Entries 0 to 5 are MigLayout constraints, entries 6 and 7 are StringResource keys for the
     * checkbox labels, and entry 8 is returned by toString.
     */
    private static final String[] strings = {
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

    PamAuthenticationServicePanel(EventContext context, String domainName) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        debugEnabledBox = new JCheckBox();
        createAccountsBox = new JCheckBox();
        templatesBox = new JComboBox();
        testButton = new JButton(new ServiceStartAction(this.context, this));
        initLabels();
        compose();
        bindEvents();
    }

    PamAuthenticationServicePanel(EventContext context,
                                 String domainName, PamAuthenticationServiceDescriptor descriptor) {
        this(context, domainName);
        // Runs after the chained constructor has built an empty combo box. At this point
        // setAccountTemplate finds no match and unchecks create-accounts until a templates event
        // supplies a list.
        setServiceDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof PamAuthenticationServiceDescriptor;
    }

    public ServiceDescriptor getServiceDescriptor() {
        // The template name is filled in only when create-accounts is checked and an item is
        // selected. For example, a checked box with an empty list yields a null template.
        return new PamAuthenticationServiceDescriptor(debugEnabledBox.isSelected(),
                createAccountsBox.isSelected() && templatesBox.getSelectedItem() != null ? templatesBox.getSelectedItem().toString() : null);
    }

    public void setServiceDescriptor(ServiceDescriptor serviceDescriptor) {
        // The cast throws ClassCastException for other descriptor types, so callers are expected
        // to check accepts first.
        this.descriptor = (PamAuthenticationServiceDescriptor) serviceDescriptor;
        debugEnabledBox.setSelected(descriptor.isDebugEnabled());
        setAccountTemplate(descriptor.getAccountTemplate());
    }

    public void destroy() {
        unbindEvents();
    }

    public boolean isCorrect() {
        return true;
    }

    public void handle(AccountTemplatesChangedEvent event) {
        // Events for other domains are ignored, so one panel can share a context with panels for
        // other domains.
        if (!domainName.equals(event.getDomainName()))
            return;
        // Swapping in a new model replaces the old selection. When a descriptor is stored, its
        // template is looked up again so the checkbox and selection follow it. With no descriptor,
        // DefaultComboBoxModel leaves its first item selected.
        templatesBox.setModel(new DefaultComboBoxModel(event.getTemplates()));
        if (descriptor != null)
            setAccountTemplate(descriptor.getAccountTemplate());
    }

    @Override
    public String toString() {
        return strings[8];
    }

    private void bindEvents() {
        context.bind(AccountTemplatesChangedEvent.class, this);
    }

    private void unbindEvents() {
        context.unbind(AccountTemplatesChangedEvent.class, this);
    }

    private void compose() {
        // MigLayout takes the layout, column and row constraints in that order.
        setLayout(new MigLayout(strings[4], strings[3], strings[2]));
        setBorder(BorderFactory.createTitledBorder((String) null));
        add(debugEnabledBox, strings[1]);
        new EnablingController(createAccountsBox, new JComponent[]{templatesBox});
        // Create-accounts starts checked. A later setAccountTemplate call unchecks it when the
        // descriptor's template is not in the list.
        createAccountsBox.setSelected(true);
        add(createAccountsBox);
        add(templatesBox, strings[5]);
        add(testButton, strings[0]);
    }

    private void initLabels() {
        // Label texts are resolved through StringResource keys from the table.
        debugEnabledBox.setText(new StringResource(context, strings[7]).toString());
        createAccountsBox.setText(new StringResource(context, strings[6]).toString());
    }

    private void setAccountTemplate(String templateName) {
        // Linear search by name; every item must be an AccountTemplate for the cast to work. A
        // null or unknown name matches nothing, so create-accounts is unchecked and the combo
        // selection is left as it was.
        for (int i = 0, count = templatesBox.getItemCount(); i < count; i++)
            if (((AccountTemplate) templatesBox.getItemAt(i)).getName().equals(templateName)) {
                createAccountsBox.setSelected(true);
                templatesBox.setSelectedIndex(i);
                return;
            }
        createAccountsBox.setSelected(false);
    }

    /**
     * Only a one-character string is changed, by an XOR with 0x79; toCharArray gives a new array
     * for decode to change.
     */
    private static char[] toXorChars(String s) {
        char b[] = s.toCharArray();
        if (b.length == 1)
            b[0] ^= 0x79;
        return b;
    }

    /**
     * Each character is XORed with a key chosen by index mod 5; for example, index 5 reuses the
     * index-0 key ')'. The result is interned.
     */
    private static String decode(char k[]) {
        int iterator = 0;
        for (int length = k.length; length > iterator; iterator++) {
            switch (iterator % 5) {
                case 0:
                    k[iterator] ^= ')';
                    break;

                case 1:
                    k[iterator] ^= '4';
                    break;

                case 2:
                    k[iterator] ^= '$';
                    break;

                case 3:
                    k[iterator] ^= 'R';
                    break;

                default:
                    k[iterator] ^= 'y';
                    break;
            }
        }

        return (new String(k)).intern();
    }
}
