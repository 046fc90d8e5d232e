/*
 * A Swing panel for editing a syslog service descriptor in the management client. A checkbox turns
 * the service on or off, and the host, port, facility and tag fields hold its settings.
 * getServiceDescriptor builds a SyslogServiceDescriptor from the fields, or returns null when the
 * checkbox is cleared. setServiceDescriptor does the reverse and treats null as disabled, with
 * default values. isCorrect checks the host, the test button is driven by a ServiceSubmitAction
 * given this panel, and the layout and resource keys come from the texts array.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog.gui;

import com.elrorio.inet.mft.management.client.gui.ServicePanel;
import com.elrorio.inet.mft.management.client.gui.ServiceSubmitAction;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.audit.syslog.Syslog;
import com.elrorio.inet.mft.subsystems.audit.syslog.SyslogServiceDescriptor;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.gui.windows.MessageDialog;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class SyslogServicePanel extends ContextPanel implements ServicePanel {

    /**
     * Prefills the tag field and is restored whenever a null descriptor is set.
     */
    private static final String DEFAULT_TAG             = unmask(toKeyedChars(""));
    /**
     * 514 is the standard syslog port. It is both the spinner's starting value and the value
     * restored for a null descriptor.
     */
    private static final int DEFAULT_PORT               = 514;
    private static final Syslog.Facility DEFAULT_FACILITY;
    static {
        DEFAULT_FACILITY = Syslog.Facility.User;
    }

    private final Resources resources;
    private final JCheckBox enabledBox;
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final IntegerSpinner portField;
    private final JButton testButton;
    private final JLabel facilityLabel;
    private final JLabel tagLabel;
    private final JLabel portLabel;
    private final JComboBox facilityComboBox;
    private final JTextField tagField;

    public SyslogServicePanel(EventContext eventContext) {
        super(eventContext);
        boolean flag = SyslogServicePanel.flag;
        // Built from getClass() at runtime, so a subclass looks up a bundle under its own class
        // name.
        this.resources  = new Resources(getClass().getName() + texts[17]);
        this.enabledBox = new JCheckBox();
        this.hostLabel  = new JLabel();
        this.hostField  = new JTextField();
        this.portLabel  = new JLabel();
        // The spinner is created with the bounds 1 and 65535 and the starting value DEFAULT_PORT.
        this.portField  = new PortSpinner(1L, 65535L, DEFAULT_PORT);

        this.facilityLabel      = new JLabel();
        // Lists every Facility constant in enum order. Each one is drawn by FacilityCellRenderer
        // using this panel's bundle.
        this.facilityComboBox   = new JComboBox(Syslog.Facility.values());
        this.facilityComboBox.setRenderer(new FacilityCellRenderer(resources));

        this.tagLabel  = new JLabel();
        // The JTextField constructor inserts DEFAULT_TAG through TagFieldDocument, so the default
        // tag itself passes through insertString. 15 is the column width, not a length limit.
        this.tagField  = new JTextField(new TagFieldDocument(), DEFAULT_TAG, 15);

        // Created before initComponents, which hands the button to the EnablingController and adds
        // it to the layout.
        this.testButton = new JButton(new ServiceSubmitAction(context, this));

        initComponents();
        if (flag) {
            int counter = AbstractEvent.counter;
            counter++;
            AbstractEvent.counter = counter;
        }
    }

    /**
     * The delegating constructor creates and lays out all components first, then fills them from
     * the descriptor.
     */
    public SyslogServicePanel(EventContext eventContext, SyslogServiceDescriptor descriptor) {
        this(eventContext);
        setServiceDescriptor(descriptor);

    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof SyslogServiceDescriptor;
    }

    /**
     * When the checkbox is cleared, null is returned and the field contents are ignored. The host
     * text is passed as typed.
     */
    public ServiceDescriptor getServiceDescriptor() {
        if (!enabledBox.isSelected()) {
            return null;
        }

        // The combo box holds only Facility values, so the cast matches its contents.
        Syslog.Facility facility = (Syslog.Facility)facilityComboBox.getSelectedItem();
        return new SyslogServiceDescriptor(
                hostField.getText(),
                portField.getIntValue(),
                facility.code(),
                tagField.getText()
        );
    }

    /**
     * A descriptor of any other type makes the cast throw ClassCastException. For null, the
     * checkbox is cleared and the fields are reset: the host becomes empty, the port 514, the
     * facility User, and the tag DEFAULT_TAG.
     */
    public void setServiceDescriptor(ServiceDescriptor descriptor) {
        boolean flag = SyslogServicePanel.flag;
        SyslogServiceDescriptor syslogServiceDescriptor = (SyslogServiceDescriptor)descriptor;
        enabledBox.setSelected(syslogServiceDescriptor != null);
        hostField.setText(syslogServiceDescriptor != null ? syslogServiceDescriptor.getHost() : "");
        portField.setIntValue(syslogServiceDescriptor != null ? syslogServiceDescriptor.getPort() : DEFAULT_PORT);
        facilityComboBox.setSelectedItem(syslogServiceDescriptor != null ? Syslog.Facility.fromCode(syslogServiceDescriptor.getFacilityCode()) : DEFAULT_FACILITY);
        tagField.setText(syslogServiceDescriptor != null ? syslogServiceDescriptor.getProcessName() : DEFAULT_TAG);
        if (AbstractEvent.counter != 0) {
            SyslogServicePanel.flag = !flag;
        }
    }

    /**
     * The host is checked only while the panel is enabled, so a disabled panel always passes. On
     * failure an error dialog shows the verifier's message, focus moves to the host field, and
     * false is returned.
     */
    public boolean isCorrect() {
        try {
            if (enabledBox.isSelected()) {
                ComponentVerifier.notEmpty(hostField, resources.getString(texts[19]));
            }
        } catch (VerificationException e) {
            MessageDialog.showError(
                    this,
                    resources.getString(texts[18]),
                    e.getMessage()
            );
            hostField.requestFocusInWindow();
            return false;
        }
        return true;
    }

    public void destroy() {
        // nothing to do
    }

    /**
     * Returns the accessible name set in initComponentsI18n, falling back to the default toString
     * when that name is null or empty.
     */
    @Override
    public String toString() {
        String name = getAccessibleContext().getAccessibleName();
        return name == null || name.length() <= 0 ? super.toString() : name;
    }

    private void initComponents() {
        hostLabel.setLabelFor(hostField);
        portLabel.setLabelFor(portField);
        facilityLabel.setLabelFor(facilityComboBox);
        tagLabel.setLabelFor(tagField);

        // The controller is not kept in a field. It is constructed once, with enabledBox and these
        // five components, and is not referenced again.
        new EnablingController(
                enabledBox,
                new JComponent[] {
                        hostField,
                        portField,
                        facilityComboBox,
                        tagField,
                        testButton
                }
        );

        // MigLayout takes layout, column and row constraints in that order. Both sub-panels share
        // texts[3], texts[6] and texts[0].
        JPanel endpointPanel = new JPanel(new MigLayout(texts[3], texts[6], texts[0]));
        endpointPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), resources.getString(texts[5])));
        endpointPanel.add(hostLabel);
        endpointPanel.add(hostField, texts[9]);
        endpointPanel.add(portLabel);
        endpointPanel.add(portField);

        JPanel fieldsPanel = new JPanel(new MigLayout(texts[3], texts[6], texts[0]));
        fieldsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), resources.getString(texts[7])));
        fieldsPanel.add(facilityLabel);
        fieldsPanel.add(facilityComboBox);
        fieldsPanel.add(tagLabel);
        fieldsPanel.add(tagField, texts[4]);
        fieldsPanel.setEnabled(false);

        // The outer panel uses the same layout and row constraints as the sub-panels but its own
        // column constraints, texts[8].
        setLayout(new MigLayout(texts[3], texts[8], texts[0]));
        add(enabledBox);
        add(endpointPanel, texts[1]);
        add(fieldsPanel, texts[2]);
        add(testButton, texts[10]);

        // Runs after layout, and only from initComponents, so label texts are set once per panel.
        initComponentsI18n();
    }

    private void initComponentsI18n() {
        // This accessible name is also what toString returns.
        getAccessibleContext().setAccessibleName(resources.getString(texts[15]));
        enabledBox.setText(resources.getString(texts[14]));
        hostLabel.setText(resources.getString(texts[16]));
        portLabel.setText(resources.getString(texts[12]));
        facilityLabel.setText(resources.getString(texts[13]));
        tagLabel.setText(resources.getString(texts[11]));
    }

    public static boolean flag = false;

    private static final String[] texts = {
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars(""))
    };

    // Decodes the obfuscated string constants.
    private static char[] toKeyedChars(String kode) {
        char[] result = kode.toCharArray();
        if (result.length == 1) {
            result[0] ^= SHORT_KEY;
        }
        return result;
    }

    private static final int SHORT_KEY = 0x29;

    private static String unmask(char[] chars) {
        char[] key = {106, 51, 76, 81, 41};
        for (int i = 0, length = chars.length; i < length; i++)
            chars[i] ^= key[i % key.length];
        return new String(chars).intern();
    }
}
