/*
 * Lists ActionContexts in a single-selection JTable backed by PropertyTableModel, placed above a
 * row of list and lifecycle buttons. Edit and delete start disabled, and a
 * PropertySelectionListener given this panel and the table is registered; getEditAction and
 * getDeleteAction hand those two actions to package code. refreshProperties merges given
 * properties with the readable properties of a class, sorts them and configures both
 * property-editing actions with the same array. The title and name are resolved once in the
 * constructor, and toString returns the title.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

final class PropertyTablePanel extends ServicePanel2 {

    /**
     * Types queried in collectProperties, in this order: boolean, byte, short, int, long and
     * String.
     */
    private static final Class[] readableTypes;

    public static final String titleKey;
    public static final String nameKey;
    /**
     * A width of Integer.MAX_VALUE lets the table viewport take any width the layout offers, with
     * a preferred height of 180 pixels.
     */
    private static final Dimension tablePreferredSize;

    /**
     * Field initializers run after the superclass constructor has received the context, so
     * this.context is available here.
     */
    private final PropertyTableModel tableModel = new PropertyTableModel(this.context);
    private final MoveUpAction addAction;
    private final MoveDownAction removeAction;
    private final EditPropertiesAction2 copyAction;
    private final EditPropertiesAction editAction;
    private final ConfirmDeleteAction deleteAction;
    private final String title;
    private final String name;
    private static final String[] strings;

    public PropertyTablePanel(final EventContext context) {
        // The panel passed up uses a BorderLayout with a 12-pixel vertical gap.
        super(context, new JPanel(new BorderLayout(0, 12)));
        final JTable table = new JTable(tableModel);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setDefaultRenderer(Class.class, new DefaultResourcePanel());
        table.getTableHeader().setReorderingAllowed(false);
        table.setPreferredScrollableViewportSize(tablePreferredSize);
        addAction = new MoveUpAction(this.context, table, true);
        removeAction = new MoveDownAction(this.context, table, true);
        copyAction = new EditPropertiesAction2(this.context, table);
        editAction = new EditPropertiesAction(this.context, table);
        // No row is selected yet, so the edit and delete actions start disabled.
        editAction.setEnabled(false);
        deleteAction = new ConfirmDeleteAction(this.context, table);
        deleteAction.setEnabled(false);
        table.getSelectionModel().addListSelectionListener(new PropertySelectionListener(this, table));
        // strings[0] and strings[1] are the BorderLayout positions for the table and the button
        // row.
        contentPanel.add(new JScrollPane(table), strings[0]);
        contentPanel.add(createButtonPanel(), strings[1]);
        // Resolved once here; getName and toString return these stored values.
        title = new StringResource(this.context, titleKey).toString();
        name = new StringResource(this.context, nameKey).toString();
        headerPanel.setHeader(title, name);
    }

    private JPanel createButtonPanel() {
        final JButton[] lifecycleButtons = {new JButton(copyAction), new JButton(editAction),
                new JButton(deleteAction)};
        final JPanel lifecyclePanel = UITools.createButtonsPanel(lifecycleButtons, 2);
        final JButton[] listButtons = {new JButton(addAction), new JButton(removeAction)};
        final JPanel listPanel = UITools.createButtonsPanel(listButtons, 0);
        final JComponent[] buttonsHolders = {listPanel, lifecyclePanel};
        // The list buttons are placed before the lifecycle buttons in the horizontal row.
        return UITools.createHorizontalPanel(buttonsHolders, 17, false);
    }

    public ActionContext[] getActionContexts() {
        return tableModel.getContexts();
    }

    /**
     * Rejects null through Assert before handing the array to the table model.
     */
    public void setActionContexts(final ActionContext[] contexts) {
        Assert.notNull(contexts);
        tableModel.setContexts(contexts);
    }

    public String getName() {
        return name;
    }

    /**
     * Both actions receive the same merged and sorted array.
     */
    public void refreshProperties(final Class clazz, final Collection<ObjectProperty> existingProperties) {
        final ObjectProperty[] properties = collectProperties(clazz, existingProperties);
        copyAction.configure(clazz, properties);
        editAction.configure(clazz, properties);
    }

    /**
     * Starts from a copy of existingProperties and appends the readable properties of clazz for
     * each entry in readableTypes. Duplicates are not removed, and a null collection makes the
     * LinkedList constructor throw. When GuiFlags.singlePass is true, the loop stops after the
     * first type, boolean.
     */
    public ObjectProperty[] collectProperties(final Class clazz,
                                              final Collection<ObjectProperty> existingProperties) {
        final boolean singlePass = GuiFlags.singlePass;
        final List<ObjectProperty> properties = new LinkedList<ObjectProperty>(existingProperties);
        for (Class element : readableTypes) {
            properties.addAll(Arrays.asList(ObjectProperty.getReadableProperties(clazz, element)));
            if (singlePass) {
                break;
            }
        }

        // Uses the natural ordering of ObjectProperty, so properties from the given collection and
        // from the class end up interleaved.
        Collections.sort(properties);
        return properties.toArray(new ObjectProperty[properties.size()]);
    }

    public boolean isCorrect() {
        // There is no input to validate, so the panel is always accepted.
        return true;
    }

    @Override
    public String toString() {
        return title;
    }

    /**
     * Package-level static access to a given panel's edit action; getDeleteAction below does the
     * same for delete.
     */
    static EditPropertiesAction getEditAction(final PropertyTablePanel panel) {
        return panel.editAction;
    }

    static ConfirmDeleteAction getDeleteAction(final PropertyTablePanel panel) {
        return panel.deleteAction;
    }

    // Restores a string stored in XOR-encoded form.
    private static char[] toKeyedChars(final String obf) {
        // Only a single-character input is changed, by XOR with 0xe; input of any other length
        // comes back as its chars unchanged.
        final char[] result = obf.toCharArray();
        if (result.length == 1) {
            result[0] ^= 0xe;
        }

        return result;
    }

    /**
     * XORs each char with one of five keys picked by its position modulo 5, so position 3 uses the
     * key 79 and position 9 uses 14; the result is interned.
     */
    private static String decodeString(final char[] keyedChars) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0, keyedCharsLength = keyedChars.length; i < keyedCharsLength; i++) {
            final char keyedChar = keyedChars[i];
            final char decodedChar;
            switch (i % 5) {
                case 0:
                    decodedChar = ((char) (keyedChar ^ 46));
                    break;
                case 1:
                    decodedChar = ((char) (keyedChar ^ 81));
                    break;
                case 2:
                    decodedChar = ((char) (keyedChar ^ 43));
                    break;
                case 3:
                    decodedChar = ((char) (keyedChar ^ 79));
                    break;
                default:
                    decodedChar = ((char) (keyedChar ^ 14));
                    break;
            }
            sb.append(decodedChar);
        }

        return sb.toString().intern();
    }

    static {
        // Class initialization sets all of these before any constructor runs, including
        // readableTypes and tablePreferredSize, which the constructor and collectProperties read.
        final String[] values = new String[2];
        titleKey = decodeString(toKeyedChars(""));
        nameKey = decodeString(toKeyedChars(""));
        values[0] = decodeString(toKeyedChars(""));
        values[1] = decodeString(toKeyedChars(""));
        strings = values;
        readableTypes = new Class[]{
                Boolean.TYPE,
                Byte.TYPE,
                Short.TYPE,
                Integer.TYPE,
                Long.TYPE,
                String.class
        };
        tablePreferredSize = new Dimension(Integer.MAX_VALUE, 180);
    }
}
