/*
 * Edits a WebDAV service descriptor using two check boxes, one that allows HTTP and one that
 * allows HTTPS. getServiceDescriptor builds a new descriptor from the current check box states on
 * every call. setServiceDescriptor copies a descriptor's flags back into the boxes; it casts its
 * argument, so callers should check accepts first. The panel always reports itself as correct and
 * holds nothing to release in destroy. Layout places a scrollable options panel and an empty
 * buttons panel using a BorderLayout.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

final class WebDavServicePanel extends ContextPanel implements ServicePanel {

    private final JCheckBox httpCheckBox = new JCheckBox();
    private final JCheckBox httpsCheckBox = new JCheckBox();
    /**
     * Label and layout constraint strings used by index: 0 and 1 place the panels, 2 and 3 are the
     * check box texts, 4 is the display name, 5 to 7 are MigLayout constraints.
     */
    private static final String[] labels = new String[] {xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars(""))};

    public WebDavServicePanel(EventContext eventContext) {
        super(eventContext);
        // Texts are set before buildLayout adds the boxes; the second constructor applies a
        // descriptor only after both steps.
        setCheckBoxLabels();
        buildLayout();
    }

    public WebDavServicePanel(EventContext eventContext, WebDavServiceDescriptor descriptor) {
        this(eventContext);
        setServiceDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof WebDavServiceDescriptor;
    }

    public ServiceDescriptor getServiceDescriptor() {
        return new WebDavServiceDescriptor(httpCheckBox.isSelected(), httpsCheckBox.isSelected());
    }

    public void setServiceDescriptor(ServiceDescriptor descriptor) {
        // A descriptor of any other type throws ClassCastException here; accepts tells whether
        // this cast will succeed.
        WebDavServiceDescriptor webDavDescriptor = (WebDavServiceDescriptor) descriptor;
        httpCheckBox.setSelected(webDavDescriptor.getHttpAllowed());
        httpsCheckBox.setSelected(webDavDescriptor.getHttpsAllowed());
    }

    public void destroy() {
    }

    public boolean isCorrect() {
        // Nothing the two check boxes allow can be invalid, so any combination is accepted.
        return true;
    }

    public String toString() {
        // The returned label is what lists or combo boxes show when they display this panel.
        return labels[4];
    }

    private void setCheckBoxLabels() {
        httpCheckBox.setText(labels[3]);
        httpsCheckBox.setText(labels[2]);
    }

    private void buildLayout() {
        setLayout(new BorderLayout());
        add(new JScrollPane(createOptionsPanel()), labels[0]);
        add(createButtonsPanel(), labels[1]);
    }

    private JPanel createOptionsPanel() {
        // MigLayout takes layout, column and row constraints in that order, so labels[6] applies
        // to columns and labels[5] to rows.
        JPanel panel = new JPanel(new MigLayout("", labels[6], labels[5]));
        panel.add(httpCheckBox, labels[7]);
        panel.add(httpsCheckBox, labels[7]);
        return panel;
    }

    private JPanel createButtonsPanel() {
        // An empty button array is passed, so the panel holds no buttons.
        return UITools.createButtonsPanel(new JButton[0], 2);
    }

    // Decodes the obfuscated string constants.
    private static char[] xorToChars(String _toDecode) {
        char[] _buff = _toDecode.toCharArray();
        // Single-character inputs receive this extra XOR before xorToString runs.
        if (_buff.length == 1) _buff[0] = (char) (_buff[0] ^ 0x4A);
        return _buff;
    }

    private static String xorToString(char[] _buff) {
        int _key = 0;
        for (int i = 0, len = _buff.length; i < len; i += 1) {
            // Keys repeat every five characters; cases 0 and 1 share one value, as do case 3 and
            // the default.
            switch (i % 5) {
                case 0:
                    _key = 0x17;
                    break;
                case 1:
                    _key = 0x17;
                    break;
                case 2:
                    _key = 0x5E;
                    break;
                case 3:
                    _key = 0x4A;
                    break;
                default:
                    _key = 0x4A;
            }
            _buff[i] = ((char) (_buff[i] ^ _key));
        }
        return new String(_buff).intern();
    }
}
