/*
 * Shows one service's account templates in a single-selection table with add, edit and delete
 * buttons below it. The constructor builds the table over the supplied model and wraps that model
 * in a TableSorter tied to the table header. It then creates the three actions, which share the
 * context, the service name and the model, and edit and delete also get the table. Next it
 * configures the table and lays out the panel. Last, it fires an AccountTemplatesChangedEvent
 * carrying the model's current templates. Package-level static accessors expose the table, the
 * model and the edit and delete actions to other classes in the package.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

final class AccountTemplatePanel extends ContextPanel {

    private final String serviceName;
    private final AccountTemplateTableModel templates;
    private final TableSorter sorter;
    private final JTable table;
    private final Action addAction;
    private final Action editAction;
    private final Action deleteAction;

    /**
     * Built once when the class loads. Index 1 is the BorderLayout constraint for the table, index
     * 0 is the constraint for the button row, and index 2 is what toString and getTitle return.
     */
    private static final String[] labels = new String[] {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    public AccountTemplatePanel(EventContext context, String serviceName, AccountTemplateTableModel templates) {
        super(context);
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
        this.templates = templates;
        this.table = new JTable(this.templates);
        this.sorter = new TableSorter(this.templates, this.table.getTableHeader());
        this.addAction = new CreateAccountTemplateAction(this.context, this.serviceName, this.templates);
        this.editAction = new EditAccountAction(this.context, this.serviceName, this.table, this.templates);
        // Edit and delete start disabled, because no row is selected when the panel is built.
        this.editAction.setEnabled(false);
        this.deleteAction = new DeleteTemplateAction(this.context, this.serviceName, this.table, this.templates);
        this.deleteAction.setEnabled(false);
        initTable();
        layoutComponents();
        // Fired only after the table, the sorter and the actions exist, with the templates the
        // model holds at construction time.
        new AccountTemplatesChangedEvent(this.context, this.serviceName, this.templates.getTemplates()).fire();
    }

    public String getTitle() {
        // The title is the same label that toString returns.
        return this.toString();
    }
    
    public AccountTemplate getSelectedTemplate() {
        // The selected row is a view index into the sorted table, so the sorter maps it back to a
        // model index before the template is fetched. With nothing selected, getSelectedRow gives
        // -1, and that value goes to modelIndex as is.
        return this.templates.getTemplate(this.sorter.modelIndex(this.table.getSelectedRow()));
    }

    @Override
    public String toString() {
        return labels[2];
    }

    //
    // Utility methods.
    //

    private void initTable() {
        // Only one row can be selected at a time, which matches getSelectedTemplate reading a
        // single selected row.
        this.table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.table.setIntercellSpacing(new Dimension(0, 0));
        this.table.getTableHeader().setReorderingAllowed(false);
        // The table was created over the raw model. Putting the sorter in as its model makes the
        // view rows differ from the model rows, which is why getSelectedTemplate translates
        // indices.
        this.table.setModel(this.sorter);
        // The listener gets the panel itself and can reach its private parts through the static
        // accessors below.
        this.table.getSelectionModel().addListSelectionListener(new TemplateSelectionListener2(this));
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        add(createTablePanel(), labels[1]);
        add(createButtonsPanel(), labels[0]);
    }

    private JComponent createTablePanel() {
        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.add(new JScrollPane(this.table), labels[1]);
        // Empty border of 12 pixels at the top, left and right and none at the bottom, so the
        // scroll pane sits directly above the button row.
        tablePanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 12));
        return tablePanel;
    }

    private JPanel createButtonsPanel() {
        JButton[] buttons = new JButton[] {
                new JButton(this.addAction), new JButton(this.editAction), new JButton(this.deleteAction)
        };
        JPanel buttonsPanel = UITools.createButtonsPanel(buttons, 2);
        JPanel panel =  UITools.createHorizontalPanel(new JComponent[] {buttonsPanel}, 17, false);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * These static accessors let classes in the same package read the private table, model and
     * actions without public getters.
     */
    static JTable getTable(AccountTemplatePanel panel) {
        return panel.table;
    }

    static Action getEditAction(AccountTemplatePanel panel) {
        return panel.editAction;
    }

    static AccountTemplateTableModel getTemplates(AccountTemplatePanel panel) {
        return panel.templates;
    }

    static Action getDeleteAction(AccountTemplatePanel panel) {
        return panel.deleteAction;
    }

    // Decodes the obfuscated string constants.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR before decodeString runs. Longer inputs
        // come back as a plain char array.
        if (chars.length == 1) {
            chars[0] ^= 0x70;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each char is XORed with one of five fixed keys, picked by its position modulo 5.
        // Positions 0 to 4 use the five keys in turn and then the cycle repeats.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned, so equal results share one String instance.
        return new String(chars).intern();
    }
}
