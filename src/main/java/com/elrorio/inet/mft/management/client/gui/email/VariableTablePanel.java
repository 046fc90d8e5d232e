/*
 * Panel that edits a copy of the given properties in a two-column table and inserts chosen
 * variables into the text being edited. When the select button gains focus, handleFocusGained
 * records the text component that just lost focus, disables table editing, restarts cell editing
 * and restores the caret. Clicking the button opens the presenter's chooser. The presenter's
 * onCompleted or onCancelled callback re-enables editing, and onCompleted also inserts the
 * decorated variable at the recorded element. getProperties returns the edited copy held by the
 * table model.
 */
package com.elrorio.inet.mft.management.client.gui.email;

import com.elrorio.inet.mft.management.client.gui.PropertiesTableModel;
import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.subsystems.gui.variable.JTextComponentElement;
import com.elrorio.inet.mft.subsystems.gui.variable.TextElement;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableDialog;
import com.elrorio.inet.mft.subsystems.gui.variable.VariablePresenter;
import com.elrorio.inet.mft.subsystems.gui.variable.VisualVariablePresenter;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.text.JTextComponent;

final class VariableTablePanel extends ContextPanel
    implements VariablePresenter.Listener {

    private static final int TABLE_VIEWPORT_HEIGHT = 250;

    /**
     * Field initialisers run after the superclass constructor, so the model already sees the
     * context passed to super.
     */
    private final PropertiesTableModel model = new PropertiesTableModel(context);
    private final JTable table;

    private final JButton selectButton;

    private final VariablePresenter presenter;
    private final String[] variableNames;
    private TextElement activeElement;

    public VariableTablePanel(EventContext context, Properties properties, String[] variableNames) {
        super(context);
        // The table works on a clone, so edits do not reach the caller's Properties object; they
        // are read back through getProperties.
        model.setProperties((Properties)properties.clone());
        table = new JTable(model);

        selectButton = new JButton();
        presenter = new VisualVariablePresenter(new VariableDialog());

        // The names are checked here and later passed to the presenter on each selection.
        Assert.notNull(variableNames);
        this.variableNames = variableNames;

        initialize();
    }

    public Properties getProperties() {
        return model.getProperties();
    }

    @Override
    public String toString() {
        return new StringResource(context, strings[5]).toString();
    }

    /**
     * activeElement is null when focus came from a component that is not a text component; then
     * nothing is inserted and only editing is re-enabled.
     */
    public void onCompleted(VariablePresenter presenter, String variable) {
        if (activeElement != null)
            activeElement.insertText(Variables.decorate(variable));
        setEditingEnabled(true);
    }

    public void onCancelled(VariablePresenter presenter) {
        setEditingEnabled(true);
    }

    private void initialize() {
        setEditingEnabled(true);
        // Both columns get a minimum width of 5, with preferred widths of 5 and 15. The viewport
        // keeps the table's preferred width and is 250 pixels high.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        table.getColumnModel().getColumn(0).setMinWidth(5);
        table.getColumnModel().getColumn(0).setPreferredWidth(5);
        table.getColumnModel().getColumn(1).setMinWidth(5);
        table.getColumnModel().getColumn(1).setPreferredWidth(15);
        table.setPreferredScrollableViewportSize(new Dimension(
            table.getPreferredSize().width,
            TABLE_VIEWPORT_HEIGHT
        ));

        selectButton.addActionListener(new SelectVariableListener(this));
        // Focus on the button is routed to handleFocusGained, which captures the text target
        // before the click opens the chooser.
        selectButton.addFocusListener(new FocusForwarder(this));

        setButtonText();
        buildLayout();
    }

    private void buildLayout() {
        setLayout(new BorderLayout(0, 12));
        add(new JScrollPane(table), strings[3]);
        add(UITools.createButtonsPanel(new JButton[]{ selectButton }, 2), strings[2]);
        setBorder(UITools.createRecommendedBorder());
    }

    private void setButtonText() {
        selectButton.setText(new StringResource(context, strings[0]).toString());
        // charAt(0) needs the mnemonic resource text to be non-empty.
        selectButton.setMnemonic(new StringResource(context, strings[1]).toString().charAt(0));
    }

    private void selectVariable() {
        presenter.selectVariable(this, variableNames);
    }

    private void handleFocusGained(FocusEvent event) {
        // The opposite component is the one that just lost focus to the button, usually the
        // table's cell editor.
        Component component = event.getOppositeComponent();
        if (!(component instanceof JTextComponent)) {
            activeElement = null;
            return;
        }

        final JTextComponent activeComponent = (JTextComponent)component;
        activeElement = new JTextComponentElement(activeComponent);
        // The caret is read before editCellAt restarts editing, so the new editor can be put back
        // at the same position.
        final int caretPosition = activeComponent.getCaretPosition();

        setEditingEnabled(false);
        // With no selected row or column, getSelectedRow or getSelectedColumn returns -1 and
        // editCellAt does not start editing; the editor is then null, and the instanceof test
        // skips the caret step.
        table.editCellAt(table.getSelectedRow(), table.getSelectedColumn());
        Component editor = table.getEditorComponent();
        if (editor instanceof JTextComponent)
            ((JTextComponent)editor).setCaretPosition(caretPosition);
    }

    private void setEditingEnabled(boolean enabled) {
        // Stores the flag as a Boolean client property on the table, under a key from the string
        // table.
        table.putClientProperty(strings[4], enabled);
    }

    /**
     * Package-level bridges let the separate listener classes reach this panel's private methods.
     */
    static void triggerSelectVariable(VariableTablePanel panel) {
        panel.selectVariable();
    }

    static void forwardFocus(VariableTablePanel panel, FocusEvent event) {
        panel.handleFocusGained(event);
    }

    // Turns an encoded literal into chars; a single char gets an extra mask.
    private static char[] encode(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5c;
        }
        return chars;
    }

    // Unmasks the chars with a five-step repeating key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Six entries, looked up by index 0 to 5 in the methods above.
     */
    private static final String[] strings = new String[]{
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
    };
}
