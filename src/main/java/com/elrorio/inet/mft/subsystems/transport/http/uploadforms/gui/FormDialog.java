/*
 * Builds and runs a modal Swing dialog for editing one upload form. The form has a name, a
 * description, an enabled flag, a batch-or-file choice, an optional group and an ordered table of
 * form elements. The dialog makes no decisions itself. Button presses and window closing go to the
 * Listener passed to show, which reads values back through the getters and makes changes through
 * add, replace, delete and the error and confirmation methods. The constructor creates every
 * component and then calls init, which lays them out, wires their listeners and fills in the
 * localized texts.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.FormElement;
import com.elrorio.util.CancellationException;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.ConfirmationDialog;
import com.elrorio.util.gui.windows.MessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

public class FormDialog implements FormView {

    /**
     * Fixed window size applied in init; the window is then centred on screen by
     * setLocationRelativeTo(null).
     */
    private static final Dimension SIZE = new Dimension(500, 600);

    /**
     * Shared static switch read by the constructor and by setGroups. When true, each construction
     * increments AbstractEvent.counter and setGroups stops after adding the first group.
     */
    public static boolean flag;

    // Encoded string constants, decoded when the class is loaded.
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};

    /**
     * Bundle opened with the key in STRINGS[40]; every title, label, message and mnemonic shown by
     * the dialog is looked up in it.
     */
    private final Resources resources;

    private final JDialog dialog;
    private final JLabel panelDescriptionLabel;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JCheckBox enabledBox;
    private final JLabel descriptionLabel;
    private final JTextField descriptionField;
    private final JLabel promptLabel;
    private final JRadioButton batchButton;
    private final JRadioButton fileButton;
    private final JCheckBox groupCheckBox;
    private final JComboBox groupsBox;
    /**
     * Backs the table and holds all elements. Row indices from the table are used directly as
     * model positions; no sorter is installed here, so the two stay equal.
     */
    private final ElementsTableModel tableModel;
    private final JTable table;
    private final JButton upButton;
    private final JButton downButton;
    private final JButton addButton;
    private final JButton editButton;
    private final JButton deleteButton;
    private final JButton submitButton;
    private final JButton cancelButton;

    /**
     * Assigned only by show and null before that, so the button and window handlers must not fire
     * before show is called.
     */
    private Listener listener;

    public FormDialog() {
        // The static switch is read once into a local, so the constructor acts on the value it had
        // at entry.
        boolean flag = FormDialog.flag;
        resources = new Resources(STRINGS[40]);

        dialog = new JDialog();
        panelDescriptionLabel = new JLabel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        enabledBox = new JCheckBox();
        descriptionLabel = new JLabel();
        descriptionField = new JTextField();
        promptLabel = new JLabel();
        batchButton = new JRadioButton();
        fileButton = new JRadioButton();
        groupCheckBox = new JCheckBox();
        groupsBox = new JComboBox();
        tableModel = new ElementsTableModel();
        table = new JTable(tableModel);
        upButton = new JButton();
        downButton = new JButton();
        addButton = new JButton();
        editButton = new JButton();
        deleteButton = new JButton();
        submitButton = new JButton();
        cancelButton = new JButton();

        // Must run after every final component field is assigned, because init lays out and wires
        // all of them.
        init();
        if (flag) {
            AbstractEvent.counter++;
        }
    }

    /**
     * The listener is stored before setVisible because, for a modal dialog, setVisible(true)
     * blocks until hide disposes the window, and every event in that time needs the listener.
     */
    public void show(Listener listener) {
        this.listener = listener;
        dialog.setVisible(true);
    }

    public void hide() {
        dialog.dispose();
    }

    /**
     * Picks one of two localized titles, depending on whether a new form or an existing one is
     * being edited.
     */
    public void setNew(boolean isNew) {
        dialog.setTitle(
            isNew ?
                resources.getString(STRINGS[33]) :
                resources.getString(STRINGS[32]));
    }

    /**
     * Returns the raw field text, which may be empty or contain only spaces; checking it is left
     * to the listener.
     */
    public String getName() {
        return nameField.getText();
    }

    public void setName(String name) {
        nameField.setText(name);
    }

    /**
     * Only the field's editability changes; getName still returns whatever text the field holds.
     */
    public void setNameEditable(boolean editable) {
        nameField.setEditable(editable);
    }

    public boolean getEnabled() {
        return enabledBox.isSelected();
    }

    public void setEnabled(boolean enabled) {
        enabledBox.setSelected(enabled);
    }

    public String getDescriptiron() {
        return descriptionField.getText();
    }

    public void setDescription(String description) {
        descriptionField.setText(description);
    }

    public boolean getBatch() {
        return batchButton.isSelected();
    }

    /**
     * Sets both radio buttons explicitly. They also share the ButtonGroup made in
     * createNorthPanel, so exactly one stays selected.
     */
    public void setBatch(boolean batch) {
        batchButton.setSelected(batch);
        fileButton.setSelected(!batch);
    }

    /**
     * Returns null while the group checkbox is clear. When it is ticked, toString is called on the
     * selected item, which relies on setGroups having selected index 0 for a non-empty list.
     */
    public String getGroup() {
        return groupCheckBox.isSelected() ? groupsBox.getSelectedItem().toString() : null;
    }

    public void setGroup(String group) {
        // The box is ticked only when a group is given and the list has entries, so call setGroups
        // first. Example: setGroup("x") on an empty list leaves the box clear, and getGroup then
        // returns null.
        groupCheckBox.setSelected(group != null && groupsBox.getItemCount() > 0);
        if (group != null)
            groupsBox.setSelectedItem(group);
    }

    /**
     * Refills the combo box from scratch. It selects the first entry when there is one and
     * disables the group checkbox when the array is empty, so a group cannot be chosen from an
     * empty list.
     */
    public void setGroups(String[] groups) {
        boolean flag = FormDialog.flag;
        groupsBox.removeAllItems();
        for (String group : groups) {
            groupsBox.addItem(group);
            if (flag) {
                break;
            }
        }
        if (groups.length > 0)
            groupsBox.setSelectedIndex(0);
        groupCheckBox.setEnabled(groups.length > 0);
    }

    public void add(FormElement element) {
        tableModel.add(element);
    }

    public void replace(FormElement element) {
        // Writes the element over the currently selected row, so the selection must still be on
        // the row whose position onEdit received.
        tableModel.set(element, table.getSelectedRow());
    }

    /**
     * The position comes from the listener, which got it in onDelete; the model does the actual
     * removal.
     */
    public void delete(int positon) {
        tableModel.remove(positon);
    }

    public FormElement[] getElements() {
        return tableModel.get();
    }

    public void setElements(FormElement[] elements) {
        tableModel.set(elements);
    }

    /**
     * Returns normally when the user agrees; any CancellationException from the confirmation
     * dialog passes straight to the caller. The element's name is given as a format argument to
     * the question text.
     */
    public void confirmDeletion(FormElement element) throws CancellationException {
        ConfirmationDialog.confirmYesNoQuestion(
            dialog,
            resources.getString(STRINGS[4]),
            resources.getString(STRINGS[5], element.getName()));
    }

    public void showBadNameError() {
        MessageDialog.showError(
            dialog,
            resources.getString(STRINGS[7]),
            resources.getString(STRINGS[6]));
    }

    /**
     * The rejected name is passed as a format argument to the localized message.
     */
    public void showNameExistsError(String name) {
        MessageDialog.showError(
            dialog,
            resources.getString(STRINGS[42]),
            resources.getString(STRINGS[41], name));
    }

    /**
     * The content pane is set first because setupStrokes registers keys on that pane; calling it
     * earlier would bind them to the default pane.
     */
    private void init() {
        dialog.setContentPane(createContentPane());
        // Closing the window does nothing by itself; windowClosing sends it to listener.onCancel,
        // so the listener decides whether to call hide.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                FormDialog.this.windowClosing();
            }

        });

        dialog.setModal(true);
        dialog.setSize(SIZE);
        dialog.setLocationRelativeTo(null);

        setupStrokes();
        initComponentsI18n();
    }

    private JComponent createContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        // The three constraint strings from STRINGS place the description, data and button panels
        // in the BorderLayout regions.
        panel.add(createDescriptionPanel(), STRINGS[34]);
        panel.add(createDataPanel(), STRINGS[31]);
        panel.add(createButtonBar(), STRINGS[30]);

        return panel;
    }

    private JPanel createDescriptionPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(panelDescriptionLabel);
        panel.setBorder(new ButtomEtchedBorder());

        return panel;
    }

    private JPanel createDataPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 12));
        panel.add(createNorthPanel(), STRINGS[34]);
        panel.add(createTablePanel(), STRINGS[31]);
        panel.setBorder(UITools.createDataBorder());

        return panel;
    }

    private JPanel createNorthPanel() {
        // MigLayout takes layout, column and row constraints in that order; later add calls attach
        // per-component constraints from STRINGS.
        JPanel panel = new JPanel(new MigLayout(STRINGS[2], STRINGS[38], STRINGS[36]));
        panel.add(nameLabel);
        panel.add(nameField, STRINGS[37]);

        panel.add(descriptionLabel);
        panel.add(descriptionField, STRINGS[37]);

        panel.add(promptLabel);

        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(batchButton);
        buttonGroup.add(fileButton);
        // Batch is the default until setBatch is called.
        batchButton.setSelected(true);

        panel.add(batchButton, STRINGS[39]);
        panel.add(fileButton, STRINGS[35]);

        // Ticking or clearing the group checkbox enables or disables the combo box through
        // groupBoxItemStateChanged.
        groupCheckBox.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                FormDialog.this.groupBoxItemStateChanged(e.getStateChange() == ItemEvent.SELECTED);
            }

        });
        panel.add(groupCheckBox);

        groupsBox.setEditable(false);
        // Starts disabled to match the initially clear checkbox; setGroup enables it indirectly by
        // ticking the box.
        groupsBox.setEnabled(false);
        panel.add(groupsBox, STRINGS[35]);

        panel.add(enabledBox, STRINGS[35]);

        return panel;
    }

    private void groupBoxItemStateChanged(boolean selected) {
        groupsBox.setEnabled(selected);
    }

    private JComponent createTablePanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 12));
        initTable();
        panel.add(new JScrollPane(table), STRINGS[31]);
        panel.add(createTableButtonBar(), STRINGS[30]);

        return panel;
    }

    /**
     * Window closing is treated exactly like pressing the cancel button.
     */
    private void windowClosing() {
        cancelButtonActionPerformed();
    }

    private JPanel createButtonBar() {
        JPanel panel = new JPanel(new MigLayout(STRINGS[2], STRINGS[1], ""));
        submitButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                FormDialog.this.submitButtonActionPerformed();
            }

        });
        panel.add(submitButton, STRINGS[45]);

        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                FormDialog.this.cancelButtonActionPerformed();
            }

        });
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    /**
     * Passes the whole view, so the listener can read every field through the getters before
     * deciding to hide.
     */
    private void submitButtonActionPerformed() {
        listener.onSubmit(this);
    }

    private void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    private void initTable() {
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        // Column 3 is kept narrow; the model must have at least four columns, or getColumn(3)
        // throws.
        table.getColumnModel().getColumn(3).setMinWidth(15);
        table.getColumnModel().getColumn(3).setPreferredWidth(15);
        // Single selection makes getSelectedRow the only selected row, which every row action
        // below relies on.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                FormDialog.this.rowSelected();
            }

        });
    }

    /**
     * Keeps the row buttons in step with the selection. Example with 3 rows: row 0 enables down
     * but not up, and row 2 enables up but not down, since 2 < 2 is false. With no selection, -1
     * disables all four. The add button is never affected.
     */
    private void rowSelected() {
        int row = table.getSelectedRow();
        int rowCount = table.getRowCount();
        upButton.setEnabled(row > 0);
        downButton.setEnabled(row > -1 && row < rowCount - 1);
        editButton.setEnabled(row > -1);
        deleteButton.setEnabled(row > -1);
    }

    private JPanel createTableButtonBar() {
        JPanel panel = new JPanel(new MigLayout(STRINGS[2], STRINGS[1], ""));
        // Up, down, edit and delete start disabled because no row is selected yet; rowSelected
        // enables them later.
        upButton.setEnabled(false);
        upButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                FormDialog.this.upButtonActionPerformed();
            }

        });
        panel.add(upButton, STRINGS[3]);

        downButton.setEnabled(false);
        downButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                FormDialog.this.downButtonActionPerformed();
            }

        });
        panel.add(downButton);

        addButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                FormDialog.this.addButtonActionPerformed();
            }

        });
        panel.add(addButton, STRINGS[0]);

        editButton.setEnabled(false);
        editButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                FormDialog.this.editButtonActionPerformed();
            }

        });
        panel.add(editButton);

        deleteButton.setEnabled(false);
        deleteButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                FormDialog.this.deleteButtonActionPerformed();
            }

        });
        panel.add(deleteButton);

        return panel;
    }

    private void upButtonActionPerformed() {
        int position = table.getSelectedRow();
        // The model returns the row's new index. Reselecting that index lets the selection follow
        // the moved element and triggers rowSelected, which refreshes the buttons.
        int newPosition = tableModel.moveUp(position);
        table.getSelectionModel().setSelectionInterval(newPosition, newPosition);
    }

    private void downButtonActionPerformed() {
        int position = table.getSelectedRow();
        // Same as the up move. The down button is enabled only when the selected row is not the
        // last one, so a moved row stays within the table.
        int newPosition = tableModel.moveDown(position);
        table.getSelectionModel().setSelectionInterval(newPosition, newPosition);
    }

    private void addButtonActionPerformed() {
        listener.onAdd(this);
    }

    private void editButtonActionPerformed() {
        final int position = table.getSelectedRow();
        // Guards the no-selection case, where getSelectedRow returns -1. The listener gets both
        // the element and its position, so it can later call replace.
        if (position > -1)
            listener.onEdit(this, tableModel.get(position), position);
    }

    private void deleteButtonActionPerformed() {
        final int position = table.getSelectedRow();
        // Nothing is removed here; the listener may ask for confirmation through confirmDeletion
        // and then call delete with this position.
        if (position > -1)
            listener.onDelete(this, tableModel.get(position), position);
    }

    private void setupStrokes() {
        // Binds Enter and Escape on the content pane, under the names in STRINGS[43] and
        // STRINGS[44], to the submit and cancel buttons' actions.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, STRINGS[43], submitButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, STRINGS[44], cancelButton.getAction());
    }

    private void initComponentsI18n() {
        panelDescriptionLabel.setText(resources.getString(STRINGS[15]));
        nameLabel.setText(resources.getString(STRINGS[24]));
        enabledBox.setText(resources.getString(STRINGS[21]));
        descriptionLabel.setText(resources.getString(STRINGS[19]));
        promptLabel.setText(resources.getString(STRINGS[25]));
        batchButton.setText(resources.getString(STRINGS[17]));
        fileButton.setText(resources.getString(STRINGS[26]));
        groupCheckBox.setText(resources.getString(STRINGS[12]));

        upButton.setText(resources.getString(STRINGS[22]));
        // Mnemonics are single characters read with getChar from the same bundle as the button
        // texts.
        upButton.setMnemonic(resources.getChar(STRINGS[18]));

        downButton.setText(resources.getString(STRINGS[8]));
        downButton.setMnemonic(resources.getChar(STRINGS[14]));

        // Widths are equalized only after the texts are set, because the preferred widths depend
        // on them.
        UITools.makeSameWidth(upButton, downButton);

        addButton.setText(resources.getString(STRINGS[20]));
        addButton.setMnemonic(resources.getChar(STRINGS[10]));

        editButton.setText(resources.getString(STRINGS[27]));
        editButton.setMnemonic(resources.getChar(STRINGS[29]));

        deleteButton.setText(resources.getString(STRINGS[13]));
        deleteButton.setMnemonic(resources.getChar(STRINGS[16]));

        UITools.makeSameWidth(addButton, editButton, deleteButton);

        submitButton.setText(resources.getString(STRINGS[11]));
        submitButton.setMnemonic(resources.getChar(STRINGS[23]));

        cancelButton.setText(resources.getString(STRINGS[9]));
        cancelButton.setMnemonic(resources.getChar(STRINGS[28]));

        UITools.makeSameWidth(submitButton, cancelButton);
    }

    // First decoding step: single-character strings get an extra XOR.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only one-character strings get this extra XOR. Because decode then applies its first
        // key, such a string ends up XORed with 0x49 and then with 123.
        if (chars.length == 1) {
            chars[0] ^= 0x49;
        }
        return chars;
    }

    // Second decoding step: XOR each character with a repeating five-value key.
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            int key;
            // The key depends only on the position. Example: index 7 gives 7 % 5 = 2, so key 29;
            // indices 0 and 5 both use 123.
            switch (i % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 73;
                    break;
            }
            // XOR is its own inverse, so applying the same key twice would restore the input
            // character.
            chars[i] = (char) (c ^ key);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
