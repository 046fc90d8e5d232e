/*
 * Swing form for a manager connection: an editable host combo seeded with local addresses, port,
 * password with confirmation, timeout in minutes and a debug flag, plus a force-start box that
 * exists only when showDebug is set. The constructor builds and lays out the components but loads
 * no data; setConfiguration fills them and getConfiguration reads them back into a new
 * ManagerConfiguration. The force-start flag is kept apart from that object and is read and
 * written through its own methods. isCorrect validates host and passwords and reports the first
 * problem in a notification.
 */
package com.elrorio.inet.mft.management.client.gui.email;

import com.elrorio.inet.mft.management.client.gui.ClientConfigurationCache;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.net.NetworkInterfaceInfo;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

import net.miginfocom.swing.MigLayout;

class ManagerPanel extends ContextPanel
    implements Verifiable {

    /**
     * Decides both whether forceStartBox is added to the layout and whether setForceStart has any
     * effect.
     */
    private final boolean showDebug;

    private final JLabel hostLabel;
    private final JComboBox hostCombo;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmLabel;
    private final JPasswordField confirmField;
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;
    private final JCheckBox forceStartBox;
    private final JCheckBox debugBox;

    public ManagerPanel(EventContext context, boolean showDebug) {
        super(context);
        this.showDebug = showDebug;

        hostLabel = new MarkedLabel();
        // Host options are gathered during construction, after super(context) has run. The combo
        // is editable so that a host not in the list can be typed in.
        hostCombo = new JComboBox(getHostOptions());
        hostCombo.setEditable(true);
        portLabel = new JLabel();
        portSpinner = new PortSpinner(1, 65535);
        passwordLabel = new MarkedLabel();
        passwordField = new JPasswordField();
        confirmLabel = new MarkedLabel();
        confirmField = new JPasswordField();
        timeoutLabel = new JLabel();
        timeoutSpinner = new IntegerSpinner(1L, 60L, 1L, 2L);
        forceStartBox = new JCheckBox();
        debugBox = new JCheckBox();

        setLabelTexts();
        buildLayout();
    }

    /**
     * The timeout spinner counts minutes, so a value of 2 gives 2 * 60000 = 120000 ms. The
     * force-start state is not part of this object.
     */
    public ManagerConfiguration getConfiguration() {
        return new ManagerConfiguration(
            hostCombo.getSelectedItem().toString(),
            portSpinner.getIntValue(),
            new String(passwordField.getPassword()),
            timeoutSpinner.getIntValue() * 60000L,
            debugBox.isSelected()
        );
    }

    /**
     * A null configuration leaves every field unchanged. The timeout is converted with integer
     * division, so 90000 ms shows as 1 minute. Both password fields receive the same password.
     */
    public void setConfiguration(ManagerConfiguration c) {
        if (c ==  null)
            return;

        hostCombo.setSelectedItem(c.getHost());
        portSpinner.setIntValue(c.getPort());
        passwordField.setText(c.getPassword());
        confirmField.setText(c.getPassword());
        timeoutSpinner.setIntValue((int)(c.getConnectionTimeout() / 60000L));
        debugBox.setSelected(c.getDebug());
    }

    public boolean isForceStart() {
        return forceStartBox.isSelected();
    }

    /**
     * When showDebug is false the box is never shown and this call is ignored, so isForceStart
     * keeps returning the box's initial unselected state.
     */
    public void setForceStart(boolean forceStart) {
        if (showDebug)
            forceStartBox.setSelected(forceStart);
    }

    /**
     * The host text is trimmed, so a host made only of spaces is rejected. A password mismatch is
     * reported on the password field with the same message as an empty password.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.isTrue(
                hostCombo.getSelectedItem().toString().trim().length() > 0,
                hostCombo,
                strings[17]
            );
            ComponentVerifier.notEmpty(passwordField, strings[16]);
            ComponentVerifier.isTrue(
                Arrays.equals(passwordField.getPassword(), confirmField.getPassword()),
                passwordField,
                strings[16]
            );
            return true;
        } catch (VerificationException e) {
            new Notification(context, strings[15], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    private void setLabelTexts() {
        hostLabel.setText(new StringResource(context, strings[6]).toString());

        portLabel.setText(new StringResource(context, strings[5]).toString());
        passwordLabel.setText(new StringResource(context, strings[8]).toString());
        confirmLabel.setText(new StringResource(context, strings[4]).toString());
        timeoutLabel.setText(new StringResource(context, strings[3]).toString());
        forceStartBox.setText(new StringResource(context, strings[7]).toString());
        debugBox.setText(new StringResource(context, strings[2]).toString());
    }

    private void buildLayout() {
        // When showDebug is set, the force-start box is added between the confirmation field and
        // the timeout row.
        setLayout(new MigLayout("", strings[13], strings[11]));

        add(hostLabel);
        add(hostCombo, strings[14]);
        add(portLabel);
        add(portSpinner, strings[10]);
        add(passwordLabel);
        add(passwordField, strings[14]);
        add(confirmLabel);
        add(confirmField, strings[14]);
        if (showDebug)
            add(forceStartBox, strings[9]);
        add(timeoutLabel);
        add(timeoutSpinner, strings[10]);
        add(debugBox, strings[12]);
    }

    /**
     * The TreeSet sorts the entries and drops duplicates, so an address reported by several
     * interfaces appears once. A fixed table entry is included among the addresses. Any Throwable,
     * including one from the cache lookup, falls back to a single-entry array.
     */
    public String[] getHostOptions() {
        try {
            NetworkInterfaceInfo[] nets = ClientConfigurationCache.getInstance(context).getNetworkInterfaces();
            Set addresses = new TreeSet();
            addresses.add(strings[1]);
            for (int i = 0; i < nets.length; i++)
                addresses.addAll(Arrays.asList(nets[i].getAddresses()));
            return (String[])(String[])addresses.toArray(new String[addresses.size()]);
        } catch (Throwable t) {
            return new String[]{ strings[0] };
        }
    }

    // Turns an encoded literal into chars; a single char gets an extra mask.
    private static char[] encode(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character literal is XORed with 9, which is also the key decode uses at index
            // 4.
            chars[0] ^= 9;
        }
        return chars;
    }

    // Unmasks the chars with a five-step repeating key.
    private static String decode(char[] chars) {
        // Same position-modulo-5 XOR scheme as in the other panels, with this class's own five
        // keys.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Members look up entries 0 to 17 by index, so the order of this array must match those uses.
     */
    private static final String[] strings = new String[]{
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
    };
}
