/*
 * Form for editing an SFTP service. It has an editable host combo seeded with local interface
 * addresses, a port spinner limited to 1 to 65535 and starting at 22, an authentication type combo
 * and a key alias combo. setServiceDescriptor copies a descriptor's fields into these controls,
 * and getServiceDescriptor builds a new descriptor from them. isCorrect rejects a blank host by
 * showing a notification and focusing the host field. Label texts come from resource keys, and the
 * controls sit in a MigLayout grid inside a scroll pane.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.net.NetworkInterfaceInfo;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

final class SftpServicePanel extends ContextPanel implements ServicePanel {
    private static final int DEFAULT_PORT = 22;
    private final JLabel hostLabel;
    private final JComboBox hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel authTypeLabel;
    private final JComboBox authTypeField;
    private final JLabel keyAliasLabel;
    private final JComboBox keyAliasField;
    /**
     * Index 0 is the toString text and 1 to 4 the label resource keys. 5 is the seeded host entry
     * and 6 the fallback host entry. 7 and 8 are the verification notification title and message.
     * 9 is the BorderLayout constraint, 10 and 12 the MigLayout row and column constraints, and 11
     * and 13 the component constraints.
     */
    private static final String[] strings = {decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare(""))};

    public SftpServicePanel(EventContext context, String[] keyAliases) {
        super(context);
        boolean flag = HostEvent.stopFlag;
        this.hostLabel = new MarkedLabel();
        // The host choices come from getInterfaceAddresses, which reads this.context, so
        // super(context) must run first. The combo is made editable so a host that is not in the
        // list can be typed.
        this.hostField = new JComboBox(this.getInterfaceAddresses());
        this.hostField.setEditable(true);
        this.portLabel = new MarkedLabel();
        // The bounds 1 to 65535 cover every valid TCP port, and DEFAULT_PORT 22 is the initial
        // value.
        this.portSpinner = new PortSpinner(1L, 65535L, DEFAULT_PORT);
        this.authTypeLabel = new JLabel();
        this.authTypeField = new JComboBox(SftpServiceDescriptor.SUPPORTED_TYPES);
        this.keyAliasLabel = new JLabel();
        this.keyAliasField = new JComboBox(keyAliases);
        // With no aliases to choose from, the key alias combo is disabled.
        if (keyAliases.length == 0) {
            this.keyAliasField.setEnabled(false);
        }

        this.initTexts();
        this.initLayout();
        if (AbstractEvent.counter != 0) {
            HostEvent.stopFlag = !flag;
        }

    }

    public SftpServicePanel(EventContext context, String[] keyAliases, SftpServiceDescriptor descriptor) {
        // Builds the form, then fills it from the descriptor, which must be an
        // SftpServiceDescriptor for the cast in setServiceDescriptor to succeed.
        this(context, keyAliases);
        this.setServiceDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        // Tests for the one descriptor type that setServiceDescriptor casts to without checking.
        return descriptor instanceof SftpServiceDescriptor;
    }

    public ServiceDescriptor getServiceDescriptor() {
        // Builds a fresh descriptor from the current control values. Each combo selection is
        // converted with toString, so a null selection throws NullPointerException.
        return new SftpServiceDescriptor(this.hostField.getSelectedItem().toString(), this.portSpinner.getIntValue(), this.authTypeField.getSelectedItem().toString(), this.keyAliasField.getSelectedItem().toString());
    }

    public void setServiceDescriptor(ServiceDescriptor descriptor) {
        // A descriptor of any other type throws ClassCastException here.
        SftpServiceDescriptor d = (SftpServiceDescriptor)descriptor;
        this.hostField.setSelectedItem(d.getHost());
        this.portSpinner.setIntValue(d.getPort());
        this.authTypeField.setSelectedItem(d.getAuthenticationType());
        String alias = d.getKeyAlias();
        // Only an alias that passes StringTools.isValidString replaces the selection; otherwise
        // the alias already selected stays.
        if (StringTools.isValidString(alias)) {
            this.keyAliasField.setSelectedItem(alias);
        }

    }

    /**
     * Empty: the panel has nothing to release.
     */
    public void destroy() {
    }

    public boolean isCorrect() {
        try {
            // The host text is trimmed before the length check, so a host made only of spaces
            // fails. The VerificationException caught below carries the host field and the message
            // key.
            ComponentVerifier.isTrue(this.hostField.getSelectedItem().toString().trim().length() != 0, this.hostField, strings[8]);
            return true;
        } catch (VerificationException ex) {
            // The notification shows the exception's message, then focus moves to the failing
            // component so the user can correct it.
            new Notification(this.context, strings[7], ex.getMessage()).show();
            ex.getComponent().requestFocus();
            return false;
        }
    }

    @Override
    public String toString() {
        // Returns a fixed class constant, not any value from the form.
        return strings[0];
    }

    private void initTexts() {
        this.hostLabel.setText((new StringResource(this.context, strings[3])).toString());
        this.portLabel.setText((new StringResource(this.context, strings[2])).toString());
        this.authTypeLabel.setText((new StringResource(this.context, strings[1])).toString());
        this.keyAliasLabel.setText((new StringResource(this.context, strings[4])).toString());
    }

    private void initLayout() {
        this.setLayout(new BorderLayout());
        // The grid is wrapped in a scroll pane and added with the BorderLayout constraint at index
        // 9.
        this.add(new JScrollPane(this.createPanel()), strings[9]);
    }

    private JPanel createPanel() {
        // MigLayout takes layout, column and row constraints in that order; the layout constraint
        // is left empty.
        JPanel panel = new JPanel(new MigLayout("", strings[12], strings[10]));
        panel.add(this.hostLabel);
        // Labels and controls are added in pairs, each label just before its control. The host
        // field has its own constraint, and the port and auth type fields share index 13.
        panel.add(this.hostField, strings[11]);
        panel.add(this.portLabel);
        panel.add(this.portSpinner, strings[13]);
        panel.add(this.authTypeLabel);
        panel.add(this.authTypeField, strings[13]);
        panel.add(this.keyAliasLabel);
        panel.add(this.keyAliasField);
        return panel;
    }

    /**
     * Collects the addresses of the cached network interfaces into a TreeSet, so the list comes
     * out sorted and an address reported by two interfaces appears once.
     */
    public String[] getInterfaceAddresses() {
        boolean flag = HostEvent.stopFlag;

        try {
            ClientConfigurationCache cache = ClientConfigurationCache.getInstance(this.context);
            NetworkInterfaceInfo[] infos = cache.getNetworkInterfaces();
            Set<String> array = new TreeSet();
            // A fixed entry is added first, so the list has a choice even when no interface
            // addresses are found.
            array.add(strings[5]);
            int i = 0;

            while(i < infos.length) {
                String[] addresses = infos[i].getAddresses();
                array.addAll(Arrays.asList(addresses));
                ++i;
                if (flag) {
                    break;
                }
            }

            // Copies the sorted set into the array that the JComboBox constructor takes.
            return (String[])array.toArray(new String[array.size()]);
        } catch (Throwable ex) {
            // Any failure, such as the cache lookup throwing, replaces the whole list with one
            // fallback entry.
            return new String[]{strings[6]};
        }
    }

    // Decodes the masked string constants of this class
    private static char[] prepare(String s) {
        // One-character input gets an extra XOR first; other lengths pass through as a new array.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x15;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // XORs each char with a key picked by its index modulo 5, then interns the result.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
