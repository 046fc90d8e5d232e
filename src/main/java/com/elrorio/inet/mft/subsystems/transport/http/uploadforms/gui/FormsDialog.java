/*
 * Shows a modal Swing dialog that lists upload forms in a two-column table, with buttons to
 * reorder, add, edit and delete rows and to submit or cancel. The constructor builds every
 * component and lays it out once. show() stores the Listener and opens the dialog, and because the
 * dialog is modal that call blocks until hide() disposes it. Button clicks and window closing only
 * report to the Listener, which calls back into the FormsView methods here to change rows, ask for
 * confirmation or close. Rows live in a FormsTableModel shared by the table and those methods, and
 * selection changes switch the row buttons on and off.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.util.CancellationException;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.ConfirmationDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

public class FormsDialog implements FormsView {
    /**
     * Initial dialog size, 500 pixels wide and 600 high; init() then centres the dialog on screen.
     */
    private static final Dimension SIZE = new Dimension(500, 600);
    /**
     * Source of the localized texts and mnemonics, looked up by keys from the string table below.
     */
    private final Resources resources;
    private final JDialog dialog;
    private final JLabel panelDescriptionLabel;
    private final FormsTableModel tableModel;
    private final JTable table;
    private final JButton upButton;
    private final JButton downButton;
    private final JButton addButton;
    private final JButton editButton;
    private final JButton deleteButton;
    private final JButton submitButton;
    private final JButton cancelButton;

    /**
     * Set by show() and read by every button handler, so the handlers depend on show() having run
     * first; the modal dialog is not visible before then.
     */
    private Listener listener;

    /**
     * Every component is created before init(), because init() wires and lays them out. The model
     * must exist before the table, since initTable() sizes the model's second column.
     */
    public FormsDialog() {
        resources = new Resources(strings[8]);
        dialog = new JDialog();
        panelDescriptionLabel = new JLabel();
        upButton = new JButton();
        downButton = new JButton();
        addButton = new JButton();
        editButton = new JButton();
        deleteButton = new JButton();
        submitButton = new JButton();
        cancelButton = new JButton();
        tableModel = new FormsTableModel();
        table = new JTable(tableModel);
        init();
    }

    /**
     * The listener is stored before setVisible(true) because, with a modal dialog, that call does
     * not return until hide() disposes it, and all events arrive during it.
     */
    public void show(Listener listener) {
        this.listener = listener;
        dialog.setVisible(true);
    }

    public void hide() {
        dialog.dispose();
    }

    /**
     * Returns the row's new index, or the same index when it is already first; the caller
     * reselects that index.
     */
    public int moveUp(int index) {
        return tableModel.moveUp(index);
    }

    public int moveDown(int index) {
        return tableModel.moveDown(index);
    }

    /**
     * Selects exactly one row, which fires rowSelected() and updates the button states.
     */
    public void select(int row) {
        table.getSelectionModel().setSelectionInterval(row, row);
    }

    public void add(Form f) {
        tableModel.add(f);
    }

    /**
     * Writes f over whichever row is selected at the time of the call.
     */
    public void replace(Form f) {
        tableModel.set(f, table.getSelectedRow());
    }

    public void delete(int row) {
        tableModel.remove(row);
    }

    /**
     * Asks a yes/no question over this dialog with the form's name filled into the message; any
     * CancellationException from the confirmation propagates to the caller.
     */
    public void confirmDeletion(Form f) throws CancellationException {
        ConfirmationDialog.confirmYesNoQuestion(dialog, resources.getString(strings[12]),
            resources.getString(strings[11], f.getName()));
    }

    /**
     * Returns the rows in table order as a new array.
     */
    public Form[] getForms() {
        return tableModel.get();
    }

    public void setForms(Form[] forms) {
        tableModel.set(forms);
    }

    /**
     * Order matters here. The content pane must be set before setupStrokes(), which reads it.
     * Closing the window is routed through windowClosing() rather than closing directly, so the
     * Listener decides whether the dialog goes away.
     */
    private void init() {
        dialog.setContentPane(createContentPane());
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                FormsDialog.this.windowClosing();
            }
        });
        dialog.setModal(true);
        dialog.setSize(SIZE);
        dialog.setLocationRelativeTo(null);
        setupStrokes();
        initComponentsI18n();
    }

    /**
     * Places the description, table and button panels in one BorderLayout, using constraints taken
     * from the string table.
     */
    private JComponent createContentPane() {
        final JPanel p = new JPanel(new BorderLayout(0, 0));
        p.add(createDescriptionPanel(), strings[7]);
        p.add(createDataPanel(), strings[5]);
        p.add(createButtonBar(), strings[4]);
        return p;
    }

    private JPanel createDescriptionPanel() {
        final JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        p.setBackground(Color.WHITE);
        p.add(panelDescriptionLabel);
        p.setBorder(new ButtomEtchedBorder());
        return p;
    }

    /**
     * initTable() runs here, before the table is wrapped in its scroll pane.
     */
    private JComponent createDataPanel() {
        final JPanel p = new JPanel(new BorderLayout(0, 12));
        initTable();
        p.add(new JScrollPane(table), strings[5]);
        p.add(createTableButtonBar(), strings[4]);
        p.setBorder(UITools.createDataBorder());
        return p;
    }

    /**
     * Treats closing the window exactly like pressing Cancel.
     */
    private void windowClosing() {
        cancelButtonActionPerformed();
    }


    /**
     * Submit and Cancel share one MigLayout row whose constraints come from the string table.
     */
    private JPanel createButtonBar() {
        final JPanel p = new JPanel(new MigLayout(strings[3], strings[0], ""));
        submitButton.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                submitButtonActionPerformed();
            }
        });
        p.add(submitButton, strings[6]);
        cancelButton.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cancelButtonActionPerformed();
            }
        });
        p.add(cancelButton);
        p.setBorder(UITools.createRecommendedBorder());
        return p;
    }

    /**
     * Only notifies the Listener; the dialog stays open until the Listener calls hide().
     */
    private void submitButtonActionPerformed() {
        listener.onSubmit(this);
    }

    private void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    /**
     * Single selection keeps getSelectedRow() meaningful for the move, edit and delete handlers.
     * Column 1, the enabled-state column, is kept narrow.
     */
    private void initTable() {
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        table.getColumnModel().getColumn(1).setMinWidth(15);
        table.getColumnModel().getColumn(1).setPreferredWidth(15);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                rowSelected();
            }
        });
    }

    /**
     * Enables buttons from the current selection. With 3 rows and row 2 selected, Up, Edit and
     * Delete are on and Down is off. With row 0 selected, Up is off. With no selection (-1), all
     * four are off. Add is never changed here.
     */
    private void rowSelected() {
        final int selected = table.getSelectedRow();
        final int count = table.getRowCount();
        upButton.setEnabled(selected > 0);
        downButton.setEnabled(selected > -1 && selected < count - 1);
        editButton.setEnabled(selected > -1);
        deleteButton.setEnabled(selected > -1);
    }

    /**
     * Every row button except Add starts disabled because nothing is selected yet; rowSelected()
     * enables them later.
     */
    private JPanel createTableButtonBar() {
        final JPanel p = new JPanel(new MigLayout(strings[3], strings[0], ""));
        upButton.setEnabled(false);
        upButton.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                upButtonActionPerformed();
            }
        });
        p.add(upButton, strings[2]);
        downButton.setEnabled(false);
        downButton.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                downButtonActionPerformed();
            }
        });
        p.add(downButton);
        addButton.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                addButtonActionPerformed();
            }
        });
        p.add(addButton, strings[1]);
        editButton.setEnabled(false);
        editButton.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                editButtonActionPerformed();
            }
        });
        p.add(editButton);
        deleteButton.setEnabled(false);
        deleteButton.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                deleteButtonActionPerformed();
            }
        });
        p.add(deleteButton);
        return p;
    }

    /**
     * A move fires a full data change, after which JTable clears its selection, so the moved row
     * is selected again at its new index. For example, with row 3 selected the form moves to index
     * 2 and row 2 is reselected.
     */
    private void upButtonActionPerformed() {
        final int index = table.getSelectedRow();
        final int newIndex = moveUp(index);
        select(newIndex);
    }

    /**
     * Mirrors Up in the other direction; a last row is not moved and is simply reselected.
     */
    private void downButtonActionPerformed() {
        final int index = table.getSelectedRow();
        final int newIndex = moveDown(index);
        select(newIndex);
    }

    private void addButtonActionPerformed() {
        listener.onAdd(this);
    }

    /**
     * Does nothing without a selection. Otherwise it passes the selected form and its index to the
     * Listener.
     */
    private void editButtonActionPerformed() {
        final int index = table.getSelectedRow();
        if (index > -1) {
            listener.onEdit(this, tableModel.get(index), index);
        }
    }

    private void deleteButtonActionPerformed() {
        final int index = table.getSelectedRow();
        if (index > -1) {
            listener.onDelete(this, tableModel.get(index), index);
        }
    }

    /**
     * Runs after setContentPane() because both keystrokes are registered on the content pane read
     * here.
     */
    private void setupStrokes() {
        UITools.setupStroke((JComponent) dialog.getContentPane(), 10, strings[10], submitButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), 27, strings[9], cancelButton.getAction());
    }

    /**
     * Sets the title, the description and each button's text and mnemonic from the resources. The
     * texts are set before each makeSameWidth call on the groups Up/Down, Add/Edit/Delete and
     * Submit/Cancel.
     */
    private void initComponentsI18n() {
        dialog.setTitle(resources.getString(strings[15]));
        panelDescriptionLabel.setText(resources.getString(strings[27]));
        upButton.setText(resources.getString(strings[20]));
        upButton.setMnemonic(resources.getChar(strings[26]));
        downButton.setText(resources.getString(strings[21]));
        downButton.setMnemonic(resources.getChar(strings[24]));
        UITools.makeSameWidth(upButton, downButton);
        addButton.setText(resources.getString(strings[13]));
        addButton.setMnemonic(resources.getChar(strings[16]));
        editButton.setText(resources.getString(strings[25]));
        editButton.setMnemonic(resources.getChar(strings[28]));
        deleteButton.setText(resources.getString(strings[23]));
        deleteButton.setMnemonic(resources.getChar(strings[18]));
        UITools.makeSameWidth(addButton, editButton, deleteButton);
        submitButton.setText(resources.getString(strings[19]));
        submitButton.setMnemonic(resources.getChar(strings[14]));
        cancelButton.setText(resources.getString(strings[17]));
        cancelButton.setMnemonic(resources.getChar(strings[22]));
        UITools.makeSameWidth(submitButton, cancelButton);
    }

    /**
     * Text constants used above as the Resources name, resource keys and layout constraints; each
     * is built from its literal by toCharArray and then decodeString.
     */
    private static final String[] strings = {
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray(""))
    };

    // XORs each character with a repeating five-value key.
    private static String decodeString(char[] chars) {
        final int n = chars.length;
        for (int i = 0; i < n; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 58;
                    break;
                case 1:
                    chars[i] ^= 58;
                    break;
                case 2:
                    chars[i] ^= 50;
                    break;
                case 3:
                    chars[i] ^= 85;
                    break;
                default:
                    chars[i] ^= 33;
            }
        }
        // The array is changed in place before becoming a String; intern() returns the canonical
        // instance, so equal constants share one object.
        return new String(chars).intern();
    }

    /**
     * A one-character input is XORed once more with 33, the value decodeString applies at key
     * position 4, before decoding; longer inputs pass through unchanged.
     */
    static private char[] toCharArray(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 33;
        }
        return chars;
    }
}
