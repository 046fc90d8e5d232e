/*
 * Swing settings panel that edits a manager connection (host, port, password with confirmation,
 * timeout in minutes and a debug flag) and converts those widgets to and from a
 * ManagerConfiguration. The constructor builds every widget, then sets their texts from resource
 * keys and lays them out. setConfiguration fills the fields and getConfiguration reads them back.
 * isCorrect should pass before a caller accepts the result: it stops at the first failed check,
 * shows a notification and focuses that widget. Host choices come from the cached network
 * interface addresses, sorted and without duplicates.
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

class ManagerConfigPanel extends ContextPanel implements Verifiable {

    private final JLabel hostLabel;
    private final JComboBox hostField;
    private final JLabel portLabel;
    private final PortSpinner portField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmLabel;
    private final JPasswordField confirmField;
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutField;
    private final JCheckBox enableCheckBox;
    private final JCheckBox debugCheckBox;

    public ManagerConfigPanel(EventContext context) {
        super(context);
        
        hostLabel = new MarkedLabel();
        // The combo is editable, so besides the listed local addresses the user may type any host,
        // and getSelectedItem may then return a typed String.
        hostField = new JComboBox(getHostAddresses());
        hostField.setEditable(true);
        portLabel = new JLabel();
        // Ports are limited to 1 through 65535.
        portField = new PortSpinner(1, 65535);
        passwordLabel = new MarkedLabel();
        passwordField = new JPasswordField();
        confirmLabel = new MarkedLabel();
        confirmField = new JPasswordField();
        timeoutLabel = new JLabel();
        // The spinner holds minutes, not milliseconds; getConfiguration and setConfiguration
        // convert between the two.
        timeoutField = new IntegerSpinner(1L, 60L, 1L, 2L);
        enableCheckBox = new JCheckBox();
        debugCheckBox = new JCheckBox();
        initTexts();
        layoutComponents();
    }

    public ManagerConfiguration getConfiguration() {

        // The timeout is cast to long before multiplying so large minute counts cannot overflow
        // int; for example, 2 minutes becomes 2 * 60 * 1000 = 120000 ms.
        return new ManagerConfiguration(
            hostField.getSelectedItem().toString(),
            portField.getIntValue(),
            new String(passwordField.getPassword()),
            (long)timeoutField.getIntValue() * 60 * 1000,
            debugCheckBox.isSelected()
        );
    }

    public void setConfiguration(ManagerConfiguration configuration) {

        // A null configuration leaves every field as it was.
        if (configuration == null)
            return;

        hostField.setSelectedItem(configuration.getHost());
        portField.setIntValue(configuration.getPort());
        passwordField.setText(configuration.getPassword());
        // The confirmation field gets the same password, so a loaded configuration passes the
        // match check in isCorrect without being retyped.
        confirmField.setText(configuration.getPassword());
        // Integer division truncates: 150000 ms gives 2 minutes, and any timeout under 60000 ms
        // gives 0.
        timeoutField.setIntValue((int)(configuration.getConnectionTimeout() / 60 / 1000));
        debugCheckBox.setSelected(configuration.getDebug());
    }

    public boolean isCorrect() {
        
        try {
            // Checks run in order and the first failure throws, so only one message is shown. The
            // host must contain something other than whitespace.
            ComponentVerifier.isTrue(hostField.getSelectedItem().toString().trim().length() > 0, hostField, labels[0x9]);
            ComponentVerifier.notEmpty(passwordField, labels[0xa]);
            // Arrays.equals compares the two char arrays by content, so the passwords must match
            // exactly, including length.
            ComponentVerifier.isTrue(Arrays.equals(passwordField.getPassword(), confirmField.getPassword()), passwordField, labels[0xa]);
            return true;
        } catch (VerificationException e) {
            (new Notification(context, labels[0xb], e.getMessage())).show();
            // The exception carries the widget that failed its check, and that widget takes focus
            // so the user can correct it.
            e.getComponent().requestFocus();
        }
        
        return false;
    }

    public String toString() {
        return new StringResource(context, labels[0xc]).toString();
    }

    private void initTexts() {
        hostLabel.setText(new StringResource(context, labels[0x2]).toString());
        portLabel.setText(new StringResource(context, labels[0x4]).toString());
        passwordLabel.setText(new StringResource(context, labels[0x6]).toString());
        confirmLabel.setText(new StringResource(context, labels[0x0]).toString());
        timeoutLabel.setText(new StringResource(context, labels[0x5]).toString());
        enableCheckBox.setText(new StringResource(context, labels[0x1]).toString());
        debugCheckBox.setText(new StringResource(context, labels[0x3]).toString());
    }

    private void layoutComponents() {

        setLayout(new MigLayout("", labels[0xd], labels[0x11]));

        add(hostLabel);
        add(hostField, labels[0xf]);
        add(portLabel);
        add(portField, labels[0x10]);
        add(passwordLabel);
        add(passwordField, labels[0xf]);
        add(confirmLabel);
        add(confirmField, labels[0xf]);
        add(timeoutLabel);
        add(timeoutField, labels[0x10]);
        add(debugCheckBox, labels[0xe]);
    }

    public String[] getHostAddresses() {
        boolean dbg = DebugFlags.enabled;
        try {
            // Any Throwable here, including a failed cache lookup, falls through to the
            // single-entry fallback array below.
            NetworkInterfaceInfo[] infos = ClientConfigurationCache.getInstance(context).getNetworkInterfaces();
            // TreeSet sorts the addresses and drops any address reported by more than one
            // interface.
            Set set = new TreeSet();
            // This fixed entry is added before the interface addresses, so it is present whenever
            // the lookup succeeds.
            set.add(labels[0x8]);
            int i = 0;

            while (i < infos.length) {
                set.addAll(Arrays.asList(infos[i].getAddresses()));
                ++i;
                if (dbg) {
                    break;
                }
            }

            return (String[])set.toArray(new String[set.size()]);
        } catch (Throwable ex) {
            return new String[]{labels[0x7]};
        }
    }

    /**
     * Resolved once when the class loads; entries serve both as resource keys for StringResource
     * and as MigLayout constraints.
     */
    private static final String[] labels = new String[] {
        unscramble(toScrambled("")), unscramble(toScrambled("")), unscramble(toScrambled("")), unscramble(toScrambled("")), unscramble(toScrambled("")), unscramble(toScrambled("")), unscramble(toScrambled("")), unscramble(toScrambled("")), unscramble(toScrambled("")), unscramble(toScrambled("")), unscramble(toScrambled("")), unscramble(toScrambled("")), unscramble(toScrambled("")), unscramble(toScrambled("")), unscramble(toScrambled("")), unscramble(toScrambled("")), unscramble(toScrambled("")), unscramble(toScrambled(""))
    };

    /**
     * Input of exactly one char is XORed with 66; input of any other length is returned as its
     * plain char array. The result is then passed to unscramble.
     */
    private static char[] toScrambled(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 66);
        }
        return chars;
    }

    // XORs each char with a key cycling through five values
    private static String unscramble(char[] source) {
        // result is the same array as source, so the XOR changes the passed array in place.
        // intern() returns the shared canonical String instance.
        char[] result = source;
        int decoder = 0;
        for (int cnt = source.length; cnt > decoder; ++decoder) {
            int key;
            switch (decoder % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 66;
                    break;
            }
            result[decoder] ^= key;
        }
        return new String(result).intern();
    }
}
