/*
 * Builds a modal Swing dialog that shows a read-only expression above one input row per supplied
 * property, and reports Submit, Cancel or a title-bar close to the Listener given to show.
 * setExpression and setProperties fill the view, and show then blocks until the modal dialog is
 * disposed, typically by hide called from the listener. Once submitted, getValues turns the rows
 * into a name-to-value map, and showTestTrue or showTestFalse reports a result over the dialog.
 * Each property becomes a ValuePanel kept in elements in display order, so the values map follows
 * the rows on screen. Every caption and message is looked up in a Resources bundle with keys taken
 * from the strings table.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.MessageDialog;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class ExpressionTestDialog implements ExpressionTestView {

    /**
     * Fixed pixel size, applied in init before the dialog is centred, so the centring uses these
     * dimensions.
     */
    private static final Dimension SIZE = new Dimension(500, 537);

    private final Resources resources;
    private final JDialog dialog;

    private final JLabel panelDescriptionLabel;
    private final JLabel expressionLabel;
    private final JTextArea expressionArea;
    private final JPanel propertiesPanel;
    private final JButton submitButton;
    private final JButton cancelButton;
    /**
     * Rows in the order they were added to propertiesPanel; getValues walks this list, so it is
     * cleared and refilled together with the panel.
     */
    private final Collection<ValuePanel> elements;

    /**
     * Set only by show; the button handlers and the window-closing path call it without a null
     * check, so it must be set before any of them can fire.
     */
    private Listener listener;

    // Shared flag that alters loop and branch flow in this package's classes
    public static boolean controlFlag;

    /**
     * Creates every widget before init, because init's layout building, key bindings and captions
     * all use these final fields. The flag is read once on entry, and only when it was set does
     * the shared counter in AbstractEvent go up; ValuePanel's constructor checks that counter.
     */
    public ExpressionTestDialog() {
        boolean flag = controlFlag;
        resources = new Resources(strings[2]);
        dialog = new JDialog();
        panelDescriptionLabel = new JLabel();
        expressionLabel = new JLabel();
        expressionArea = new JTextArea(2, 20);
        propertiesPanel = new JPanel();
        submitButton = new JButton();
        cancelButton = new JButton();
        elements = CollectionTools.newLinkedList();
        init();
        if (flag) {
            AbstractEvent.controlCounter++;
        }
    }

    /**
     * The listener is stored before setVisible because the dialog is modal: setVisible does not
     * return until the dialog is disposed, and every button press in that time goes to this
     * listener.
     */
    public void show(Listener listener) {
        this.listener = listener;
        dialog.setVisible(true);
    }

    public void hide() {
        // Disposing a modal dialog also lets the blocked setVisible call in show return.
        dialog.dispose();
    }

    public void setExpression(String expression) {
        expressionArea.setText(expression);
    }

    /**
     * Clears both the panel and elements before adding rows, so repeated calls replace the rows
     * instead of piling them up. Each property's type picks the editor inside ValuePanel, whose
     * constructor can throw IllegalArgumentException. When controlFlag is set on entry, the loop
     * stops after the first property.
     */
    public void setProperties(Collection<ObjectProperty> properties) {
        boolean flag = controlFlag;
        propertiesPanel.removeAll();
        elements.clear();
        for (ObjectProperty property : properties) {
            ValuePanel element = new ValuePanel(property.getPropertyType(), property.getName());
            element.addTo(propertiesPanel);
            elements.add(element);
            if (flag) {
                break;
            }
        }
    }

    /**
     * Builds one entry per row, keyed by the text of the row's label; two rows with the same name
     * leave only the later value. No rows give an empty map, and with controlFlag set only the
     * first row is read.
     */
    public Map<String, Object> getValues() {
        boolean flag = controlFlag;
        Map<String, Object> m = CollectionTools.newMap();
        for (ValuePanel panel : elements) {
            m.put(panel.getName(), panel.getValue());
            if (flag) {
                break;
            }
        }
        return m;
    }

    /**
     * The dialog is the parent window, so the message appears over it; both texts come from the
     * bundle.
     */
    public void showTestTrue() {
        MessageDialog.showInformation(dialog, resources.getString(strings[7]), resources.getString(strings[6]));
    }

    public void showTestFalse() {
        MessageDialog.showError(dialog, resources.getString(strings[24]), resources.getString(strings[23]));
    }

    /**
     * The content pane must exist before setupStrokes, which registers keys on it.
     * DO_NOTHING_ON_CLOSE plus the window listener send a title-bar close down the same cancel
     * path as the Cancel button, so the listener decides whether the window closes.
     */
    private void init() {
        dialog.setContentPane(createContentPane());
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                ExpressionTestDialog.this.windowClosing();
            }
        });
        dialog.setModal(true);
        dialog.setSize(SIZE);
        dialog.setLocationRelativeTo(null);
        setupStrokes();
        initI18n();
    }

    private void windowClosing() {
        cancelButtonActionPerformed();
    }

    /**
     * Stacks the description banner, the data area and the button bar in a BorderLayout; each part
     * is placed by a constraint from strings.
     */
    private JComponent createContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(createDescriptionPanel(), strings[4]);
        panel.add(createDataPanel(), strings[5]);
        panel.add(createButtonBar(), strings[3]);
        return panel;
    }

    private JPanel createDescriptionPanel() {
        JPanel descriptionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        descriptionPanel.setBackground(Color.WHITE);
        descriptionPanel.add(panelDescriptionLabel);
        descriptionPanel.setBorder(new ButtomEtchedBorder());
        return descriptionPanel;
    }

    private JComponent createDataPanel() {
        JPanel dataPanel = new JPanel(new BorderLayout(0, 0));
        dataPanel.add(createExpressionPanel(), strings[4]);
        // propertiesPanel goes inside a scroll pane, so a long property list scrolls inside the
        // fixed-size dialog instead of overflowing it.
        propertiesPanel.setLayout(new MigLayout("", strings[22], strings[10]));
        dataPanel.add(new JScrollPane(propertiesPanel), strings[5]);
        dataPanel.setBorder(UITools.createDataBorder());
        return dataPanel;
    }

    private JComponent createExpressionPanel() {
        JPanel expressionPanel = new JPanel(new MigLayout(strings[11], strings[9], strings[10]));
        expressionPanel.add(expressionLabel, strings[8]);
        // Only for display; the test values are entered in the property rows.
        expressionArea.setEditable(false);
        expressionPanel.add(new JScrollPane(expressionArea), strings[12]);
        return expressionPanel;
    }

    private JPanel createButtonBar() {
        // The listeners are attached once, here, and both lead to the Listener stored by show.
        JPanel buttonBar = new JPanel(new MigLayout(strings[11], strings[14], ""));
        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                submitButtonActionPerformed();
            }
        });
        buttonBar.add(submitButton, strings[13]);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                cancelButtonActionPerformed();
            }
        });
        buttonBar.add(cancelButton);
        buttonBar.setBorder(UITools.createRecommendedBorder());
        return buttonBar;
    }

    private void submitButtonActionPerformed() {
        listener.onSubmit(this);
    }

    private void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    /**
     * Casts the current content pane to JComponent, so this must run after setContentPane in init.
     */
    private void setupStrokes() {
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[1], submitButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[0], cancelButton.getAction());
    }

    /**
     * Captions are set after the layout is built, and makeSameWidth comes last so that it sees
     * both buttons' final texts.
     */
    private void initI18n() {
        dialog.setTitle(resources.getString(strings[18]));
        panelDescriptionLabel.setText(resources.getString(strings[17]));
        expressionLabel.setText(resources.getString(strings[21]));
        submitButton.setText(resources.getString(strings[20]));
        submitButton.setMnemonic(resources.getChar(strings[15]));
        cancelButton.setText(resources.getString(strings[16]));
        cancelButton.setMnemonic(resources.getChar(strings[19]));
        UITools.makeSameWidth(submitButton, cancelButton);
    }

    // Applies the single-character mask before the main XOR decoding
    private static char[] prepareChars(final String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5f;
        }
        return chars;
    }

    // Decodes a string with a five-byte rotating XOR key
    private static String decodeString(final char[] encoded) {
        char chars[] = encoded;
        int index = 0;
        for (int i = 0, length = chars.length; i < length; ++i) {
            // The key value cycles with the position, so positions 0, 5, 10 and so on use the same
            // key; the array is changed in place.
            chars[index] ^= (char) (index % 5) == 0 ? 52 : ((index % 5) == 1 ? 9 : ((index % 5) == 2 ? 85 : ((index % 5) == 3 ? (char) 17 : (char) 95)));
            ++index;
        }
        // intern returns the shared canonical instance, so equal results are the same object.
        return new String(chars).intern();
    }

    /**
     * Filled during static initialisation; the lookups above use indexes 0 through 24, all within
     * its 25 entries.
     */
    private static final String[] strings = {decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars(""))};

}
