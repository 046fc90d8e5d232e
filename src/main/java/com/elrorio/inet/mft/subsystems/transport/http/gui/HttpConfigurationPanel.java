/*
 * Builds a Swing form for HTTP transport settings: connection timeout, auto-logout with a grace
 * period, redirection URL, logo, display options and language entries. A Listener drives it. The
 * constructor builds and lays out every component and then calls onStart, after which the listener
 * fills the form through the setters and reads it back through the getters. Button clicks are
 * forwarded to the listener, which may call back into the view. Getters and setters convert
 * between spinner values and stored longs by fixed factors. Resource keys and layout constraints
 * are looked up by index in a static string table built when the class loads.
 */
package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.inet.mft.management.descriptors.AutoLogoutTimeout;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.windows.exception.ExceptionPresenter;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

/**
 * Holds no copy of the settings: every getter reads the live component, and every setter writes
 * straight into one, so values exist only in the widgets.
 */
public class HttpConfigurationPanel implements HttpConfigurationView {

    // Constants.---------------------------------------------------------------

    private static final long TIMEOUT_FACTOR = 60000;
    /**
     * Multiplier for the auto-logout spinner: 15 in the spinner becomes 15 * 60000 = 900000 in
     * getAutoLogoutTimeout, and setting divides back with truncation.
     */
    private static final long AUTOLOGOUT_TIME_FACTOR = 60000;
    /**
     * Multiplier for the grace-period spinner: 30 in the spinner is stored as 30000, and a stored
     * 45500 shows as 45.
     */
    private static final long GRACE_PERIOD_TIME_FACTOR = 1000;

    // Instance members.--------------------------------------------------------

    private final Listener listener;

    // Resource bundle.

    private final Resources resources;

    // Components.

    private final JPanel panel;
    private final JLabel connectionTimeoutLabel;
    /**
     * Shows the connection timeout divided by TIMEOUT_FACTOR; see getConnectionTimeout for the
     * conversion.
     */
    private final IntegerSpinner connectionTimeoutSpinner;
    private final JLabel connectionTimeoutUnitsLabel;
    private final JLabel logoLabel;
    /**
     * Shows the logo as its icon; init wraps it in a scroll pane, so an image larger than its cell
     * can be scrolled.
     */
    private final JLabel logoDataLabel;
    private final JButton changeLogoButton;
    private final JLabel redirectionUrlLabel;
    private final JTextField redirectionUrlField;
    private final JLabel languageLabel;
    /**
     * Holds the TaggedProperties entries themselves; its selected entry decides what the language
     * table shows, and getLanguages reads its items back.
     */
    private final JComboBox languageBox;
    private final JButton addButton;
    private final JButton resetButton;
    /**
     * Shows the properties of the language selected in languageBox and is refilled through set on
     * each new selection.
     */
    private final LanguageTableModel tableModel;
    private final JTable table;
    private final JCheckBox showShortcutsBox;
    private final JCheckBox showLoginBox;
    private final JCheckBox showAccountLinkBox;
    private final JCheckBox showTransportTypeBox;
    private final JCheckBox showSearchBox;
    /**
     * Its checked state decides whether getAutoLogoutTimeout returns a timeout or null, and its
     * item listener toggles both auto-logout spinners.
     */
    private final JCheckBox autoLogoutBox;
    private final IntegerSpinner autoLogoutSpinner;
    private final JLabel gracePeriodLabel;
    private final IntegerSpinner gracePeriodSpinner;
    private final JLabel secondsLabel;
    private final JCheckBox documentViewerBox;
    private final JCheckBox flashUploadComponentBox;
    private final JButton formsButton;

    // Setup.-------------------------------------------------------------------

    public HttpConfigurationPanel(Listener listener) {
        boolean guard = guardFlag;
        // The listener is checked first; every button handler and the onStart call at the end of
        // the constructor go through it.
        Assert.notNull(listener);
        this.listener = listener;

        /// Resource bundle

        resources = new Resources(encodedStrings[44]);

        /// Components.

        // Panel.

        panel = new JPanel();

        // Components.

        connectionTimeoutLabel = new JLabel();
        // Every component is created here, before init, because init lays them out, wires their
        // listeners and sets their texts; onStart runs only after init, so a listener using the
        // setters finds every component ready.
        connectionTimeoutSpinner = new IntegerSpinner(1L, 180L);
        connectionTimeoutUnitsLabel = new JLabel();
        logoLabel = new JLabel();
        logoDataLabel = new JLabel();
        changeLogoButton = new JButton();
        redirectionUrlLabel = new JLabel();
        redirectionUrlField = new JTextField();
        languageLabel = new JLabel();
        languageBox = new JComboBox();
        addButton = new JButton();
        resetButton = new JButton();
        // The model must exist before the table is built on it; initTable later sizes columns 0
        // and 1, so the model needs at least two columns.
        tableModel = new LanguageTableModel();
        table = new JTable(tableModel);
        showShortcutsBox = new JCheckBox();
        showLoginBox = new JCheckBox();
        showAccountLinkBox = new JCheckBox();
        showTransportTypeBox = new JCheckBox();
        showSearchBox = new JCheckBox();
        autoLogoutBox = new JCheckBox();
        autoLogoutSpinner = new IntegerSpinner(1L, 60L, 1L);
        gracePeriodLabel = new JLabel();
        gracePeriodSpinner = new IntegerSpinner(10L, 60L, 10L);
        secondsLabel = new JLabel();
        documentViewerBox = new JCheckBox();
        flashUploadComponentBox = new JCheckBox();
        formsButton = new JButton();

        /// Initialize.

        init();

        /// Notify.

        this.listener.onStart(this);

        if (guard) {
            int count = AbstractEvent.counter;
            count++;
            AbstractEvent.counter = count;
        }
    }

    /**
     * Copies the combo items into a new array in the combo's order: the sorted order from
     * setLanguages, followed by any entries appended by addLanguage.
     */
    public TaggedProperties[] getLanguages() {
        boolean guard = guardFlag;
        TaggedProperties[] languages = new TaggedProperties[languageBox.getItemCount()];
        for (int i = 0; i < languages.length; i++) {
            languages[i] = (TaggedProperties) languageBox.getItemAt(i);
            if (guard) {
                break;
            }
        }

        return languages;
    }

    public void setLanguages(TaggedProperties[] languages) {
        // The caller's array is cloned so that the sort below does not reorder it.
        languages = (TaggedProperties[]) languages.clone();

        Arrays.sort(languages, new TaggedProperties.TagComparator());
        // DefaultComboBoxModel selects the first entry of a non-empty array, so the first language
        // by tag becomes the selection; an empty array leaves nothing selected.
        languageBox.setModel(new DefaultComboBoxModel(languages));
        // Loads the table from the new selection directly rather than waiting for an item event;
        // with an empty list the selection is null and the table keeps its old contents.
        languageBoxItemStateChanged(true);
        // Adding is allowed only once at least one language is loaded.
        addButton.setEnabled(languageBox.getItemCount() > 0);
    }

    public void addLanguage(TaggedProperties options) {
        // The new entry goes at the end without re-sorting; the selection change reaches the item
        // listener, which loads the entry into the table.
        languageBox.addItem(options);
        languageBox.setSelectedItem(options);
    }

    public void setLogo(byte[] data) {
        logoDataLabel.setIcon(new ImageIcon(data));
    }

    public void showLoadLogoError(Exception e) {
        // A null parent leaves the placement of the error window to ExceptionPresenter.
        ExceptionPresenter.show(null, resources.getString(encodedStrings[24]), e);
    }

    public AutoLogoutTimeout getAutoLogoutTimeout() {
        // Returns null when the box is unchecked; otherwise 15 and 30 in the spinners give new
        // AutoLogoutTimeout(900000, 30000).
        return autoLogoutBox.isSelected() ? new AutoLogoutTimeout(autoLogoutSpinner.getLongValue() * AUTOLOGOUT_TIME_FACTOR, gracePeriodSpinner.getLongValue() * GRACE_PERIOD_TIME_FACTOR) : null;
    }

    public void setAutologoutTimeout(AutoLogoutTimeout value) {
        // The explicit setEnabled calls below are still needed, because setSelected fires the item
        // listener only when the checked state actually changes.
        autoLogoutBox.setSelected(value != null);
        autoLogoutSpinner.setEnabled(value != null);
        // A null value resets both spinners to 1; a stored 600000 shows as 10 here.
        autoLogoutSpinner.setLongValue(value != null ? value.getValue() / AUTOLOGOUT_TIME_FACTOR : 1L);
        gracePeriodSpinner.setEnabled(value != null);
        // A stored cancel timeout of 20000 shows as 20 in the grace-period spinner.
        gracePeriodSpinner.setLongValue(value != null ? value.getCancelTimeout() / GRACE_PERIOD_TIME_FACTOR : 1L);
    }

    public boolean getShowButtonsShortcuts() {
        return showShortcutsBox.isSelected();
    }

    public void setShowButtonsShortcuts(boolean value) {
        showShortcutsBox.setSelected(value);
    }

    public boolean getShowLoginInfo() {
        return showLoginBox.isSelected();
    }

    public void setShowLoginInfo(boolean value) {
        showLoginBox.setSelected(value);
    }

    public boolean getShowAccountLink() {
        return showAccountLinkBox.isSelected();
    }

    public void setShowAccountLink(boolean value) {
        showAccountLinkBox.setSelected(value);
    }

    /**
     * Returns the spinner value times TIMEOUT_FACTOR, so 5 gives 300000.
     */
    public long getConnectionTimeout() {
        return connectionTimeoutSpinner.getLongValue() * TIMEOUT_FACTOR;
    }

    public void setConnectionTimeout(long value) {
        // Integer division truncates, so 90000 shows as 1 and reads back as 60000.
        connectionTimeoutSpinner.setLongValue(value / TIMEOUT_FACTOR);
    }

    public boolean getShowTransferType() {
        return showTransportTypeBox.isSelected();
    }

    public void setShowTransferType(boolean value) {
        showTransportTypeBox.setSelected(value);
    }

    public boolean getDocumentViewerEnabled() {
        return documentViewerBox.isSelected();
    }

    public void setDocumentViewerEnabled(boolean value) {
        documentViewerBox.setSelected(value);
    }

    public boolean getUseFlashUploadComponent() {
        return flashUploadComponentBox.isSelected();
    }

    public void setUseFlashUploadComponent(boolean value) {
        flashUploadComponentBox.setSelected(value);
    }

    public boolean getShowSearch() {
        return showSearchBox.isSelected();
    }

    public void setShowSearch(boolean value) {
        showSearchBox.setSelected(value);
    }

    public String getName() {
        // Comes from the static string table, not from the resource bundle.
        return encodedStrings[45];
    }

    public JComponent asJComponent() {
        // Hosts place the panel through this; init adds both groups to it.
        return panel;
    }

    public Listener getListener() {
        return listener;
    }

    public String getRedirectionUrl() {
        return redirectionUrlField.getText();
    }

    public void setRedirectionUrl(String url) {
        redirectionUrlField.setText(url);
    }

    private void init() {
        // Panel.

        panel.setLayout(new MigLayout(encodedStrings[34], encodedStrings[28]));

        /// Settings.

        JPanel settingsPanel = new JPanel(new MigLayout(encodedStrings[34], encodedStrings[41]));
        // The settings group holds the rows for connection timeout, document viewer, upload
        // component, auto-logout and redirection URL, each placed by MigLayout constraints from
        // the string table.
        settingsPanel.setBorder(BorderFactory.createTitledBorder(resources.getString(encodedStrings[35])));

        // Connection timeout.

        settingsPanel.add(connectionTimeoutLabel, encodedStrings[32]);
        settingsPanel.add(connectionTimeoutSpinner);
        settingsPanel.add(connectionTimeoutUnitsLabel);

        // Document viewer enabled.

        settingsPanel.add(documentViewerBox, encodedStrings[30]);

        // Upload component type.

        settingsPanel.add(flashUploadComponentBox, encodedStrings[36]);

        // Keeps both spinners enabled only while auto-logout is checked.
        autoLogoutBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                autoLogoutBoxItemStateChanged(autoLogoutBox.isSelected());
            }
        });
        settingsPanel.add(autoLogoutBox, encodedStrings[43]);
        settingsPanel.add(autoLogoutSpinner);
        settingsPanel.add(gracePeriodLabel);
        // Starts disabled to match the unchecked auto-logout box.
        gracePeriodSpinner.setEnabled(false);
        settingsPanel.add(gracePeriodSpinner);
        settingsPanel.add(secondsLabel);

        // Redirection URL.

        settingsPanel.add(redirectionUrlLabel, encodedStrings[29]);
        settingsPanel.add(redirectionUrlField, encodedStrings[42]);
        // Button handlers only forward to the listener; the view changes afterwards only when the
        // listener calls back into the setters.
        formsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                formsButtonActionPerformed();
            }
        });
        settingsPanel.add(formsButton);

        panel.add(settingsPanel);

        /// Brand.

        JPanel brandPanel = new JPanel(new MigLayout(encodedStrings[34], encodedStrings[27]));
        // The brand group holds the logo, the display checkboxes, the language picker and the
        // language table.
        brandPanel.setBorder(BorderFactory.createTitledBorder(resources.getString(encodedStrings[26])));

        // Logo.

        brandPanel.add(logoLabel, encodedStrings[25]);
        brandPanel.add(new JScrollPane(logoDataLabel), encodedStrings[38]);
        changeLogoButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                changeLogoButtonActionPerformed();
            }
        });
        brandPanel.add(changeLogoButton, encodedStrings[25]);

        // Show shortcuts.

        brandPanel.add(showShortcutsBox, encodedStrings[33]);

        // Show login info.

        brandPanel.add(showLoginBox, encodedStrings[40]);

        // Show search.

        brandPanel.add(showSearchBox, encodedStrings[40]);

        // Show transport type.

        brandPanel.add(showTransportTypeBox, encodedStrings[39]);

        // Show account link option.

        brandPanel.add(showAccountLinkBox, encodedStrings[40]);

        // Language.

        brandPanel.add(languageLabel);
        // Not editable, so entries come only from setLanguages and addLanguage.
        languageBox.setEditable(false);
        languageBox.setRenderer(new LanguageCellRenderer());
        languageBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Only SELECTED events load the table; the DESELECTED event for the previous item
                // arrives as false and is ignored.
                languageBoxItemStateChanged(e.getStateChange() == ItemEvent.SELECTED);
            }
        });
        brandPanel.add(languageBox, encodedStrings[32]);
        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addButtonActionPerformed();
            }
        });
        brandPanel.add(addButton);
        resetButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                resetButtonActionPerformed();
            }
        });
        brandPanel.add(resetButton, encodedStrings[37]);

        // Language table.

        initTable();
        // Placed in a scroll pane, which also shows the table header.
        brandPanel.add(new JScrollPane(table), encodedStrings[31]);
        panel.add(brandPanel);

        // Resource bundle.

        initI18n();
    }

    private void formsButtonActionPerformed() {
        listener.onShowForms();
    }

    private void addButtonActionPerformed() {
        // The listener gets this view so it can call addLanguage or setLanguages back.
        listener.onAddLanguage(this);
    }

    private void resetButtonActionPerformed() {
        listener.onResetLanguages(this);
    }

    private void autoLogoutBoxItemStateChanged(boolean selected) {
        // Both spinners follow the box, so their values cannot be edited while auto-logout is off.
        autoLogoutSpinner.setEnabled(selected);
        gracePeriodSpinner.setEnabled(selected);
    }

    private void languageBoxItemStateChanged(boolean selected) {
        // Deselection events arrive here as false and leave the table alone.
        if (selected) {
            TaggedProperties languageSelected = (TaggedProperties) languageBox.getSelectedItem();
            // The selection can be null, for example after setLanguages with an empty array.
            if (languageSelected != null) {
                tableModel.set(languageSelected);
            }
        }
    }

    private void changeLogoButtonActionPerformed() {
        listener.onChangeLogo(this);
    }

    private void initTable() {
        table.putClientProperty(encodedStrings[23], Boolean.TRUE);
        // Only one row can be selected at a time.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        // The column order is fixed, so the indexes 0 and 1 used below keep naming the same
        // columns.
        table.getTableHeader().setReorderingAllowed(false);
        table.getColumnModel().getColumn(0).setMinWidth(5);
        table.getColumnModel().getColumn(0).setPreferredWidth(5);
        table.getColumnModel().getColumn(1).setMinWidth(5);
        // Both columns may shrink to a width of 5, and the second is preferred three times as wide
        // as the first.
        table.getColumnModel().getColumn(1).setPreferredWidth(15);
    }

    private void initI18n() {
        /// Settings.

        connectionTimeoutLabel.setText(resources.getString(encodedStrings[16]));
        // Each text is looked up in the resource bundle by a key from the string table, so
        // changing the bundle relabels the whole form.
        connectionTimeoutUnitsLabel.setText(resources.getString(encodedStrings[4]));

        /// Brand.

        logoLabel.setText(resources.getString(encodedStrings[12]));
        changeLogoButton.setText(resources.getString(encodedStrings[6]));
        // Mnemonics are read from the same bundle as single characters, next to each button's
        // text.
        changeLogoButton.setMnemonic(resources.getChar(encodedStrings[2]));
        redirectionUrlLabel.setText(resources.getString(encodedStrings[11]));
        languageLabel.setText(resources.getString(encodedStrings[8]));
        addButton.setText(resources.getString(encodedStrings[5]));
        addButton.setMnemonic(resources.getChar(encodedStrings[0]));
        resetButton.setText(resources.getString(encodedStrings[13]));
        resetButton.setMnemonic(resources.getChar(encodedStrings[3]));
        showShortcutsBox.setText(resources.getString(encodedStrings[19]));
        showLoginBox.setText(resources.getString(encodedStrings[18]));
        showAccountLinkBox.setText(resources.getString(encodedStrings[9]));

    /// Transport type.

    showTransportTypeBox.setText(resources.getString(encodedStrings[21]));
    showSearchBox.setText(resources.getString(encodedStrings[7]));

    /// Auto logout.

    autoLogoutBox.setText(resources.getString(encodedStrings[17]));
    gracePeriodLabel.setText(resources.getString(encodedStrings[10]));
    secondsLabel.setText(resources.getString(encodedStrings[14]));

    /// Document viewer.

    documentViewerBox.setText(resources.getString(encodedStrings[20]));

    /// Flash upload component.

    flashUploadComponentBox.setText(resources.getString(encodedStrings[1]));
    formsButton.setText(resources.getString(encodedStrings[22]));
    formsButton.setMnemonic(resources.getChar(encodedStrings[15]));
}

// String decoding.---------------------------------------------------------

public static boolean guardFlag;

/**
 * Returns a fresh char array for decodeString to change in place; a one-character literal is first
 * XORed with 'O' here, and decodeString then XORs index 0 again with 'L'.
 */
private static char[] stringToChars(String arg) {
    char[] chars = arg.toCharArray();
    if (chars.length == 1) {
        chars[0] = (char) (chars[0] ^ 'O');
    }
    return chars;
}

// XORs the characters in place with a repeating five-character key.
private static String decodeString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
        char x = chars[i];
        // The key position is i % 5, so index 7 uses the third key character, 't'.
        switch (i % 5) {
            case 0:
                chars[i] = (char) (x ^ 'L');
                break;
            case 1:
                chars[i] = (char) (x ^ 'A');
                break;
            case 2:
                chars[i] = (char) (x ^ 't');
                break;
            case 3:
                chars[i] = (char) (x ^ ',');
                break;
            default:
                chars[i] = (char) (x ^ 'O');
                break;
        }
    }
    // intern returns the pooled instance, so equal results share one String object.
    return new String(chars).intern();
}

// Encoded resources.-------------------------------------------------------

private static final String[] encodedStrings = new String[]{
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars(""))
};
}
