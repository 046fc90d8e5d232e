/*
 * Builds a modal Swing dialog for editing an account template and serves as the passive view in a
 * presenter pattern. Button clicks, window closing, owner-checkbox changes and key-list events go
 * to the TemplateView.Listener given to setVisible, and that listener drives the dialog back
 * through the setters and getters. Field values stay in the Swing components. The class itself
 * keeps the listener, a template object, the cancelled flag and the text component that had focus
 * before the add-variable button. setVisible must come first, since the handlers that notify the
 * listener use the field it sets, and it blocks until setUnvisible hides and disposes the dialog.
 * Labels, tab titles, layout constraints and keystroke names come from a static string table that
 * is filled once at class load.
 */
package com.elrorio.inet.mft.subsystems.gui.template;

import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.subsystems.gui.variable.JTextComponentElement;
import com.elrorio.inet.mft.subsystems.gui.variable.TextElement;
import com.elrorio.inet.mft.subsystems.gui.vfs.VirtualFilesPanel;
import com.elrorio.inet.mft.subsystems.gui.vfs.VirtualFilesViewPresenter;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.elements.SelectableList;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.MessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

public class TemplateDialog
        implements TemplateView {

    /**
     * Table of 35 strings filled by the static initializer through toChars and decode. Its entries
     * serve as resource keys, layout constraints, BorderLayout positions and keystroke names, so
     * changing an index means updating every place that reads it.
     */
    private static final String[] decodedStrings;

    /**
     * Dialog size in pixels, applied in initComponents before the dialog is centred on the screen.
     */
    private static final Dimension SIZE = new Dimension(600, 500);
    private static final String DATE_FORMAT_PATTERN = decode(toChars(""));
    private static final int BYTES_PER_MB = 1024 * 1024;

    /**
     * Bundle named by table entry 17; every label, tab title, mnemonic and error text is looked up
     * here.
     */
    private final Resources resources;

    private final JLabel panelDescriptionLabel;

    private final JLabel nameLabel;
    private final JTextField nameField;

    private final JLabel usernameLabel;
    private final JTextField usernameField;

    private final JCheckBox ownerBox;
    private final JComboBox ownerComboBox;

    private final JLabel keysLabel;
    private final SelectableList<String> keyList;

    private final JLabel emailLabel;
    private final JTextField emailField;

    private final JLabel phoneLabel;
    private final JTextField phoneCodeField;
    private final JTextField phoneNumberField;

    /**
     * Shown as the third tab; it is built with an empty path array and the path variable set.
     */
    private final VirtualFilesPanel filesPanel;

    private final JTabbedPane tabbedPane;

    private final JButton addVariableButton;
    private final JButton submitButton;
    private final JButton cancelButton;

    private final JDialog dialog;

    /**
     * Assigned only by setVisible; a handler that calls it before then would throw
     * NullPointerException.
     */
    private TemplateView.Listener listener;
    /**
     * Returned unchanged by getTemplate; only setTemplate assigns it.
     */
    private AccountTemplate template;
    /**
     * The listener writes this through setCancelled before hiding the dialog, and the caller reads
     * it after setVisible returns.
     */
    private boolean cancelled;

    /**
     * Wraps the text component that held focus just before addVariableButton gained it, so
     * addVariable can insert there; null when that component was not a JTextComponent.
     */
    private TextElement variableField;

    /**
     * Every component is created before initComponents runs, because initComponents adds them to
     * panels and registers listeners on them.
     */
    public TemplateDialog() {
        int flag = TemplateDialog.eventCounter;
        resources = new Resources(decodedStrings[17]);
        panelDescriptionLabel = new JLabel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        usernameLabel = new JLabel();
        usernameField = new JTextField();
        ownerBox = new JCheckBox();
        ownerComboBox = new JComboBox();
        keysLabel = new JLabel();
        emailLabel = new JLabel();
        keyList = new SelectableList<String>(new String[0], false);
        emailField = new JTextField();
        phoneLabel = new JLabel();
        phoneCodeField = new JTextField(5);
        phoneNumberField = new JTextField(15);
        filesPanel = new VirtualFilesPanel(new VirtualFilesViewPresenter(new String[0], Variables.PATH_VARIABLES));
        tabbedPane = new JTabbedPane();
        addVariableButton = new JButton();
        submitButton = new JButton();
        cancelButton = new JButton();
        dialog = new JDialog();

        initComponents();
        if (flag != 0) {
            int count = AbstractEvent.counter;
            count++;
            AbstractEvent.counter = count;
        }
    }

    @Override
    public void setVisible(Listener listener) {
        // Rejects a null listener up front, so the event handlers reached after this point have
        // one to call.
        Assert.notNull(listener);
        this.listener = listener;
        // The dialog is modal, so this call blocks the caller until setUnvisible hides it; the
        // caller then reads isCancelled and the field getters.
        dialog.setVisible(true);
    }

    @Override
    public void setUnvisible() {
        dialog.setVisible(false);
        // After dispose the same JDialog can be shown again by a later setVisible, with its
        // components and their contents still in place.
        dialog.dispose();
    }

    @Override
    public AccountTemplate getTemplate() {
        return template;
    }

    @Override
    public void setTemplate(AccountTemplate accountTemplate) {
        this.template = accountTemplate;
    }

    @Override
    public String getName() {
        return nameField.getText();
    }

    @Override
    public void setName(String templateName) {
        nameField.setText(templateName);
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public void showBadNameError() {
        // Shows a modal error built from two resource strings, then returns focus to nameField so
        // the user can correct the name.
        MessageDialog.showError(
                dialog,
                resources.getString(decodedStrings[12]),
                resources.getString(decodedStrings[11])
        );
        nameField.requestFocus();
    }

    @Override
    public String getUsername() {
        return usernameField.getText();
    }

    @Override
    public void setUsername(String username) {
        usernameField.setText(username);
    }

    @Override
    public boolean isOwnerSelected() {
        return ownerBox.isSelected();
    }

    @Override
    public void setOwnerSelected(boolean b) {
        ownerBox.setSelected(b);
    }

    @Override
    public String getOwner() {
        // Throws NullPointerException when the combo box has no selected item.
        return ownerComboBox.getSelectedItem().toString();
    }

    @Override
    public void setOwner(String owner) {
        // On a non-editable JComboBox, an owner that is not among its items leaves the current
        // selection unchanged.
        ownerComboBox.setSelectedItem(owner);
    }

    @Override
    public void setOwnerEnabled(boolean b) {
        // Enables the combo box itself; setOwnerAvailable below controls the checkbox instead.
        ownerComboBox.setEnabled(b);
    }

    @Override
    public void setOwnerAvailable(boolean b) {
        ownerBox.setEnabled(b);
    }

    @Override
    public String getEmailAddress() {
        return emailField.getText();
    }

    @Override
    public void setEmailAddress(String context) {
        emailField.setText(context);
    }

    @Override
    public String getPhoneCode() {
        return phoneCodeField.getText();
    }

    @Override
    public void setPhoneCode(String phoneCode) {
        phoneCodeField.setText(phoneCode);
    }

    @Override
    public String getPhoneNumber() {
        return phoneNumberField.getText();
    }

    @Override
    public void setPhoneNumber(String phoneNumber) {
        phoneNumberField.setText(phoneNumber);
    }

    @Override
    public String getGroupName() {
        return null;
    }

    @Override
    public void setGroupName(String groupName) {
    }

    @Override
    public String[] getBindedKeys() {
        String[] selected = keyList.getSelected();
        // Passes the current selection and a new array of the same length to ArrayTools.copy, and
        // returns its result.
        return ArrayTools.copy(selected, new String[selected.length]);
    }

    @Override
    public void setBindedKeys(String[] keyNames) {
        // The presenter passes an empty array here to clear the selection.
        keyList.setSelected(keyNames);
    }

    @Override
    public void selectKeyListElement(int index) {
        // Receives back the index this dialog reported from keyList events; it may be -1 when the
        // list is empty or nothing is selected, and is passed to onSelect unchanged.
        keyList.onSelect(index);
    }

    @Override
    public long getExpirationDate() {
        return 0;
    }

    @Override
    public void setExpirationDate(long milliseconds) {
    }

    @Override
    public Quota getUploadsQuota() {
        return null;
    }

    @Override
    public void setUploadsQuota(Quota quota) {
    }

    @Override
    public Quota getDownloadsQuota() {
        return null;
    }

    @Override
    public void setDownloadsQuota(Quota quota) {
    }

    @Override
    public Quota getTransfersQuota() {
        return null;
    }

    @Override
    public void setTransfersQuota(Quota quota) {
    }

    @Override
    public boolean isSecured() {
        return false;
    }

    @Override
    public void setSecured(boolean b) {
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void setEnabled(boolean b) {
    }

    @Override
    public boolean getPasswordChangingAllowed() {
        return false;
    }

    @Override
    public void setPasswordChangingAllowed(boolean b) {
    }

    @Override
    public boolean isEmailFileTransferAllowed() {
        return false;
    }

    @Override
    public void setEmailFileTransferAllowed(boolean b) {
    }

    @Override
    public boolean isUsePhoneAuthentication() {
        return false;
    }

    @Override
    public void setUsePhoneAuthentication(boolean b) {
    }

    @Override
    public VirtualFileDescriptor[] getPaths() {
        return new VirtualFileDescriptor[0];
    }

    @Override
    public void setPaths(VirtualFileDescriptor[] paths) {
    }

    @Override
    public Integer getMaxOwnedCount() {
        return null;
    }

    @Override
    public void setMaxOwnedCount(Integer maxOwned) {
    }

    @Override
    public boolean isManageNonOwned() {
        return false;
    }

    @Override
    public void setManageNonOwned(boolean manageNonOwned) {
    }

    @Override
    public boolean isAllowGroupAssignment() {
        return false;
    }

    @Override
    public void setAllowGroupAssignment(boolean b) {
    }

    @Override
    public boolean isAllowResourceMapping() {
        return false;
    }

    @Override
    public void setAllowResourceMapping(boolean b) {
    }

    @Override
    public String getRestrictDir() {
        return null;
    }

    @Override
    public void setRestrictDir(String restrictDir) {
    }

    @Override
    public boolean isShareQuotas() {
        return false;
    }

    @Override
    public void setShareQuotas(boolean shareQuotas) {
    }

    @Override
    public boolean isAllowSetPhoneAuth() {
        return false;
    }

    @Override
    public void setAllowSetPhoneAuth(boolean b) {
    }


    @Override
    public void addVariable(String variableName) {
        // No insert happens when the component focused before the add-variable button was not a
        // text component, or when the button has never gained focus.
        if (variableField != null) {
            variableField.insertText(variableName);
        }
    }

    private void windowClosing() {
        // Closing the window counts as Cancel and uses the same listener call.
        cancelButtonActionPerformed();
    }

    // Event handling
    private void addVariableButtonActionPerformed() {
        listener.onAddVariable(this);
    }

    private void addVariableButtonFocusGained(FocusEvent e) {
        // The opposite component is the one that just lost focus, normally the field the user was
        // typing in; it can be null, and the instanceof check then leaves variableField null.
        Component component = e.getOppositeComponent();
        variableField = (component instanceof JTextComponent) ? new JTextComponentElement((JTextComponent) component) : null;
    }

    private void submitButtonActionPerformed() {
        // The listener decides what submitting means; the dialog neither validates the fields nor
        // closes itself here.
        listener.onSubmit(this);
    }

    private void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    //--------------------------------------------------------------------------
    // initilizers
    private void initComponents() {
        dialog.setContentPane(createContentPane());
        // The default close is turned off so the window listener below can turn a close into a
        // cancel through the listener, instead of the window just hiding.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                TemplateDialog.this.windowClosing();
            }
        });
        // Modality is what makes setVisible block until the listener hides the dialog.
        dialog.setModal(true);
        dialog.setSize(SIZE);
        dialog.setLocationRelativeTo(null);
        // These two run after the content pane is built, because they use tabbedPane and its three
        // tabs, which exist only once createDataPanel has run.
        setupStrokes();
        initComponentsI18n();
    }

    private JPanel createContentPane() {
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        // The three regions are placed with BorderLayout positions taken from the string table.
        contentPane.add(createDescriptionPanel(), decodedStrings[10]);
        contentPane.add(createDataPanel(), decodedStrings[9]);
        contentPane.add(createButtonBar(), decodedStrings[8]);
        return contentPane;
    }

    private JPanel createDescriptionPanel() {
        // Left-aligned flow with 12-pixel gaps, on a white background with an etched bottom
        // border.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(panelDescriptionLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JComponent createDataPanel() {

        JPanel panel = new JPanel(new BorderLayout(0, 0));
        // Tabs are added with empty titles. The order here fixes indices 0, 1 and 2, which
        // initComponentsI18n uses to name them, so reordering tabs means changing both places.
        tabbedPane.addTab("", createTemplatePanel());
        tabbedPane.addTab("", createInfoPanel());
        tabbedPane.addTab("", filesPanel);
        panel.add(tabbedPane, decodedStrings[9]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JComponent createTemplatePanel() {
        // MigLayout takes layout, column and row constraints in that order, all from the string
        // table.
        JPanel panel = new JPanel(new MigLayout(decodedStrings[4], decodedStrings[1], decodedStrings[2]));
        panel.add(nameLabel);
        panel.add(nameField, decodedStrings[6]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JComponent createInfoPanel() {
        JPanel panel = new JPanel(new MigLayout(decodedStrings[4], decodedStrings[1], decodedStrings[2]));

        panel.add(usernameLabel);
        panel.add(usernameField, decodedStrings[6]);

        // Reports each check or uncheck as true or false to the listener, which enables or
        // disables ownerComboBox. Unchecking in code through setOwnerSelected also fires this when
        // the box was checked.
        ownerBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                ownerBoxItemStateChanged(e.getStateChange() == ItemEvent.SELECTED);
            }
        });
        panel.add(ownerBox);
        panel.add(ownerComboBox, decodedStrings[5]);

        panel.add(keysLabel);
        keyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        keyList.setLayoutOrientation(JList.VERTICAL);

        // isPopupTrigger is checked on both press and release because platforms differ on which of
        // the two reports it. locationToIndex gives the nearest cell, or -1 for an empty list.
        keyList.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    keyListElementChanged(keyList.locationToIndex(e.getPoint()));
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    keyListElementChanged(keyList.locationToIndex(e.getPoint()));
                }
            }
        });
        // After any key release the current selected index (-1 when none) is reported, so keyboard
        // navigation also reaches the listener.
        keyList.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                keyListElementChanged(keyList.getSelectedIndex());
            }
        });

        panel.add(new JScrollPane(keyList), decodedStrings[3]);
        panel.add(new JLabel(), decodedStrings[5]);

        panel.add(emailLabel);
        panel.add(emailField, decodedStrings[6]);

        panel.add(phoneLabel);
        // Code and number share one row with separate constraints; the fields were created 5 and
        // 15 columns wide.
        panel.add(phoneCodeField, decodedStrings[0]);
        panel.add(phoneNumberField, decodedStrings[7]);
        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    private void keyListElementChanged(int index) {
        // The presenter answers by calling selectKeyListElement with the same index, so selection
        // changes make a round trip through the listener.
        listener.onKeyListElementChanged(this, index);
    }

    private void ownerBoxItemStateChanged(boolean enabled) {
        listener.onOwnerSelected(this, enabled);
    }

    private JPanel createButtonBar() {
        // The row constraint is empty, so MigLayout uses its default row settings.
        JPanel panel = new JPanel(new MigLayout(decodedStrings[4], decodedStrings[13], ""));
        addVariableButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addVariableButtonActionPerformed();
            }
        });
        // Only focusGained does anything. It records which text component the user left, and a
        // mouse click gives the button focus before its action fires.
        addVariableButton.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                addVariableButtonFocusGained(e);
            }

            @Override
            public void focusLost(FocusEvent e) {
            }
        });
        panel.add(addVariableButton);
        submitButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                submitButtonActionPerformed();
            }
        });
        panel.add(submitButton, decodedStrings[14]);
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancelButtonActionPerformed();
            }
        });
        panel.add(cancelButton);
        panel.setBorder(UITools.createButtonsBorder());
        return panel;
    }

    private void setupStrokes() {
        // Binds Enter and Escape on tabbedPane, under names from the string table, to whatever
        // Action objects the submit and cancel buttons return from getAction.
        UITools.setupStroke(tabbedPane,
                KeyEvent.VK_ENTER,
                decodedStrings[16],
                submitButton.getAction());

        UITools.setupStroke(tabbedPane,
                KeyEvent.VK_ESCAPE,
                decodedStrings[15],
                cancelButton.getAction());
    }

    private void initComponentsI18n() {
        panelDescriptionLabel.setText(resources.getString(decodedStrings[34]));
        // Tab indices must match the add order in createDataPanel.
        tabbedPane.setTitleAt(0, resources.getString(decodedStrings[23]));
        tabbedPane.setTitleAt(1, resources.getString(decodedStrings[33]));
        tabbedPane.setTitleAt(2, resources.getString(decodedStrings[31]));
        nameLabel.setText(resources.getString(decodedStrings[22]));
        usernameLabel.setText(resources.getString(decodedStrings[27]));
        ownerBox.setText(resources.getString(decodedStrings[21]));
        keysLabel.setText(resources.getString(decodedStrings[29]));
        emailLabel.setText(resources.getString(decodedStrings[19]));
        phoneLabel.setText(resources.getString(decodedStrings[32]));
        dialog.setTitle(resources.getString(decodedStrings[26]));
        addVariableButton.setText(resources.getString(decodedStrings[20]));
        // Mnemonics come from single-character resource entries read with getChar.
        addVariableButton.setMnemonic(resources.getChar(decodedStrings[25]));
        submitButton.setText(resources.getString(decodedStrings[28]));
        submitButton.setMnemonic(resources.getChar(decodedStrings[18]));
        cancelButton.setText(resources.getString(decodedStrings[30]));
        cancelButton.setMnemonic(resources.getChar(decodedStrings[24]));
        // Called once both buttons have their final texts.
        UITools.makeSameWidth(submitButton, cancelButton);
    }

    public static int eventCounter = 0;

    static {
        // Runs once at class load, after the static field initializers written above it. Each
        // entry passes through toChars and then decode.
        decodedStrings = new String[35];
        decodedStrings[0] = decode(toChars(""));
        decodedStrings[1] = decode(toChars(""));
        decodedStrings[2] = decode(toChars(""));
        decodedStrings[3] = decode(toChars(""));
        decodedStrings[4] = decode(toChars(""));
        decodedStrings[5] = decode(toChars(""));
        decodedStrings[6] = decode(toChars(""));
        decodedStrings[7] = decode(toChars(""));
        decodedStrings[8] = decode(toChars(""));
        decodedStrings[9] = decode(toChars(""));
        decodedStrings[10] = decode(toChars(""));
        decodedStrings[11] = decode(toChars(""));
        decodedStrings[12] = decode(toChars(""));
        decodedStrings[13] = decode(toChars(""));
        decodedStrings[14] = decode(toChars(""));
        decodedStrings[15] = decode(toChars(""));
        decodedStrings[16] = decode(toChars(""));
        decodedStrings[17] = decode(toChars(""));
        decodedStrings[18] = decode(toChars(""));
        decodedStrings[19] = decode(toChars(""));
        decodedStrings[20] = decode(toChars(""));
        decodedStrings[21] = decode(toChars(""));
        decodedStrings[22] = decode(toChars(""));
        decodedStrings[23] = decode(toChars(""));
        decodedStrings[24] = decode(toChars(""));
        decodedStrings[25] = decode(toChars(""));
        decodedStrings[26] = decode(toChars(""));
        decodedStrings[27] = decode(toChars(""));
        decodedStrings[28] = decode(toChars(""));
        decodedStrings[29] = decode(toChars(""));
        decodedStrings[30] = decode(toChars(""));
        decodedStrings[31] = decode(toChars(""));
        decodedStrings[32] = decode(toChars(""));
        decodedStrings[33] = decode(toChars(""));
        decodedStrings[34] = decode(toChars(""));
    }

    /**
     * toCharArray returns a fresh array, so decode can overwrite it without touching the source
     * string. A one-character input is first XORed with 53; inputs of any other length pass
     * through unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 53);
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five constants chosen by index % 5. For example,
     * positions 0 and 5 both use 91, position 1 uses 120 and position 4 uses 53.
     */
    private static String decode(char[] chars) {
        int index = 0;
        int length = chars.length;
        char[] chars1 = chars;

        while (length > index) {
            char c = chars1[index];
            char[] decodedChars = chars1;
            int decodedIndex = index;
            char key;
            switch (index % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 53;
            }

            decodedChars[decodedIndex] = (char) (c ^ key);
            ++index;
            length = decodedChars.length;
        }

        // intern makes equal results share one pooled String instance.
        return (new String(chars1)).intern();
    }

}
