package com.elrorio.util.gui.containers;

import com.elrorio.util.gui.tools.UITools;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A form of rows: a label, its field and an optional button on each row.
 * {@link #finish()} ends the form, keeping the rows at its top.
 */
public class StandardPanel extends JPanel {

    private static final int GAP = 5;
    private static final int LABEL_GAP = 12;

    private int rows;
    private boolean grows;

    public StandardPanel() {
        super(new GridBagLayout());
    }

    public void addTextField(JLabel label, JComponent field) {
        addRow(label, field, null);
    }

    public void addTextField(JLabel label, JComponent field, JComponent button) {
        addRow(label, field, button);
    }

    public void addComboBox(JLabel label, JComponent comboBox) {
        addRow(label, comboBox, null);
    }

    public void addComponent(JLabel label, JComponent component) {
        addRow(label, component, null);
    }

    public void addCheckBox(JComponent checkBox) {
        add(checkBox, constraints(0, GridBagConstraints.REMAINDER, GridBagConstraints.NONE));
        rows++;
    }

    public void addCheckBox(JComponent checkBox, JComponent field, JComponent button) {
        addRow(checkBox, field, button);
    }

    public void addSpinner(JLabel label, JComponent spinner) {
        addRow(label, UITools.createPanel(new JComponent[]{spinner}), null);
    }

    /** Adds a spinner with its unit's label after it. */
    public void addSpinner(JLabel label, JComponent spinner, JComponent unitLabel, JComponent button) {
        addRow(label, UITools.createPanel(new JComponent[]{spinner, unitLabel}), button);
    }

    /** Adds a text area that takes the height left. */
    public void addTextArea(JLabel label, JComponent textArea) {
        GridBagConstraints constraints = constraints(0, 1, GridBagConstraints.NONE);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        add(label, constraints);
        constraints = constraints(1, GridBagConstraints.REMAINDER, GridBagConstraints.BOTH);
        constraints.insets.left = LABEL_GAP;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        add(new JScrollPane(textArea), constraints);
        label.setLabelFor(textArea);
        grows = true;
        rows++;
    }

    /** Surrounds the form with the recommended empty space. */
    public void useEmptyBorder() {
        setBorder(UITools.createRecommendedBorder());
    }

    /** Ends the form: where no row takes the height left, an empty row below the others does. */
    public void finish() {
        if (!grows) {
            GridBagConstraints constraints = constraints(0, GridBagConstraints.REMAINDER, GridBagConstraints.NONE);
            constraints.weighty = 1.0;
            add(Box.createGlue(), constraints);
            grows = true;
        }
    }

    private void addRow(JComponent label, JComponent field, JComponent button) {
        add(label, constraints(0, 1, GridBagConstraints.NONE));
        GridBagConstraints constraints = constraints(1, button == null ? GridBagConstraints.REMAINDER : 1,
                GridBagConstraints.HORIZONTAL);
        constraints.insets.left = LABEL_GAP;
        constraints.weightx = 1.0;
        add(field, constraints);
        if (button != null) {
            constraints = constraints(2, GridBagConstraints.REMAINDER, GridBagConstraints.NONE);
            constraints.insets.left = GAP;
            add(button, constraints);
        }
        if (label instanceof JLabel) {
            ((JLabel) label).setLabelFor(field);
        }
        rows++;
    }

    private GridBagConstraints constraints(int column, int width, int fill) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = column;
        constraints.gridy = rows;
        constraints.gridwidth = width;
        constraints.fill = fill;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(rows == 0 ? 0 : GAP, 0, 0, 0);
        return constraints;
    }
}
