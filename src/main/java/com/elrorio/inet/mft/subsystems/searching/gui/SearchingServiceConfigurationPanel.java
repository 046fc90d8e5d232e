/*
 * Swing view for SearchingServiceConfiguration, built as one tab. It holds a checkbox and spinner
 * for the indexing period in hours, four checkboxes for index updates on events, and a button that
 * starts file indexing. The widgets only hold state: the Listener fills them through the setters
 * in onInit, builds the configuration back in getConfiguration, and reacts to the button in
 * onStartIndexing. The nested Panel is the component the view exposes, and it also acts as a tree
 * item whose label and icon come from the outer instance's resources and the shared icon.
 */
package com.elrorio.inet.mft.subsystems.searching.gui;

import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.windows.exception.ExceptionPresenter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import net.miginfocom.swing.MigLayout;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.TreeItem;

public class SearchingServiceConfigurationPanel implements SearchingServiceConfigurationView {

    /**
     * One hour in milliseconds, 60 × 60 × 1000; the spinner counts hours while the configuration
     * stores milliseconds.
     */
    private static final long INDEXING_PERIOD_FACTOR = 3600000L;
    private final SearchingServiceConfigurationView.Listener listener;
    private final Resources resources;
    private final SearchingServiceConfigurationPanel.Panel panel;
    private final JTabbedPane tabbedPane;
    private final JCheckBox indexingPeriodBox;
    private final IntegerSpinner indexingPeriodSpinner;
    private final JLabel indexingPeriodUnitsLabel;
    private final JCheckBox updateFileIndexUponUploadBox;
    private final JCheckBox updateFileIndexUponRenameBox;
    private final JCheckBox updateAccountIndexUponUpdatingBox;
    private final JCheckBox updateGroupIndexUponUpdatingBox;
    private final JButton startFileIndexingButton;
    public static int guardCounter;
    /**
     * Loaded once at class initialisation and shared by every Panel through accessIcon.
     */
    private static final Icon ICON = new ImageIcon(
            SearchingServiceConfigurationPanel.class.getResource(decodeString(decodeChars(""))), "");

    /**
     * All widgets exist before init lays them out. onInit runs last, so the listener's calls to
     * the setters find fully built, labelled widgets.
     */
    public SearchingServiceConfigurationPanel(SearchingServiceConfigurationView.Listener listener, SearchingServiceConfiguration configuration) {
        int guard = guardCounter;
        Assert.notNull(listener);
        this.listener = listener;
        this.resources = new Resources(strings[9]);
        // The Panel gets this before the remaining fields are assigned, so its constructor only
        // stores the reference. Its getters read resources later, once construction is done.
        this.panel = new SearchingServiceConfigurationPanel.Panel(this);
        this.tabbedPane = new JTabbedPane();
        this.indexingPeriodBox = new JCheckBox();
        // The spinner takes whole hours from 1 to 1000; 1000 h is 3.6 billion ms, beyond int
        // range, which is why the period is handled as long.
        this.indexingPeriodSpinner = new IntegerSpinner(1L, 1000L);
        this.indexingPeriodUnitsLabel = new JLabel();
        this.updateFileIndexUponUploadBox = new JCheckBox();
        this.updateFileIndexUponRenameBox = new JCheckBox();
        this.updateAccountIndexUponUpdatingBox = new JCheckBox();
        this.updateGroupIndexUponUpdatingBox = new JCheckBox();
        this.startFileIndexingButton = new JButton();
        this.init();
        this.listener.onInit(this, configuration);
        if (guard != 0) {
            int eventGuard = AbstractEvent.guardCounter;
            ++eventGuard;
            AbstractEvent.guardCounter = eventGuard;
        }

    }

    public Long getIndexingPeriod() {
        // Unchecked box gives null whatever the spinner shows; checked with 6 gives 6 × 3600000 =
        // 21600000 ms. The long cast keeps the product in long arithmetic.
        return this.indexingPeriodBox.isSelected() ? (long) 3600000 * this.indexingPeriodSpinner.getLongValue() : null;
    }

    /**
     * Inverse of getIndexingPeriod. null clears the box, resets the spinner to 1 and disables it.
     * A value is divided down to whole hours with truncation, so 5400000 ms (1.5 h) shows as 1.
     */
    public void setIndexingPeriod(Long indexingPeriod) {
        int guard = guardCounter;
        this.indexingPeriodBox.setSelected(indexingPeriod != null);
        this.indexingPeriodSpinner.setLongValue(indexingPeriod != null ? indexingPeriod / 3600000L : 1L);
        // Enabled state is set here directly as well, so it is right whatever events Enabler
        // listens for when the box is changed by code.
        this.indexingPeriodSpinner.setEnabled(indexingPeriod != null);
        if (AbstractEvent.guardCounter != 0) {
            ++guard;
            guardCounter = guard;
        }

    }

    public boolean isUpdateFileIndexUponUpload() {
        return this.updateFileIndexUponUploadBox.isSelected();
    }

    public void setUpdateFileIndexUponUpload(boolean updateFileIndexUponUpload) {
        this.updateFileIndexUponUploadBox.setSelected(updateFileIndexUponUpload);
    }

    public boolean isUpdateFileIndexUponRename() {
        return this.updateFileIndexUponRenameBox.isSelected();
    }

    public void setUpdateFileIndexUponRename(boolean updateFileIndexUponRename) {
        this.updateFileIndexUponRenameBox.setSelected(updateFileIndexUponRename);
    }

    public boolean isUpdateAccountIndexUponUpdating() {
        return this.updateAccountIndexUponUpdatingBox.isSelected();
    }

    public void setUpdateAccountIndexUponUpdating(boolean updateAccountIndexUponUpdating) {
        this.updateAccountIndexUponUpdatingBox.setSelected(updateAccountIndexUponUpdating);
    }

    public boolean isUpdateGroupIndexUponUpdating() {
        return this.updateGroupIndexUponUpdatingBox.isSelected();
    }

    public void setUpdateGroupIndexUponUpdating(boolean updateGroupIndexUponUpdating) {
        this.updateGroupIndexUponUpdatingBox.setSelected(updateGroupIndexUponUpdating);
    }

    /**
     * Shows the error with a localised title, parented to this view's panel.
     */
    public void showErrorStartingIndexing(Exception ex) {
        ExceptionPresenter.show(this.panel, this.resources.getString(strings[10]), ex);
    }

    public JComponent asJComponent() {
        return this.panel;
    }

    /**
     * The listener builds the configuration from this view's getters; the panel never creates one
     * itself.
     */
    public SearchingServiceConfiguration getConfiguration() {
        return this.listener.getConfiguration(this);
    }

    public String getName() {
        return this.resources.getString(strings[2]);
    }

    public String getDescription() {
        return this.resources.getString(strings[0]);
    }

    /**
     * Public so the anonymous ActionListener can reach it; it only forwards to the listener.
     */
    public void startFileIndexingButtonActionPerformed() {
        this.listener.onStartIndexing(this);
    }

    /**
     * The tab must be added before initI18n, because setTitleAt(0, ...) needs tab index 0 to
     * exist; otherwise JTabbedPane throws IndexOutOfBoundsException.
     */
    private void init() {
        this.panel.setLayout(new BorderLayout(0, 0));
        this.tabbedPane.addTab("", this.createTab0());
        this.panel.add(this.tabbedPane, strings[16]);
        this.initI18n();
    }

    /**
     * MigLayout places widgets in add order, so the period checkbox, spinner and units label share
     * the first row ahead of the four checkboxes and the button.
     */
    private Component createTab0() {
        JPanel tab = new JPanel(new MigLayout("", strings[13], strings[15]));
        // Links the period checkbox to the spinner so that user toggling of the box carries over
        // to the spinner.
        Enabler.bind(this.indexingPeriodBox, this.indexingPeriodSpinner);
        tab.add(this.indexingPeriodBox);
        tab.add(this.indexingPeriodSpinner);
        tab.add(this.indexingPeriodUnitsLabel, strings[12]);
        tab.add(this.updateFileIndexUponUploadBox, strings[14]);
        tab.add(this.updateFileIndexUponRenameBox, strings[14]);
        tab.add(this.updateAccountIndexUponUpdatingBox, strings[14]);
        tab.add(this.updateGroupIndexUponUpdatingBox, strings[14]);
        this.startFileIndexingButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                startFileIndexingButtonActionPerformed();
            }
        });
        tab.add(this.startFileIndexingButton, strings[11]);
        return tab;
    }

    /**
     * All visible texts are read from the resource bundle here, once; changing the locale later
     * does not relabel the widgets.
     */
    private void initI18n() {
        this.tabbedPane.setTitleAt(0, this.resources.getString(strings[2]));
        this.indexingPeriodBox.setText(this.resources.getString(strings[8]));
        this.indexingPeriodUnitsLabel.setText(this.resources.getString(strings[1]));
        this.updateFileIndexUponUploadBox.setText(this.resources.getString(strings[5]));
        this.updateFileIndexUponRenameBox.setText(this.resources.getString(strings[6]));
        this.updateAccountIndexUponUpdatingBox.setText(this.resources.getString(strings[4]));
        this.updateGroupIndexUponUpdatingBox.setText(this.resources.getString(strings[3]));
        this.startFileIndexingButton.setText(this.resources.getString(strings[7]));
    }

    // Accessors used by SearchingServiceConfigurationPanel.Panel
    static Resources accessResources(SearchingServiceConfigurationPanel panel) {
        return panel.resources;
    }

    static Icon accessIcon() {
        return ICON;
    }

    /**
     * Initialised once per class load; the methods above read these slots by fixed index, so the
     * order must be kept.
     */
    private static final String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    /**
     * Alters only one-char input, by XOR with the fifth cycle key; input of any other length is
     * returned unchanged.
     */
    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 87;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index modulo five, then interns the result.
     */
    private static String decodeString(char[] decodedChars) {
        for (int i = 0; i < decodedChars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 87;
                    break;
            }
            decodedChars[i] = (char) (decodedChars[i] ^ key);
        }
        return new String(decodedChars).intern();
    }

    /**
     * The actual Swing component returned by asJComponent. As a tree item it takes its id and text
     * from the outer view's resources and its icon from the shared ICON.
     */
    static class Panel extends JPanel implements Identifiable, TreeItem {

        final SearchingServiceConfigurationPanel outer;

        Panel(SearchingServiceConfigurationPanel outerInstance) {
            super();
            this.outer = outerInstance;
        }

        /**
         * Uses the same resource key as getText, so the item's id always equals its displayed
         * label.
         */
        public String getId() {
            return SearchingServiceConfigurationPanel.accessResources(this.outer).getString(strings);
        }

        public String getText() {
            return SearchingServiceConfigurationPanel.accessResources(this.outer).getString(strings);
        }

        public Icon getIcon() {
            return SearchingServiceConfigurationPanel.accessIcon();
        }

        private static final String strings = decodeString(decodeChars(""));

        /**
         * One-char input is XORed with the fifth key; input of any other length passes through
         * untouched.
         */
        private static char[] decodeChars(String str) {
            char[] chars = str.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 107;
            }
            return chars;
        }

        /**
         * XORs each char with a key that repeats every five positions, then interns the result.
         */
        private static String decodeString(char[] decodedChars) {
            for (int i = 0; i < decodedChars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 51;
                        break;
                    case 1:
                        key = 56;
                        break;
                    case 2:
                        key = 24;
                        break;
                    case 3:
                        key = 124;
                        break;
                    default:
                        key = 107;
                        break;
                }
                decodedChars[i] = (char) (decodedChars[i] ^ key);
            }
            return new String(decodedChars).intern();
        }
    }
}
