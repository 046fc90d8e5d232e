/*
 * Swing panel for viewing and editing the FTP server configuration. The constructor picks the
 * FtpConfiguration to edit, builds every widget, lays them out and labels them, then copies the
 * configuration's values into the widgets with populateFields. buildConfiguration reads the
 * widgets back into a new FtpConfiguration, turning minutes into milliseconds and kilobytes into
 * bytes. resetConfiguration makes that result the new baseline, and validateFields checks the port
 * range before it is saved. Choosing a cipher preset reselects cipher suites. Resource keys,
 * layout constraints and preset names come from static arrays filled in the static initializer.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.FtpConfiguration;
import com.elrorio.inet.mft.subsystems.gui.ListCipherFilter;
import com.elrorio.inet.mft.subsystems.gui.NullCipherFilter;
import com.elrorio.inet.mft.subsystems.gui.SSLCipherFilter;
import com.elrorio.util.net.PortRange;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.ListPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class FtpConfigurationPanel extends ContextPanel {

    private static final String unusedLabel;

    /**
     * Entries shown in the preset combo box; the static block builds cipherFilters from this array
     * and the filter array in the same order, and applyCipherPreset looks filters up by the
     * combo's selected item.
     */
    private static final String[] cipherFilterNames;
    private static final Map<String, SSLCipherFilter> cipherFilters;

    /**
     * Resource keys whose texts, joined by a single space, give the welcome area its initial text
     * before populateFields overwrites it.
     */
    private static final String welcomeHeaderKey;
    private static final String welcomeFooterKey;
    private static final int textAreaColumns = 20;
    private static final int textAreaRows = 3;
    /**
     * Factor between the buffer spinners, which hold kilobytes, and the byte sizes stored in the
     * configuration, e.g. spinner 128 gives 128 * 1024 = 131072 bytes.
     */
    private final int kilobyte = 1024;

    /**
     * Baseline that populateFields copies into the widgets; resetConfiguration replaces it with
     * the current widget state.
     */
    private FtpConfiguration configuration;
    private final JLabel commandTimeoutLabel;
    private final IntegerSpinner commandTimeoutSpinner;
    private final JLabel commandTimeoutUnitLabel;
    private final JLabel dataTimeoutLabel;
    private final IntegerSpinner dataTimeoutSpinner;
    private final JLabel redirectionLabel;
    private final JLabel welcomeLabel;
    private final JTextField redirectionField;
    private final JLabel portRangeLabel;
    private final PortSpinner portRangeLowerSpinner;
    private final JLabel portRangeSeparatorLabel;
    private final PortSpinner portRangeUpperSpinner;
    private final JLabel welcomeMessageLabel;
    private final JTextArea welcomeMessageArea;
    private final JLabel cipherLabel;
    private final JLabel cipherPresetLabel;
    private final JComboBox cipherPresetCombo;
    private final ListPanel cipherSuitesPanel;
    private final JCheckBox commandNeedClientAuthBox;
    private final JCheckBox dataNeedClientAuthBox;
    private final JCheckBox blockBounceAttackBox;
    private final JCheckBox blockPasvAttackBox;
    private final JCheckBox shutdownSslBox;
    private final JCheckBox shutdownDataSslBox;
    private final JCheckBox receiveBufferBox;
    private final IntegerSpinner receiveBufferSpinner;
    private final JLabel receiveBufferLabel;
    private final JCheckBox sendBufferBox;
    private final IntegerSpinner sendBufferSpinner;
    private final JLabel sendBufferLabel;
    private final JCheckBox forceDataChannelEncryptionBox;


    /**
     * Order matters: the configuration must be found before populateFields runs, and every widget
     * must exist before initLayout adds, labels and wires them.
     */
    public FtpConfigurationPanel(EventContext context, Configuration[] configurations) throws Throwable {
        super(context);
        this.configuration = findConfiguration(configurations);

        // Loaded separately from the edited configuration so that the suite list offers every
        // default cipher suite, while the edited configuration only decides which of them are
        // selected.
        FtpConfiguration defaults = (FtpConfiguration) new ConfigurationLoadTask(this.context).load().findConfiguration(FtpConfiguration.class);

        this.commandTimeoutLabel = new JLabel();
        // Holds minutes, because buildConfiguration multiplies the value by 60 * 1000 and
        // populateFields divides by the same factor.
        this.commandTimeoutSpinner = new IntegerSpinner(0L, 999L, 1L, 5L);
        this.commandTimeoutUnitLabel = new JLabel();

        this.dataTimeoutLabel = new JLabel();
        this.dataTimeoutSpinner = new IntegerSpinner(0L, 999L, 1L, 1L);

        this.redirectionLabel = new JLabel();
        this.welcomeLabel = new JLabel();
        this.redirectionField = new JTextField();

        this.portRangeLabel = new JLabel();
        // A lower bound of 0 is read by buildConfiguration as "no port range", and populateFields
        // writes 0 into both spinners when the configuration has none.
        this.portRangeLowerSpinner = new PortSpinner(0L, 65535L, 0);
        this.portRangeSeparatorLabel = new JLabel();
        this.portRangeUpperSpinner = new PortSpinner(0L, 65535L, 0);

        this.welcomeMessageLabel = new JLabel();
        // This text is replaced by the configured welcome message as soon as populateFields runs
        // at the end of the constructor.
        this.welcomeMessageArea = new JTextArea(new StringResource(this.context, welcomeHeaderKey).toString() + " "
                + new StringResource(this.context, welcomeFooterKey).toString(), textAreaRows, textAreaColumns);

        this.cipherLabel = new JLabel();
        this.cipherPresetLabel = new JLabel();
        this.cipherPresetCombo = new JComboBox(cipherFilterNames);

        this.cipherSuitesPanel = new ListPanel(this.context, defaults.getCipherSuites());
        new MinSelectionListener(cipherSuitesPanel.getList(), this.context);

        this.commandNeedClientAuthBox = new JCheckBox();
        this.dataNeedClientAuthBox = new JCheckBox();
        this.blockBounceAttackBox = new JCheckBox();
        this.blockPasvAttackBox = new JCheckBox();
        // Starts checked, but populateFields sets it from the configuration straight away.
        this.shutdownSslBox = new JCheckBox("", true);
        this.shutdownDataSslBox = new JCheckBox();

        this.receiveBufferBox = new JCheckBox();
        // Values are kilobytes; populateFields falls back to 64 when the configuration has no
        // receive buffer size.
        this.receiveBufferSpinner = new IntegerSpinner(64L, 1024L, 64L);
        this.receiveBufferLabel = new JLabel();
        // The checkbox decides whether a size is sent at all: when it is unchecked,
        // buildConfiguration stores null for the receive buffer size.
        new EnablingController(receiveBufferBox, new JComponent[] {receiveBufferSpinner});

        this.sendBufferBox = new JCheckBox();
        this.sendBufferSpinner = new IntegerSpinner(64L, 1024L, 64L);
        this.sendBufferLabel = new JLabel();
        // Same coupling as for the receive buffer: an unchecked box means a null send buffer size.
        new EnablingController(sendBufferBox, new JComponent[] {sendBufferSpinner});

        this.forceDataChannelEncryptionBox = new JCheckBox();

        initLayout();
        populateFields();
    }

    /**
     * Builds a new object rather than changing the baseline, so FtpConfiguration settings this
     * panel does not show keep the new object's defaults. It does not check the port range itself;
     * callers should run validateFields first.
     */
    public FtpConfiguration buildConfiguration() {
        FtpConfiguration result = new FtpConfiguration();
        result.setWelcomeMessage(welcomeMessageArea.getText());
        result.setRedirectionIp(redirectionField.getText());
        // Long arithmetic, e.g. 5 minutes gives 5 * 60 * 1000 = 300000 ms.
        result.setCommandConnectionTimeout(commandTimeoutSpinner.getLongValue() * 60 * 1000);
        result.setDataConnectionTimeout(dataTimeoutSpinner.getLongValue() * 60 * 1000);
        // A port range is set only when the lower bound is non-zero; the upper bound alone is
        // never tested here.
        if (portRangeLowerSpinner.getIntValue() != 0) {
            result.setPortRange(new PortRange(portRangeLowerSpinner.getIntValue(), portRangeUpperSpinner.getIntValue()));
        }
        result.setShutdownSsl(shutdownSslBox.isSelected());
        result.setShutdownDataSsl(shutdownDataSslBox.isSelected());
        result.setCommandNeedClientAuth(commandNeedClientAuthBox.isSelected());
        result.setDataNeedClientAuth(dataNeedClientAuthBox.isSelected());
        result.setBlockBounceAttack(blockBounceAttackBox.isSelected());
        result.setBlockPasvAttack(blockPasvAttackBox.isSelected());
        // Only the selected suites are stored, not everything the list offers.
        result.setCipherSuites(cipherSuitesPanel.getSelectedElements());
        // At most 1024 * 1024 = 1048576, so the int product cannot overflow.
        result.setReceiveBufferSize(receiveBufferBox.isSelected() ? new Integer(receiveBufferSpinner.getIntValue() * kilobyte) : null);
        result.setSendBufferSize(sendBufferBox.isSelected() ? new Integer(sendBufferSpinner.getIntValue() * kilobyte) : null);
        result.setForceDataChannelEncryption(forceDataChannelEncryptionBox.isSelected());
        return result;
    }

    /**
     * After this, populateFields restores the widgets to the state they had at this call rather
     * than to the loaded configuration.
     */
    public void resetConfiguration() {
        this.configuration = buildConfiguration();
    }

    /**
     * Does the reverse of buildConfiguration. Integer division truncates, so 90000 ms shows as 1
     * minute and would be saved back as 60000 ms.
     */
    public void populateFields() {
        commandTimeoutSpinner.setLongValue(configuration.getCommandConnectionTimeout() / 60 / 1000);
        dataTimeoutSpinner.setLongValue(configuration.getDataConnectionTimeout() / 60 / 1000);
        redirectionField.setText(configuration.getRedirectionIp());

        final PortRange portRange = configuration.getPortRange();
        portRangeLowerSpinner.setIntValue((portRange != null ? portRange.getLowerBound() : 0));
        portRangeUpperSpinner.setIntValue((portRange != null ? portRange.getUpperBound() : 0));

        welcomeMessageArea.setText(configuration.getWelcomeMessage());
        commandNeedClientAuthBox.setSelected(configuration.getCommandNeedClientAuth());
        dataNeedClientAuthBox.setSelected(configuration.getDataNeedClientAuth());
        blockBounceAttackBox.setSelected(configuration.getBlockBounceAttack());
        blockPasvAttackBox.setSelected(configuration.getBlockPasvAttack());
        shutdownSslBox.setSelected(configuration.getShutdownSsl());
        shutdownDataSslBox.setSelected(configuration.getShutdownDataSsl());
        cipherSuitesPanel.setSelectedElements(configuration.getCipherSuites());

        // A null size clears the checkbox and puts 64 in the spinner; a size of 131072 bytes shows
        // as 128.
        receiveBufferBox.setSelected(configuration.getReceiveBufferSize() != null);
        receiveBufferSpinner.setIntValue(configuration.getReceiveBufferSize() != null
                ? configuration.getReceiveBufferSize().intValue() / kilobyte : 64);
        sendBufferBox.setSelected(configuration.getSendBufferSize() != null);
        sendBufferSpinner.setIntValue(configuration.getSendBufferSize() != null
                ? configuration.getSendBufferSize().intValue() / kilobyte : 64);

        forceDataChannelEncryptionBox.setSelected(configuration.isForceDataChannelEncryption());
    }

    /**
     * The only check is lower <= upper, so 0 and 0 (no range) passes while 2000 and 1000 fails. On
     * failure it shows a notification titled by labels[24] with the verifier's message, moves
     * focus to the component the exception names, and returns false.
     */
    public boolean validateFields() {
        try {
            ComponentVerifier.isTrue(portRangeLowerSpinner.getIntValue() <= portRangeUpperSpinner.getIntValue(), portRangeLowerSpinner, labels[25]);
        } catch (VerificationException e) {
            new Notification(context, labels[24], e.getMessage(), 0).show();
            e.getComponent().requestFocus();
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return labels[0];
    }

    /**
     * Uses the first FtpConfiguration found among the given configurations. If there is none it
     * loads the stored configuration, and if that also has none it throws an Exception whose
     * message is labels[23].
     */
    private FtpConfiguration findConfiguration(Configuration[] configurations) throws Throwable {
        FtpConfiguration configuration = (FtpConfiguration) Algorithms.find(configurations, new Instance(FtpConfiguration.class));
        if (configuration == null) {
            configuration = (FtpConfiguration) new ConfigurationLoadTask(context).load().findConfiguration(FtpConfiguration.class);
        }
        if (configuration == null) {
            throw new Exception(labels[23]);
        }

        return configuration;
    }

    /**
     * Each text is a string resource looked up by its key in labels; the separator label gets a
     * trailing space to pad it from the upper spinner.
     */
    private void applyLabels() {
        commandTimeoutLabel.setText(new StringResource(context, labels[5]).toString());
        commandTimeoutUnitLabel.setText(new StringResource(context, labels[3]).toString());
        dataTimeoutLabel.setText(new StringResource(context, labels[4]).toString());
        redirectionLabel.setText(new StringResource(context, labels[10]).toString());
        welcomeLabel.setText(new StringResource(context, labels[9]).toString());

        portRangeLabel.setText(new StringResource(context, labels[21]).toString());
        portRangeSeparatorLabel.setText(new StringResource(context, labels[19]).toString() + " ");
        welcomeMessageLabel.setText(new StringResource(context, labels[12]).toString());
        commandNeedClientAuthBox.setText(new StringResource(context, labels[11]).toString());
        dataNeedClientAuthBox.setText(new StringResource(context, labels[6]).toString());
        blockBounceAttackBox.setText(new StringResource(context, labels[15]).toString());
        blockPasvAttackBox.setText(new StringResource(context, labels[18]).toString());
        shutdownSslBox.setText(new StringResource(context, labels[22]).toString());
        shutdownDataSslBox.setText(new StringResource(context, labels[17]).toString());

        cipherLabel.setText(new StringResource(context, labels[16]).toString());
        cipherPresetLabel.setText(new StringResource(context, labels[14]).toString());

        receiveBufferBox.setText(new StringResource(context, labels[2]).toString());
        receiveBufferLabel.setText(new StringResource(context, labels[7]).toString());
        sendBufferBox.setText(new StringResource(context, labels[8]).toString());
        sendBufferLabel.setText(new StringResource(context, labels[13]).toString());

        forceDataChannelEncryptionBox.setText(new StringResource(context, labels[20]).toString());
    }

    /**
     * Adds the settings panel, inside a scroll pane, to a BorderLayout using the constraint
     * labels[1]. Labels are applied last, after every component exists.
     */
    private void initLayout() {
        addListeners();
        setLayout(new BorderLayout());
        add(new JScrollPane(createSettingsPanel()), labels[1]);
        setBorder(UITools.createRecommendedBorder());
        applyLabels();
    }

    /**
     * The MigLayout column and row constraints and each component's constraint come from labels,
     * so a component's place in the grid depends on both its constraint string and the order of
     * these add calls.
     */
    private JPanel createSettingsPanel() {
        JPanel panel = new JPanel(new MigLayout("", labels[26], labels[31]));
        panel.add(commandTimeoutLabel, labels[33]);
        panel.add(commandTimeoutSpinner, labels[32]);
        panel.add(commandTimeoutUnitLabel, labels[35]);
        panel.add(dataTimeoutLabel, labels[33]);
        panel.add(dataTimeoutSpinner, labels[32]);
        panel.add(redirectionLabel, labels[35]);

        panel.add(sendBufferBox);
        panel.add(sendBufferSpinner, labels[32]);
        panel.add(sendBufferLabel, labels[35]);

        panel.add(receiveBufferBox);
        panel.add(receiveBufferSpinner, labels[32]);
        panel.add(receiveBufferLabel, labels[35]);

        panel.add(welcomeLabel, labels[33]);
        panel.add(redirectionField, labels[30]);
        panel.add(portRangeLabel, labels[33]);
        panel.add(portRangeLowerSpinner, labels[27]);
        panel.add(portRangeSeparatorLabel);
        panel.add(portRangeUpperSpinner, labels[35]);
        panel.add(welcomeMessageLabel, labels[34]);
        panel.add(new JScrollPane(welcomeMessageArea), labels[30]);

        panel.add(cipherLabel, labels[28]);
        panel.add(cipherPresetLabel, labels[33]);
        panel.add(cipherPresetCombo, labels[35]);
        // Clears the list panel's own border so it sits flush inside this grid.
        cipherSuitesPanel.setBorder(null);
        panel.add(cipherSuitesPanel, labels[28]);

        panel.add(forceDataChannelEncryptionBox, labels[29]);
        panel.add(commandNeedClientAuthBox, labels[29]);
        panel.add(dataNeedClientAuthBox, labels[29]);
        panel.add(blockBounceAttackBox, labels[29]);
        panel.add(blockPasvAttackBox, labels[29]);
        panel.add(shutdownSslBox, labels[29]);
        panel.add(shutdownDataSslBox, labels[29]);
        return panel;
    }

    /**
     * The listener gets this panel; the static forwarder below is how code elsewhere in the
     * package can run the private preset logic.
     */
    private void addListeners() {
        cipherPresetCombo.addItemListener(new CipherPresetListener(this));
    }

    /* package. */ static void applyCipherPreset(FtpConfigurationPanel panel) {
        // Package-level entry point that runs the private applyCipherPreset on the given panel.
        panel.applyCipherPreset();
    }

    /**
     * Passes every suite the list offers, not only the selected ones, to the filter for the chosen
     * preset, and replaces the current selection with what the filter returns.
     */
    private void applyCipherPreset() {
        String filterName = cipherPresetCombo.getSelectedItem().toString();
        String[] ciphers = cipherFilters.get(filterName).apply(cipherSuitesPanel.getElements());
        cipherSuitesPanel.setSelectedElements(ciphers);
    }

    /**
     * Entries are used by position as labels[n] throughout the class, so inserting or removing one
     * shifts every later use.
     */
    private static final String[] labels;

    /**
     * Changes only a one-character input, XORing that character with 73; longer inputs come back
     * as a plain char array.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 73;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys chosen by its index modulo 5, so the
     * caller's array is overwritten. The result is interned, so equal results share one String
     * instance.
     */
    private static String fromXorChars(char[] cb) {
        for (int i = 0; i < cb.length; i++) {
            char c = cb[i];
            switch (i % 5) {
            case 0:
                c ^= 114;
                break;
            case 1:
                c ^= 51;
                break;
            case 2:
                c ^= 2;
                break;
            case 3:
                c ^= 93;
                break;
            default:
                c ^= 73;
                break;
            }
            cb[i] = c;
        }
        return new String(cb).intern();
    }

    static {
        unusedLabel = fromXorChars(toXorChars(""));

        cipherFilterNames = new String[]{
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars(""))
        };
        // Pairs the three preset names with a null filter, the medium list filter and the strong
        // list filter, matching them by position.
        cipherFilters = CollectionTools.map(
                cipherFilterNames,
                new SSLCipherFilter[]{
                        new NullCipherFilter(),
                        ListCipherFilter.medium(),
                        ListCipherFilter.strong()
                });

        welcomeHeaderKey = fromXorChars(toXorChars(""));
        welcomeFooterKey = fromXorChars(toXorChars(""));

        labels = new String[]{
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars(""))
        };
    }
}
