/*
 * Wraps a set of ConfigurationItem choosers in one item that shows them in a combo box, with each
 * chooser's component shown in a CardLayout card. The choosers are gathered by dispatching an
 * ItemListEvent on the context, and the selection listener switches the visible card.
 * getDescriptor and isCorrect delegate to the selected chooser. supports and setDescriptor go to
 * the first chooser, in combo order, whose supports accepts the descriptor. The title and
 * description are resolved once in the constructor and are fixed after that.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

final class ResourceChooserPanel extends ContextPanel implements ConfigurationItem, Verifiable {

    private static final String titleKey;
    private static final String descriptionKey;
    private static final String labelKey;

    private final JLabel label;
    private final JComboBox chooserComboBox;
    private final String title;
    private final String description;
    /**
     * Holds the BorderLayout constraints used to place the combo row and the card panel.
     */
    private static final String[] strings;

    static {
        String[] values = new String[2];
        titleKey = decodeString(decodeChars(""));
        descriptionKey = decodeString(decodeChars(""));
        labelKey = decodeString(decodeChars(""));
        values[0] = decodeString(decodeChars(""));
        values[1] = decodeString(decodeChars(""));
        strings = values;
    }

    public ResourceChooserPanel(EventContext context, boolean showNetworkConfiguration) {
        super(context);
        JPanel chooserPanel = new JPanel(new CardLayout());
        label = new JLabel();
        chooserComboBox = new JComboBox();
        // When the flag is false the combo is disabled, but every chooser is still added, so the
        // current selection is shown and is read by getDescriptor and isCorrect.
        chooserComboBox.setEnabled(showNetworkConfiguration);
        chooserComboBox.addItemListener(new ChooserCardListener(this, chooserPanel));
        // Each gathered item must also be a JComponent, or the cast throws. Its card is registered
        // under its toString text.
        for (ConfigurationItem each : new ItemListEvent(this.context).dispatch().getItems()) {
            chooserComboBox.addItem(each);
            chooserPanel.add((JComponent) each, each.toString());
        }
        title = new StringResource(this.context, titleKey).toString();
        description = new StringResource(this.context, ResourceChooserPanel.descriptionKey).toString();
        updateLabel();
        setLayout(new BorderLayout());
        add(createChooserPanel(), strings[0]);
        add(chooserPanel, strings[1]);
    }

    public boolean supports(ResourceDescriptor descriptor) {
        return findAcceptingChooser(descriptor) != null;
    }

    public ResourceDescriptor getDescriptor() {
        // Needs at least one chooser: with an empty combo the selected item is null and this
        // throws NullPointerException.
        return ((ConfigurationItem) chooserComboBox.getSelectedItem()).getDescriptor();
    }

    public void setDescriptor(ResourceDescriptor descriptor) {
        // Only the first accepting chooser gets the descriptor, and the combo selection is not
        // changed. getDescriptor still reads the selected chooser, which may be a different one.
        ConfigurationItem chooser = findAcceptingChooser(descriptor);
        if (chooser != null) {
            chooser.setDescriptor(descriptor);
        }
    }

    public boolean isCorrect() {
        // The selected chooser must also implement Verifiable for this cast to succeed.
        return ((Verifiable) chooserComboBox.getSelectedItem()).isCorrect();
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return title;
    }

    /**
     * @noinspection SuspiciousMethodCalls
     */
    private ConfigurationItem findAcceptingChooser(ResourceDescriptor descriptor) {
        // A linear scan in combo order, so the first accepting chooser wins, and null means none
        // accepts.
        for (int i = 0; i < chooserComboBox.getItemCount(); i++) {
            ConfigurationItem chooser =
                    (ConfigurationItem) chooserComboBox.getItemAt(i);
            if (chooser.supports(descriptor)) {
                return chooser;
            }
        }
        return null;
    }

    private void updateLabel() {
        label.setText(new StringResource(context, ResourceChooserPanel.labelKey)
                .toString());
    }

    private JPanel createChooserPanel() {
        StandardPanel panel = new StandardPanel();
        panel.addComboBox(label, chooserComboBox);
        // A 12-pixel bottom gap separates the combo row from the card area below it.
        Border border = BorderFactory.createEmptyBorder(0, 0, 12, 0);
        panel.setBorder(border);
        return panel;
    }

    // Flips the first character of a string shorter than two characters before decoding.
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // A one-character input is XORed with 103 here and again in decodeString, which uses 4
            // at index 0.
            chars[0] ^= 103;
        }
        return chars;
    }

    // Removes the repeating five-character XOR mask from an encoded string constant.
    private static String decodeString(char[] chars) {
        for (int index = 0; chars.length > index; index++) {
            char key;
            // index % 5 picks the key. For example, index 9 gives 4 and falls through to the
            // default key, 103.
            switch (index % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

}
