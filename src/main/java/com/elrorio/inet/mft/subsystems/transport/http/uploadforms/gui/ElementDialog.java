/*
 * Shows a modal form for editing one upload-form element's name, type, value and required flag,
 * and hands every user decision to an ElementView.Listener. The caller fills the fields through
 * the setters, then calls show, which stores the listener and blocks on the modal dialog. Submit,
 * Cancel, Enter, Escape and the window's close box lead to the listener's onSubmit or onCancel.
 * The listener reads the fields back through the getters, may report errors with the show...Error
 * methods, and ends the session with hide. All labels, titles, resource keys and layout
 * constraints come from resources and the encodedStrings table.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.MessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class ElementDialog implements ElementView {

    /**
     * init applies this size directly with setSize instead of packing, so the content has to fit
     * in 400 by 300 pixels.
     */
    private static final Dimension SIZE = new Dimension(400, 300);
    /**
     * This works in an instance initializer because the static encodedStrings array is filled when
     * the class loads, before any instance field is initialized.
     */
    private final Resources resources = new Resources(encodedStrings[22]);
    private final JDialog dialog = new JDialog();
    private final JLabel panelDescriptionLabel = new JLabel();
    private final JLabel nameLabel = new JLabel();
    private final JTextField nameField = new JTextField();
    private final JLabel typesLabel = new JLabel();
    private final JComboBox typesBox = new JComboBox();
    private final JLabel valueLabel = new JLabel();
    private final JTextField valueField = new JTextField();
    private final JCheckBox requiredBox = new JCheckBox();
    private final JButton submitButton = new JButton();
    private final JButton cancelButton = new JButton();
    /**
     * Replaced on each show call and read by the submit, cancel and window-close handlers; it
     * stays null until show is first called.
     */
    private ElementView.Listener listener;

    public ElementDialog() {
        init();
    }

    /**
     * The listener has to be stored before setVisible, because on a modal dialog setVisible blocks
     * until the dialog is hidden, and the callbacks fired meanwhile read this field.
     */
    public void show(ElementView.Listener l) {
        listener = l;
        dialog.setVisible(true);
    }

    /**
     * Disposing the modal dialog also ends the blocking setVisible call inside show.
     */
    public void hide() {
        dialog.dispose();
    }

    /**
     * A new element gets an editable name and one title; an existing element gets the other title
     * and a read-only name, so editing cannot rename it.
     */
    public void setNew(boolean isNew) {
        dialog.setTitle(isNew ? resources.getString(encodedStrings[9]) : resources.getString(encodedStrings[10]));
        nameField.setEditable(isNew);
    }

    public String getName() {
        return nameField.getText();
    }

    public void setName(String name) {
        nameField.setText(name);
    }

    /**
     * Requires a selection: on an empty box getSelectedItem returns null and toString throws
     * NullPointerException.
     */
    public String getType() {
        return typesBox.getSelectedItem().toString();
    }

    public void setType(String type) {
        // On this non-editable combo box, a type that is not among the added items is ignored and
        // the previous selection stays.
        typesBox.setSelectedItem(type);
    }

    /**
     * removeAllItems clears the selection, and the default model then selects the first item
     * added, so setType has to be called after this, not before.
     */
    public void setTypes(String[] types) {
        typesBox.removeAllItems();
        for (String s : types) {
            typesBox.addItem(s);
        }
    }

    public String getValue() {
        return valueField.getText();
    }

    public void setValue(String value) {
        valueField.setText(value);
    }

    public boolean getRequired() {
        return requiredBox.isSelected();
    }

    public void setRequired(boolean required) {
        requiredBox.setSelected(required);
    }

    /**
     * Errors are parented to the dialog so they appear over it while it is modal; each uses a
     * title key and a message key from resources.
     */
    public void showBadNameError() {
        MessageDialog.showError(dialog, resources.getString(encodedStrings[30]), resources.getString(encodedStrings[29]));
    }

    public void showNameExistsError(String name) {
        // The clashing name is passed with the message key.
        MessageDialog.showError(dialog, resources.getString(encodedStrings[28]), resources.getString(encodedStrings[27], name));
    }

    public void showUnsupportedTypeError(String s) {
        MessageDialog.showError(dialog, resources.getString(encodedStrings[26]), resources.getString(encodedStrings[25], s));
    }

    private void init() {
        dialog.setContentPane(createContentPane());
        // Swing does nothing on close; the window listener below sends the close to the cancel
        // path, so the listener decides whether to hide, exactly as with Cancel.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                ElementDialog.this.windowClosing();
            }
        });
        dialog.setModal(true);
        dialog.setSize(SIZE);
        // A null component centers the dialog on the screen.
        dialog.setLocationRelativeTo(null);

        // This order matters: the content pane has to exist before keys are bound on it, and texts
        // are set last so makeSameWidth measures the final button labels.
        setupStrokes();
        initComponentsI18n();
    }

    private JComponent createContentPane() {
        // The description, data and button panels go into three BorderLayout regions named by
        // encodedStrings entries.
        JPanel ret = new JPanel(new BorderLayout(0, 0));
        ret.add(createDescriptionPanel(), encodedStrings[6]);
        ret.add(createDataPanel(), encodedStrings[8]);
        ret.add(createButtonBar(), encodedStrings[7]);
        return ret;
    }

    private JPanel createDescriptionPanel() {
        // A white strip with 12-pixel gaps around the description label, set off from the fields
        // by the etched border.
        JPanel ret = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        ret.setBackground(Color.WHITE);
        ret.add(panelDescriptionLabel);
        ret.setBorder(new ButtomEtchedBorder());
        return ret;
    }

    private JPanel createDataPanel() {
        // MigLayout takes layout, column and row constraints in that order; each field or checkbox
        // is added after its label with its own component constraint.
        JPanel ret = new JPanel(new MigLayout(encodedStrings[4], encodedStrings[1], encodedStrings[0]));
        ret.add(nameLabel);
        ret.add(nameField, encodedStrings[3]);
        ret.add(typesLabel);
        ret.add(typesBox, encodedStrings[5]);
        ret.add(valueLabel);
        ret.add(valueField, encodedStrings[3]);
        ret.add(requiredBox, encodedStrings[2]);
        ret.setBorder(UITools.createDataBorder());
        return ret;
    }

    private void windowClosing() {
        cancelButtonActionPerformed();
    }

    private JPanel createButtonBar() {
        // The empty row constraint leaves MigLayout's default row handling.
        JPanel ret = new JPanel(new MigLayout(encodedStrings[4], encodedStrings[11], ""));
        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                submitButtonActionPerformed();
            }
        });
        // Only Submit gets a component constraint; Cancel is added with defaults.
        ret.add(submitButton, encodedStrings[12]);

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed();
            }
        });
        ret.add(cancelButton);
        ret.setBorder(UITools.createRecommendedBorder());
        return ret;
    }

    private void submitButtonActionPerformed() {
        // This only forwards to the listener; the dialog stays open until the listener calls hide.
        listener.onSubmit(this);
    }

    private void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    private void setupStrokes() {
        // The cast succeeds because init installs the JPanel from createContentPane as the content
        // pane before this runs.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, encodedStrings[24], submitButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, encodedStrings[23], cancelButton.getAction());
    }

    private void initComponentsI18n() {
        // Every visible text and both mnemonics are read from resources here.
        panelDescriptionLabel.setText(resources.getString(encodedStrings[16]));
        nameLabel.setText(resources.getString(encodedStrings[20]));
        typesLabel.setText(resources.getString(encodedStrings[15]));
        valueLabel.setText(resources.getString(encodedStrings[14]));
        requiredBox.setText(resources.getString(encodedStrings[21]));
        submitButton.setText(resources.getString(encodedStrings[18]));
        submitButton.setMnemonic(resources.getChar(encodedStrings[17]));
        cancelButton.setText(resources.getString(encodedStrings[13]));
        cancelButton.setMnemonic(resources.getChar(encodedStrings[19]));

        // Called after the texts are set because the widths depend on them.
        UITools.makeSameWidth(submitButton, cancelButton);
    }

    // String decoding methods
    private static char[] splitChars(String s) {
        // Input of exactly one character is XORed with a fixed character; longer input is passed
        // on unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'A';
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each character is XORed in place with one of five fixed keys chosen by its index mod 5,
        // so indexes 0, 5 and 10 share a key.
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 26);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 82);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 103);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 43);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 65);
                    break;
            }
        }
        // The result is interned, so equal decoded strings share one instance.
        return new String(chars).intern();
    }

    /**
     * Filled once at class load; its indexes select the texts, resource keys and layout
     * constraints used above.
     */
    private static final String[] encodedStrings = {decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars(""))};
}
