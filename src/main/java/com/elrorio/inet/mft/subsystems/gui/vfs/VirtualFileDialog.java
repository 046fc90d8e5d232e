/*
 * Builds and runs a modal Swing dialog for editing one virtual file system entry: a virtual path,
 * a choice between a real directory and a reverse proxy, a set of permission check boxes and a few
 * flags. Callers fill the widgets through the setters, then call show with a Listener. The submit,
 * cancel, browse and add-variable buttons, the Enter and Escape keys and the window close box only
 * forward to that listener, which reads values back through the getters and answers with hide, an
 * error method, selectRealPath or addVariable. Labels come from a Resources lookup whose keys,
 * like the layout constraints, are taken from the STRINGS table that is built when the class
 * loads.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.mft.subsystems.gui.variable.JTextComponentElement;
import com.elrorio.inet.mft.subsystems.gui.variable.TextElement;
import com.elrorio.inet.vfs.VfsPaths;
import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.FileSelectionDialog;
import com.elrorio.util.gui.windows.MessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

public class VirtualFileDialog implements VirtualFileView {

    /**
     * Fixed initial size applied in init, 500 pixels wide by 567 high; init then centers the
     * dialog on the screen.
     */
    private static final Dimension SIZE = new Dimension(500, 567);

    private final Resources resources;


    private final JLabel panelDescriptionLabel;

    private final JLabel pathLabel;
    private final JTextField pathField;

    private final JRadioButton realPathButton;
    private final JTextField realPathField;
    private final JButton browseRealPathButton;

    private final JRadioButton reverseProxyButton;
    private final JComboBox reverseProxyBox;

    private final JCheckBox createIfNotExistsBox;
    private final JCheckBox fileDownloadBox;
    private final JCheckBox fileUploadBox;
    private final JCheckBox fileAppendBox;
    private final JCheckBox fileDeletionBox;
    private final JCheckBox fileListingBox;
    private final JCheckBox fileRenamingBox;
    private final JCheckBox subdirsListingBox;
    private final JCheckBox directoryCreationBox;
    private final JCheckBox subdirsBrowsingBox;
    private final JCheckBox directoryDeletionBox;

    private final JCheckBox securedBox;
    private final JCheckBox deniedBox;
    private final JCheckBox indexableBox;

    private final JButton addVariableButton;
    private final JButton submitButton;
    private final JButton cancelButton;
    /**
     * Created in the constructor but only filled and wired by init, so every widget field must
     * exist before init runs.
     */
    private final JDialog dialog;

    /**
     * Set by show and used by every button, key and window handler without a null check. This
     * holds because the dialog only becomes visible inside show, after the non-null assertion.
     */
    private Listener listener;

    /**
     * Text component that last handed focus to the add-variable button, wrapped so addVariable can
     * insert into it; null when focus came from anything else.
     */
    private TextElement variableField;

    /**
     * Lookup table read by fixed index throughout the class: entry 47 goes to Resources, and
     * others serve as resource keys, BorderLayout and MigLayout constraints and input-map keys.
     * Each entry passes through toCharArray and then decryptChars once, at class load, so the
     * positions of the entries must not change.
     */
    private static final String[] STRINGS = {decryptChars(toCharArray("")),
            decryptChars(toCharArray("")), decryptChars(toCharArray("")),
            decryptChars(toCharArray("")),
            decryptChars(toCharArray("")), decryptChars(toCharArray("")), decryptChars(toCharArray("")),
            decryptChars(toCharArray("")),
            decryptChars(toCharArray("")),
            decryptChars(toCharArray("")),
            decryptChars(toCharArray("")),
            decryptChars(toCharArray("")),
            decryptChars(toCharArray("")),
            decryptChars(toCharArray("")),
            decryptChars(toCharArray("")),
            decryptChars(toCharArray("")), decryptChars(toCharArray("")),
            decryptChars(toCharArray("")),
            decryptChars(toCharArray("")),
            decryptChars(toCharArray("")),
            decryptChars(toCharArray("")),
            decryptChars(toCharArray("")),
            decryptChars(toCharArray("")),
            decryptChars(toCharArray("")),
            decryptChars(toCharArray("")),
            decryptChars(toCharArray("")),
            decryptChars(toCharArray("")),
            decryptChars(toCharArray("")),
            decryptChars(toCharArray("")),
            decryptChars(toCharArray("")),
            decryptChars(toCharArray("")),
            decryptChars(toCharArray("")), decryptChars(toCharArray("")),
            decryptChars(toCharArray("")), decryptChars(toCharArray("")),
            decryptChars(toCharArray("")),
            decryptChars(toCharArray("")),
            decryptChars(toCharArray("")), decryptChars(toCharArray("")),
            decryptChars(toCharArray("")), decryptChars(toCharArray("")),
            decryptChars(toCharArray("")),
            decryptChars(toCharArray("")), decryptChars(toCharArray("")), decryptChars(toCharArray("")), decryptChars(toCharArray("")),
            decryptChars(toCharArray("")),
            decryptChars(toCharArray("")),
            decryptChars(toCharArray("")),
            decryptChars(toCharArray("")),
            decryptChars(toCharArray("")),
            decryptChars(toCharArray(""))};

    /**
     * Creates every widget up front so the fields can stay final, then calls init last, because
     * init lays out, wires and labels those widgets.
     */
    public VirtualFileDialog() {
        resources = new Resources(STRINGS[47]);
        panelDescriptionLabel = new JLabel();

        pathLabel = new JLabel();
        pathField = new JTextField();

        realPathButton = new JRadioButton();
        realPathField = new JTextField();
        browseRealPathButton = new JButton();

        reverseProxyButton = new JRadioButton();
        reverseProxyBox = new JComboBox();

        createIfNotExistsBox = new JCheckBox();

        directoryCreationBox = new JCheckBox();
        fileDownloadBox = new JCheckBox();

        securedBox = new JCheckBox();
        directoryDeletionBox = new JCheckBox();
        fileUploadBox = new JCheckBox();

        deniedBox = new JCheckBox();
        indexableBox = new JCheckBox();

        fileListingBox = new JCheckBox();
        fileAppendBox = new JCheckBox();

        fileRenamingBox = new JCheckBox();
        subdirsListingBox = new JCheckBox();
        fileDeletionBox = new JCheckBox();

        subdirsBrowsingBox = new JCheckBox();

        addVariableButton = new JButton();
        submitButton = new JButton();
        cancelButton = new JButton();
        dialog = new JDialog();

        init();
    }

    /**
     * Re-derives the enabled states on each call, because the setters may have changed the
     * selections since construction or since the last show.
     */
    public void show(Listener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        setRealPathComponentsEnabled(realPathButton.isSelected());
        // The reverse proxy choice is usable only when the combo holds at least one item. For
        // example, after setReverseProxies() with no arguments the count is 0, so both the radio
        // button and the combo stay disabled even if setReverseProxySelected(true) was called.
        boolean hasReverseProxies = reverseProxyBox.getItemCount() > 0;
        reverseProxyButton.setEnabled(hasReverseProxies);
        setReverseProxyComponentsEnabled(hasReverseProxies && reverseProxyButton.isSelected());
        // The dialog is modal, so this call blocks the caller until hide disposes it.
        dialog.setVisible(true);
    }

    /**
     * Disposing also ends the blocking setVisible call in show.
     */
    public void hide() {
        dialog.dispose();
    }

    public String getPath() {
        return pathField.getText();
    }

    /**
     * An empty string becomes the separator from VfsPaths; null and any other text go to the field
     * unchanged.
     */
    public void setPath(String path) {
        if (path != null && path.length() == 0) {
            pathField.setText(VfsPaths.getSeparator());
        } else {
            pathField.setText(path);
        }
    }

    public void setPathEnabled(boolean enabled) {
        pathField.setEnabled(enabled);
    }

    public String getRealPath() {
        return realPathField.getText();
    }

    public void setRealPath(String path) {
        realPathField.setText(path);
    }

    public void setRealPathSelected(boolean use) {
        realPathButton.setSelected(use);
    }

    public boolean isRealPathSelected() {
        return realPathButton.isSelected();
    }

    /**
     * Clears the combo first, so each call replaces the list instead of appending to it; values
     * are added in argument order and duplicates are kept. Call this before show, which reads the
     * item count to enable the reverse proxy choice.
     */
    public void setReverseProxies(String... proxies) {
        reverseProxyBox.removeAllItems();
        for (String proxy : proxies) {
            reverseProxyBox.addItem(proxy);
        }
    }

    /**
     * The cast holds because setReverseProxies only adds Strings; the result is null when nothing
     * is selected, as with an empty list.
     */
    public String getReverseProxy() {
        return (String) reverseProxyBox.getSelectedItem();
    }

    public void setReverseProxy(String proxy) {
        reverseProxyBox.setSelectedItem(proxy);
    }

    public void setReverseProxySelected(boolean use) {
        reverseProxyButton.setSelected(use);
    }

    public boolean isReverseProxySelected() {
        return reverseProxyButton.isSelected();
    }

    public boolean isCreateIfNotExists() {
        return createIfNotExistsBox.isSelected();
    }

    public void setCreateIfNotExists(boolean selected) {
        createIfNotExistsBox.setSelected(selected);
    }

    public boolean isIndexable() {
        return indexableBox.isSelected();
    }

    public void setIndexable(boolean selected) {
        indexableBox.setSelected(selected);
    }

    public boolean isDenied() {
        return deniedBox.isSelected();
    }

    public void setDenied(boolean selected) {
        deniedBox.setSelected(selected);
    }

    public boolean isSecured() {
        return securedBox.isSelected();
    }

    public void setSecured(boolean selected) {
        securedBox.setSelected(selected);
    }

    public boolean isFileDownloadingSelected() {
        return fileDownloadBox.isSelected();
    }

    public void setFileDownloadingSelected(boolean selected) {
        fileDownloadBox.setSelected(selected);
    }

    public boolean isFileUploadingSelected() {
        return fileUploadBox.isSelected();
    }

    public void setFileUploadingSelected(boolean selected) {
        fileUploadBox.setSelected(selected);
    }

    public boolean isFileDeletionSelected() {
        return fileDeletionBox.isSelected();
    }

    public void setFileDeletionSelected(boolean selected) {
        fileDeletionBox.setSelected(selected);
    }

    public boolean isFileAppendingSelected() {
        return fileAppendBox.isSelected();
    }

    public void setFileAppendingSelected(boolean selected) {
        fileAppendBox.setSelected(selected);
    }

    public boolean isFileListingSelected() {
        return fileListingBox.isSelected();
    }

    public void setFileListingSelected(boolean selected) {
        fileListingBox.setSelected(selected);
    }

    public boolean isFileRenamingSelected() {
        return fileRenamingBox.isSelected();
    }

    public void setFileRenamingSelected(boolean selected) {
        fileRenamingBox.setSelected(selected);
    }

    public boolean isDirectoriesListingSelected() {
        return subdirsListingBox.isSelected();
    }

    public void setDirectoriesListingSelected(boolean selected) {
        subdirsListingBox.setSelected(selected);
    }

    public boolean isDirectoryMakingSelected() {
        return directoryCreationBox.isSelected();
    }

    public void setDirectoryMakingSelected(boolean selected) {
        directoryCreationBox.setSelected(selected);
    }

    public boolean isDirectoryDeletionSelected() {
        return directoryDeletionBox.isSelected();
    }

    public void setDirectoryDeletionSelected(boolean selected) {
        directoryDeletionBox.setSelected(selected);
    }

    public boolean isSubdirectoriesBrowsingSelected() {
        return subdirsBrowsingBox.isSelected();
    }

    public void setSubdirectoriesBrowsingSelected(boolean selected) {
        subdirsBrowsingBox.setSelected(selected);
    }

    /**
     * Inserts the name into the text component recorded by addVariableButtonFocusGained. It does
     * nothing when focus came from a non-text component or the button has never had focus.
     */
    public void addVariable(String name) {
        if (variableField != null) {
            variableField.insertText(name);
        }
    }

    /**
     * Opens a directory chooser owned by this dialog and writes the chosen absolute path into the
     * real path field. A CancellationException from the chooser is swallowed, so on cancel the
     * field keeps its previous text.
     */
    public void selectRealPath() {
        try {
            String real = FileSelectionDialog.getDirectory(dialog,
                    resources.getString(STRINGS[9])
                    , resources.getString(STRINGS[8])).getAbsolutePath();
            realPathField.setText(real);
        } catch (CancellationException ignored) {
        }
    }

    /**
     * The first three error methods share the title key STRINGS[4] and move focus back to the
     * widget at fault, so the user can correct it right away.
     */
    public void showBadPathError() {
        MessageDialog.showError(dialog,
                resources.getString(STRINGS[4]),
                resources.getString(STRINGS[49]));
        pathField.requestFocus();
    }

    public void showBadRealPathError() {
        MessageDialog.showError(dialog,
                resources.getString(STRINGS[4]),
                resources.getString(STRINGS[3]));
        realPathField.requestFocus();
    }

    public void showBadReverseProxyError() {
        MessageDialog.showError(dialog,
                resources.getString(STRINGS[4]),
                resources.getString(STRINGS[48]));
        reverseProxyBox.requestFocus();
    }

    /**
     * Unlike the other error methods, this one passes the current path into the message lookup and
     * leaves focus where it is.
     */
    public void showPathExistsError() {
        MessageDialog.showError(dialog,
                resources.getString(STRINGS[51]),
                resources.getString(STRINGS[50], getPath()));
    }

    /**
     * Toggles the widgets that only matter for a real directory: the path field, the browse button
     * and the create and indexable boxes.
     */
    private void setRealPathComponentsEnabled(boolean selected) {
        realPathField.setEnabled(selected);
        browseRealPathButton.setEnabled(selected);
        createIfNotExistsBox.setEnabled(selected);
        indexableBox.setEnabled(selected);
    }

    private void setReverseProxyComponentsEnabled(boolean selected) {
        reverseProxyBox.setEnabled(selected);
    }

    // --- Event listeners

    private void windowClosing() {
        // The window close box behaves exactly like Cancel; the listener, not the window, decides
        // whether to hide.
        cancelButtonActionPerformed();
    }


    // --- Buttons

    private void submitButtonActionPerformed() {
        listener.onSubmit(this);
    }

    private void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }


    // --- Open file panel

    private void browseRealPathButtonActionPerformed() {
        listener.onSelectRealPath(this);
    }


    // --- Add variable button

    private void addVariableButtonActionPerformed() {
        listener.onAddVariable(this);
    }

    /**
     * Runs when the button gains focus, which a mouse click causes before its action fires. So the
     * component that just lost focus is recorded before addVariableButtonActionPerformed reaches
     * the listener. Tabbing in from a check box, for example, sets variableField to null.
     */
    private void addVariableButtonFocusGained(FocusEvent e) {
        Component component = e.getOppositeComponent();
        variableField = (component instanceof JTextComponent) ? new JTextComponentElement((JTextComponent) component) : null;
    }

    private void init() {
        // The content pane must be built before setupStrokes, which binds keys on it and reads the
        // submit and cancel actions that createButtonBar installs.
        dialog.setContentPane(createContentPane());
        // Closing goes through the window listener below to the cancel handler instead of letting
        // Swing hide the dialog.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                VirtualFileDialog.this.windowClosing();
            }
        });

        dialog.setModal(true);
        dialog.setSize(SIZE);
        dialog.setLocationRelativeTo(null);

        setupStrokes();
        // Labels are set last because setAction in createButtonBar configures the buttons' text
        // from their unnamed actions and would overwrite text set earlier; mnemonics are read as
        // single characters through getChar.
        initI18n();
    }

    private JComponent createContentPane() {
        JPanel contentPane = new JPanel(new BorderLayout());
        // STRINGS entries 45, 44 and 46 are the BorderLayout constraints that place the
        // description, data and button sections.
        contentPane.add(createDescriptionPanel(), STRINGS[45]);
        contentPane.add(createDataPanel(), STRINGS[44]);
        contentPane.add(createButtonBar(), STRINGS[46]);
        return contentPane;
    }

    private JPanel createDescriptionPanel() {
        JPanel descriptionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        descriptionPanel.setBackground(Color.WHITE);
        descriptionPanel.add(panelDescriptionLabel);
        descriptionPanel.setBorder(new ButtomEtchedBorder());
        return descriptionPanel;
    }

    private JPanel createDataPanel() {
        // The layout, column and row constraints for MigLayout come from the STRINGS table, as do
        // the per-component constraints below.
        JPanel dataPanel = new JPanel(new MigLayout(STRINGS[2], STRINGS[41], STRINGS[6]));

        dataPanel.add(pathLabel);
        dataPanel.add(pathField, STRINGS[38]);

        // One group for both radio buttons makes the real path and reverse proxy choices exclusive
        // of each other.
        ButtonGroup buttonGroup = new ButtonGroup();

        Enabler.bind(realPathButton, realPathField, browseRealPathButton, createIfNotExistsBox, indexableBox);
        buttonGroup.add(realPathButton);
        dataPanel.add(realPathButton);

        dataPanel.add(realPathField, STRINGS[37]);
        browseRealPathButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                browseRealPathButtonActionPerformed();
            }
        });
        dataPanel.add(browseRealPathButton, STRINGS[5]);

        Enabler.bind(reverseProxyButton, reverseProxyBox);
        buttonGroup.add(reverseProxyButton);
        dataPanel.add(reverseProxyButton);

        // Not editable, so only names supplied through setReverseProxies can be chosen.
        reverseProxyBox.setEditable(false);
        dataPanel.add(reverseProxyBox, STRINGS[5]);

        dataPanel.add(createIfNotExistsBox, STRINGS[39]);

        // Indexing starts checked until setIndexable changes it.
        indexableBox.setSelected(true);
        dataPanel.add(indexableBox, STRINGS[39]);

        dataPanel.add(createPermissionsPanel(), STRINGS[38]);

        addVariableButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addVariableButtonActionPerformed();
            }
        });
        // Records the previous text component each time the button gains focus; see
        // addVariableButtonFocusGained.
        addVariableButton.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                addVariableButtonFocusGained(e);
            }
        });
        dataPanel.add(addVariableButton, STRINGS[40]);

        dataPanel.setBorder(UITools.createDataBorder());
        return dataPanel;
    }

    private JPanel createPermissionsPanel() {
        // Holds twelve check boxes: ten permissions plus the secured and denied flags. They are
        // added in a fixed visual order that differs from the field order, with STRINGS[5] given
        // to the secured, denied, append and file deletion boxes.
        JPanel permissionsPanel = new JPanel(new MigLayout("", STRINGS[7], STRINGS[6]));
        permissionsPanel.add(directoryCreationBox);
        permissionsPanel.add(fileDownloadBox);
        permissionsPanel.add(securedBox, STRINGS[5]);

        permissionsPanel.add(directoryDeletionBox);
        permissionsPanel.add(fileUploadBox);
        permissionsPanel.add(deniedBox, STRINGS[5]);

        permissionsPanel.add(fileListingBox);
        permissionsPanel.add(fileAppendBox, STRINGS[5]);
        permissionsPanel.add(subdirsListingBox);
        permissionsPanel.add(fileDeletionBox, STRINGS[5]);
        permissionsPanel.add(subdirsBrowsingBox);
        permissionsPanel.add(fileRenamingBox);

        permissionsPanel.setBorder(BorderFactory.createEtchedBorder());
        return permissionsPanel;
    }

    private JPanel createButtonBar() {
        // Submit and cancel use Actions so that setupStrokes can bind the same objects to Enter
        // and Escape.
        JPanel buttonBar = new JPanel(new MigLayout(STRINGS[2], STRINGS[0], ""));
        submitButton.setAction(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                submitButtonActionPerformed();
            }
        });
        buttonBar.add(submitButton, STRINGS[1]);

        cancelButton.setAction(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cancelButtonActionPerformed();
            }
        });
        buttonBar.add(cancelButton);

        buttonBar.setBorder(UITools.createRecommendedBorder());
        return buttonBar;
    }

    private void setupStrokes() {
        // Binds Enter to submit and Escape to cancel on the content pane, with STRINGS[42] and
        // STRINGS[43] as the action keys. Both actions must already be set, so this runs after
        // createContentPane.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, STRINGS[42], submitButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, STRINGS[43], cancelButton.getAction());
    }

    private void initI18n() {
        dialog.setTitle(resources.getString(STRINGS[35]));
        panelDescriptionLabel.setText(resources.getString(STRINGS[18]));
        pathLabel.setText(resources.getString(STRINGS[10]));
        realPathButton.setText(resources.getString(STRINGS[30]));
        browseRealPathButton.setText(resources.getString(STRINGS[28]));
        browseRealPathButton.setMnemonic(resources.getChar(STRINGS[17]));
        reverseProxyButton.setText(resources.getString(STRINGS[19]));
        createIfNotExistsBox.setText(resources.getString(STRINGS[12]));
        indexableBox.setText(resources.getString(STRINGS[25]));
        fileDownloadBox.setText(resources.getString(STRINGS[20]));
        fileUploadBox.setText(resources.getString(STRINGS[33]));
        fileAppendBox.setText(resources.getString(STRINGS[34]));
        fileDeletionBox.setText(resources.getString(STRINGS[16]));
        fileListingBox.setText(resources.getString(STRINGS[24]));
        fileRenamingBox.setText(resources.getString(STRINGS[29]));
        subdirsListingBox.setText(resources.getString(STRINGS[11]));
        directoryCreationBox.setText(resources.getString(STRINGS[23]));
        subdirsBrowsingBox.setText(resources.getString(STRINGS[36]));
        directoryDeletionBox.setText(resources.getString(STRINGS[14]));
        securedBox.setText(resources.getString(STRINGS[31]));
        deniedBox.setText(resources.getString(STRINGS[15]));
        addVariableButton.setText(resources.getString(STRINGS[22]));

        addVariableButton.setMnemonic(resources.getChar(STRINGS[13]));
        submitButton.setText(resources.getString(STRINGS[27]));
        submitButton.setMnemonic(resources.getChar(STRINGS[32]));
        cancelButton.setText(resources.getString(STRINGS[21]));
        cancelButton.setMnemonic(resources.getChar(STRINGS[26]));

        // Equalizes the widths only after the texts are set, since each button's preferred width
        // depends on its label.
        UITools.makeSameWidth(submitButton, cancelButton);
    }

    /**
     * Single-character strings get an extra XOR with the character '9' before decryptChars sees
     * them; strings of any other length pass through untouched. For one character the net effect
     * is an XOR with '9' followed by an XOR with 'l', the first key character.
     */
    private static char[] toCharArray(String s) {
        char[] buffer = s.toCharArray();
        if (buffer.length == 1) {
            buffer[0] ^= '9';
        }
        return buffer;
    }

    private static String decryptChars(char[] buffer) {
        // XORs each character in place with the five-character key, cycling through it by i % 5;
        // the sixth character (i = 5) uses 'l' again, like the first. The buffer is changed in
        // place, so callers pass a fresh array from toCharArray.
        for (int i = 0, c = buffer.length; i < c; i++) {
            buffer[i] ^= "ldWI9".charAt(i % 5);
        }

        // Interning makes equal results share one String instance.
        return new String(buffer).intern();
    }
}
