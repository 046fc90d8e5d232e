package com.elrorio.util.gui.tools;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Helpers that lay out panels, borders and dialogs the same way everywhere.
 */
public final class UITools {

    private static final int GAP = 5;
    private static final int SPACE = 12;

    private UITools() {
    }

    /** @return the empty border recommended around a window's content */
    public static Border createRecommendedBorder() {
        return BorderFactory.createEmptyBorder(SPACE, SPACE, SPACE, SPACE);
    }

    /** @return the empty border around the data part of a dialog */
    public static Border createDataBorder() {
        return BorderFactory.createEmptyBorder(SPACE, SPACE, 0, SPACE);
    }

    /** @return the empty border around the buttons of a dialog */
    public static Border createButtonsBorder() {
        return BorderFactory.createEmptyBorder(SPACE + GAP, SPACE, SPACE, SPACE);
    }

    /** Gives the components the preferred width of the widest of them. */
    public static void makeSameWidth(JComponent... components) {
        int width = 0;
        for (JComponent component : components) {
            component.setPreferredSize(null);
            width = Math.max(width, component.getPreferredSize().width);
        }
        for (JComponent component : components) {
            Dimension size = component.getPreferredSize();
            component.setPreferredSize(new Dimension(width, size.height));
        }
    }

    /** Runs the action where the key is pressed anywhere in the component's window. */
    public static void setupStroke(JComponent component, int keyCode, String actionName, Action action) {
        component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(keyCode, 0), actionName);
        component.getActionMap().put(actionName, action);
    }

    /** @return a dialog owned by the window of the component */
    public static JDialog createDialog(Component parent) {
        Window owner = parent == null || parent instanceof Window
                ? (Window) parent
                : SwingUtilities.getWindowAncestor(parent);
        return new JDialog(owner);
    }

    /**
     * @param alignment {@link SwingConstants#LEFT}, {@link SwingConstants#CENTER} or {@link SwingConstants#RIGHT}
     * @return a row of buttons of the same width
     */
    public static JPanel createButtonsPanel(JButton[] buttons, int alignment) {
        makeSameWidth(buttons);
        int align = alignment == SwingConstants.LEFT ? FlowLayout.LEADING
                : alignment == SwingConstants.RIGHT ? FlowLayout.TRAILING : FlowLayout.CENTER;
        JPanel panel = new JPanel(new FlowLayout(align, GAP, 0));
        for (JButton button : buttons) {
            panel.add(button);
        }
        return panel;
    }

    /**
     * @param anchor a {@link GridBagConstraints} anchor
     * @param fill whether the components share the panel's width
     * @return the components in a row
     */
    public static JPanel createHorizontalPanel(JComponent[] components, int anchor, boolean fill) {
        JPanel panel = new JPanel(new GridBagLayout());
        for (int i = 0; i < components.length; i++) {
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridx = i;
            constraints.anchor = anchor;
            constraints.fill = fill ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
            constraints.weightx = fill || i == components.length - 1 ? 1.0 : 0.0;
            constraints.insets = new Insets(0, i == 0 ? 0 : SPACE, 0, 0);
            panel.add(components[i], constraints);
        }
        return panel;
    }

    /** @return the components in a row, close together */
    public static JPanel createPanel(JComponent[] components) {
        JPanel panel = new JPanel(new GridBagLayout());
        for (int i = 0; i < components.length; i++) {
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridx = i;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.weightx = i == components.length - 1 ? 1.0 : 0.0;
            constraints.insets = new Insets(0, i == 0 ? 0 : GAP, 0, 0);
            panel.add(components[i], constraints);
        }
        return panel;
    }

    /** @return the components in a column, each as wide as the panel */
    public static JPanel createVerticalPanel(JComponent[] components) {
        JPanel panel = new JPanel(new GridBagLayout());
        for (int i = 0; i < components.length; i++) {
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridy = i;
            constraints.anchor = GridBagConstraints.NORTH;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.weightx = 1.0;
            constraints.weighty = i == components.length - 1 ? 1.0 : 0.0;
            constraints.insets = new Insets(i == 0 ? 0 : GAP, 0, 0, 0);
            panel.add(components[i], constraints);
        }
        return panel;
    }
}
