package com.elrorio.util.gui.containers;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A panel of lines, each a label and its field or a single component, kept at the top.
 */
public class GridBagPanel extends JPanel {

    private static final int GAP = 5;
    private static final int LABEL_GAP = 12;

    private final Component filler = Box.createGlue();
    private int lines;
    private boolean useFill = true;

    public GridBagPanel() {
        super(new GridBagLayout());
    }

    /** Sets whether the fields of the lines added next take the panel's whole width. */
    public void setUseFill(boolean useFill) {
        this.useFill = useFill;
    }

    public void addLine(JComponent label, JComponent field) {
        GridBagConstraints constraints = constraints(0);
        constraints.anchor = GridBagConstraints.WEST;
        add(label, constraints);
        constraints = constraints(1);
        constraints.insets.left = LABEL_GAP;
        add(field, constraints);
        lineAdded();
    }

    public void addLine(JComponent component) {
        GridBagConstraints constraints = constraints(0);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        add(component, constraints);
        lineAdded();
    }

    private GridBagConstraints constraints(int column) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = column;
        constraints.gridy = lines;
        constraints.anchor = GridBagConstraints.WEST;
        if (column > 0 || useFill) {
            constraints.weightx = column > 0 ? 1.0 : 0.0;
        }
        constraints.fill = useFill ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
        constraints.insets = new Insets(lines == 0 ? 0 : GAP, 0, 0, 0);
        return constraints;
    }

    private void lineAdded() {
        lines++;
        remove(filler);
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridy = lines;
        constraints.weighty = 1.0;
        add(filler, constraints);
    }
}
