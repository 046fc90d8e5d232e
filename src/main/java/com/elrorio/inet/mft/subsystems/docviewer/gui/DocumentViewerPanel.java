/*
 * Swing form for four connection settings: a host text field, a port spinner, a customer id field
 * and a license key field, each with its own label. The constructor creates every widget, lays
 * them out and sets the label texts through init. Only after that does it hand itself to the
 * listener's onStart, so the listener can fill the fields straight away. The getters and setters
 * read and write the widgets directly and keep no copy of the values. The label texts and the
 * panel's accessible name come from a Resources object named after the class.
 */
package com.elrorio.inet.mft.subsystems.docviewer.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.PortSpinner;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class DocumentViewerPanel extends JPanel implements DocumentViewerView {

    /**
     * Listener that receives this panel in onStart; getListener exposes it to callers.
     */
    private final DocumentViewerView.Listener listener;
    private final Resources resources;

    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel customerIdLabel;
    private final JTextField customerIdField;
    private final JLabel licenseKeyLabel;
    private final JTextField licenseKeyField;

    /**
     * The listener must not be null; Assert.notNull checks it before any field is set. onStart is
     * called last because a listener such as DocumentViewerPresenter calls setHost, setPort and
     * the other setters right away. Calling it before the widgets exist would dereference null
     * fields.
     */
    public DocumentViewerPanel(DocumentViewerView.Listener listener) {
        boolean flag = DocumentViewerPresenter.guardFlag;
        Assert.notNull(listener);
        this.listener = listener;
        this.resources = new Resources(getClass().getName() + stringTable[0]);
        this.hostLabel = new JLabel();
        this.hostField = new JTextField();
        this.portLabel = new JLabel();
        // The spinner starts at 18580, the same port DocumentViewerPresenter uses for its default
        // configuration. A presenter overwrites this value in onStart anyway.
        this.portSpinner = new PortSpinner(18580);
        this.customerIdLabel = new JLabel();
        this.customerIdField = new JTextField();
        this.licenseKeyLabel = new JLabel();
        this.licenseKeyField = new JTextField();
        init();
        this.listener.onStart(this);
        if (flag) {
            AbstractEvent.guardCounter++;
        }
    }

    public String getHost() {
        return hostField.getText();
    }

    public void setHost(String host) {
        hostField.setText(host);
    }

    public int getPort() {
        return portSpinner.getIntValue();
    }

    public void setPort(int port) {
        portSpinner.setIntValue(port);
    }

    public String getCustomerId() {
        return customerIdField.getText();
    }

    public void setCustomerID(String customerId) {
        customerIdField.setText(customerId);
    }

    public String getLicenseKey() {
        return licenseKeyField.getText();
    }

    public void setLicenseKey(String licenseKey) {
        licenseKeyField.setText(licenseKey);
    }

    public DocumentViewerView.Listener getListener() {
        return listener;
    }

    @Override
    public String toString() {
        // Falls back to JPanel's default text when the accessible name is null or has length zero.
        // Otherwise the name set in initI18n is returned.
        String accessibleName = getAccessibleContext().getAccessibleName();
        return accessibleName != null && accessibleName.length() > 0 ? accessibleName : super.toString();
    }

    /**
     * setLabelFor ties each label to its input, so the label's mnemonic and accessibility
     * information point at that input. Each label is added just before its component. The
     * MigLayout constraints, together with each component's own constraint, decide how the pairs
     * fall into the grid.
     */
    private void init() {
        hostLabel.setLabelFor(hostField);
        portLabel.setLabelFor(portSpinner);
        customerIdLabel.setLabelFor(customerIdField);
        licenseKeyLabel.setLabelFor(licenseKeyField);

        setLayout(new MigLayout(stringTable[6], stringTable[8], stringTable[11]));
        add(hostLabel);
        add(hostField, stringTable[10]);
        add(portLabel);
        add(portSpinner, stringTable[7]);
        add(customerIdLabel);
        add(customerIdField, stringTable[9]);
        add(licenseKeyLabel);
        add(licenseKeyField, stringTable[12]);

        // Texts are set after the components are added; initI18n changes only texts, not layout.
        initI18n();
    }

    /**
     * Each resource key comes from a fixed stringTable index; swapping indices would put a text on
     * the wrong label.
     */
    private void initI18n() {
        getAccessibleContext().setAccessibleName(resources.getString(stringTable[5]));
        hostLabel.setText(resources.getString(stringTable[4]));
        portLabel.setText(resources.getString(stringTable[1]));
        customerIdLabel.setText(resources.getString(stringTable[3]));
        licenseKeyLabel.setText(resources.getString(stringTable[2]));
    }

    /**
     * Built once when the class loads; each entry goes through prepareKey and then decode. Entries
     * are looked up by position in both init and initI18n, so inserting or reordering entries
     * shifts every later index.
     */
    private static final String[] stringTable = new String[]{
            decode(prepareKey("")),
            decode(prepareKey("")),
            decode(prepareKey("")),
            decode(prepareKey("")),
            decode(prepareKey("")),
            decode(prepareKey("")),
            decode(prepareKey("")),
            decode(prepareKey("")),
            decode(prepareKey("")),
            decode(prepareKey("")),
            decode(prepareKey("")),
            decode(prepareKey("")),
            decode(prepareKey(""))
    };

    // Applies the single-character key step of the string decoding.
    private static char[] prepareKey(String value) {
        // toCharArray returns a new array, so decode's in-place changes never touch the argument
        // string. Only input of length one is XORed with 0x58 here; other lengths pass through
        // unchanged.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x58;
        }
        return chars;
    }

    // Decodes an encoded string constant with a five-byte repeating XOR key.
    private static String decode(char[] chars) {
        // Position i takes its key from i % 5: index 0 uses 119, 1 uses 75, 2 uses 57, 3 uses 44,
        // and 4 uses 88. Index 5 wraps back to 119. XOR is its own inverse, so applying the same
        // keys twice restores the input. The array is changed in place, and interning makes equal
        // results share one String instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 88;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
