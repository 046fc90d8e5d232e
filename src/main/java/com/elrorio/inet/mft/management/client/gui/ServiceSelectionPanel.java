/*
 * Lets the user choose one of several service panels from a combo box and shows the chosen panel
 * through a CardLayout. Each panel is added both as a combo item and as a card named by its
 * toString, and a CardLayoutController listening on the combo switches cards when the selection
 * changes. Reads and verification go to the selected panel, setServiceDescriptor goes to the first
 * panel that accepts the descriptor, and destroy goes to every panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.tools.CardLayoutController;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.Verifiable;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class ServiceSelectionPanel extends JPanel implements ServicePanel, Verifiable {

    private final JPanel cardPanel;

    private final JLabel label;
    private final JComboBox selector;
    private final String title;
    private final String key;

    /**
     * When editable is false the combo is disabled, so the service type cannot be switched. The
     * listener is attached before addPanels, so it also receives the selection event fired when
     * the first item is added and selected.
     */
    public ServiceSelectionPanel(String title, String key, String labelText, ServicePanel[] servicePanels, boolean editable) {
        this.cardPanel = new JPanel(new CardLayout());
        this.label = new JLabel(labelText);
        this.selector = new JComboBox();

        selector.setEnabled(editable);
        selector.addItemListener(new CardLayoutController(cardPanel));
        this.title = title;
        this.key = key;
        addPanels(servicePanels);
        layoutComponents();
    }

    public void applyBorder() {
        setBorder(UITools.createRecommendedBorder());
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return findPanel(descriptor) != null;
    }

    public ServiceDescriptor getServiceDescriptor() {
        // Needs at least one panel, because with none the selected item is null.
        return ((ServicePanel)this.selector.getSelectedItem()).getServiceDescriptor();
    }

    /**
     * Loads the descriptor into the first panel that accepts it and selects that panel, which
     * switches the card. If no panel accepts it, both the selection and the panels stay unchanged.
     */
    public void setServiceDescriptor(ServiceDescriptor serviceDescriptor) {
        ServicePanel panel = findPanel(serviceDescriptor);
        if (panel != null) {
            panel.setServiceDescriptor(serviceDescriptor);
            this.selector.setSelectedItem(panel);
        }
    }

    /**
     * Destroys every panel, not only the selected one.
     */
    public void destroy() {
        for (int i = 0, l = selector.getItemCount(); i < l; ++i) {
            ((ServicePanel)this.selector.getItemAt(i)).destroy();
        }
    }

    public boolean isCorrect() {
        return ((ServicePanel)this.selector.getSelectedItem()).isCorrect();
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return title;
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        // The selector row and the card panel are placed with BorderLayout constraints taken from
        // the string table.
        add(createSelectorRow(), strings[1]);
        add(cardPanel, strings[0]);
    }

    private JComponent createSelectorRow() {
        StandardPanel result = new StandardPanel();

        result.addComboBox(this.label, this.selector);
        // Leaves a 12-pixel gap below the selector row.
        result.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0));

        return result;
    }

    private void addPanels(ServicePanel[] servicePanels) {
        for (int i = 0; i < servicePanels.length; i++) {
            ServicePanel panel = servicePanels[i];
            this.selector.addItem(panel);
            // Cards are named by the panel's toString, so two panels with the same text share one
            // card name.
            this.cardPanel.add((JComponent) panel, panel.toString());
        }
    }

    /**
     * Panels are tried in the order they were added, and the first one that accepts the descriptor
     * wins.
     */
    private ServicePanel findPanel(ServiceDescriptor serviceDescriptor) {
        for (int i = 0; i < this.selector.getItemCount(); ++i) {
            ServicePanel panel = (ServicePanel)this.selector.getItemAt(i);
            if (panel.accepts(serviceDescriptor)) {
                return panel;
            }
        }
        return null;
    }

    private static final String[] strings;

    private static char[] toKeyChars(String k) {
        char[] keyChars = k.toCharArray();
        if (keyChars.length == 1) {
            // Only a one-character input is XORed here, with 0x6F; input of any other length is
            // returned unchanged.
            keyChars[0] ^= 0x6F;
        }
        return keyChars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String xorDecode(char[] k) {
        // Works in place: chars is the same array as k.
        char[] chars = k;
        for (int i = 0, l = k.length; i < l; ++i) {
            int index = i % 5;
            if (index == 0) {
                chars[i] ^= 0x2;
            } else if (index == 1) {
                chars[i] ^= 0x1D;
            } else if (index == 2) {
                chars[i] ^= 0x7D;
            } else if (index == 3) {
                chars[i] ^= 0x15;
            } else {
                chars[i] ^= 0x6F;
            }
        }
        return new String(chars).intern();
    }

    static {
        // The two BorderLayout constraints used by layoutComponents, in index order.
        strings = new String[] {
            xorDecode(toKeyChars("")),
            xorDecode(toKeyChars(""))
        };
    }

}
