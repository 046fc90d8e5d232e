/*
 * Shows the groups of one domain as a tab holding a sortable single-selection table, with buttons
 * for add, edit, copy, delete and a group-assign action. The panel binds to group request and
 * group change events on the shared event context, and ignores events for any other domain. A
 * change event reloads the groups through GroupLoader into the table model, and a request event is
 * answered from that model. The constructor triggers the first load directly, and destroy must
 * unbind both listeners. Static package-level accessors expose the table, the buttons and the copy
 * operation to other classes in the package.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.subsystems.accounts.gui.GroupCopyDialog;
import com.elrorio.inet.mft.subsystems.accounts.gui.GroupCopyPresenter;
import com.elrorio.inet.mft.subsystems.accounts.gui.GroupCopyViewPresenter;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.CancellationException;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public final class GroupListPanel extends AbstractDomainTab implements GroupsPanelAware, GroupsListener {

    private static final Icon icon;
    public static boolean initialized;

    /**
     * Field initialisers run after the superclass constructor, so the inherited context is already
     * set when the model is built.
     */
    private final GroupTableModel groupModel = new GroupTableModel(context);
    private final JTable groupTable = new JTable();
    private final JButton addButton;
    private final JButton editButton;
    private final JButton copyButton;
    private final JButton deleteButton;
    private final JButton exportButton;
    private final GroupCopyPresenter copyPresenter;

    static {
        // The icon is shared by all instances and loaded once from a class-path resource.
        icon = new ImageIcon(GroupListPanel.class.getResource(decodeString(decodeChars(""))), "");
    }

    public GroupListPanel(EventContext context, String domain) {
        super(context, domain);
        addButton = new JButton(new AddGroupAction(this.context, domain, groupModel));
        editButton = new JButton(new EditGroupAction(this.context, domain, groupTable, groupModel));
        // The edit, copy, delete and assign buttons all start disabled; nothing in this class
        // enables them again.
        editButton.setEnabled(false);
        copyButton = new JButton();
        copyButton.setEnabled(false);
        deleteButton = new JButton(new DeleteGroupAction(this.context, domain, groupTable, groupModel));
        deleteButton.setEnabled(false);
        exportButton = new JButton(new AssignGroupAction(this.context, groupTable, domain, groupModel));
        exportButton.setEnabled(false);
        // The copy dialog is created with this panel, and the presenter that wraps it is reused
        // for every copy.
        copyPresenter = new GroupCopyViewPresenter(new GroupCopyDialog(this));

        // The table must get its sorter model before createTablePanel wraps it in a scroll pane.
        // configureCopyButton runs after createButtonPanel so the copy button already has its
        // listener before it gets its text.
        configureTable();
        tabbedPane.addTab(toString(), createTablePanel());
        add(createButtonPanel(), decodeString(decodeChars("")));
        configureCopyButton();
        // Both bindings are in place before the first load, so a change event fired while loading
        // is not missed.
        this.context.bind(GroupsRequestEvent.class, this);
        this.context.bind(GroupsChangedEvent.class, this);
        // Loads the initial groups by calling the handler directly with an event for this panel's
        // own domain, so the domain check passes.
        onGroupsChanged(new GroupsChangedEvent(this.context, this.domain));
    }

    public void onGroupsRequested(GroupsRequestEvent event) {
        // All panels share one context, so each panel filters events to its own domain.
        if (!event.getDomain().equals(domain)) {
            return;
        }
        // Replies by filling the request event with the model's current groups instead of
        // returning a value.
        event.setGroups(groupModel.toArray());
    }

    public void onGroupsChanged(GroupsChangedEvent event) {
        if (!event.getDomain().equals(domain)) {
            return;
        }
        try {
            // If loading fails, the model keeps its old groups and the Throwable is reported
            // through a non-fatal ErrorEvent.
            Group[] groups = new GroupLoader(context, domain).load().getGroups();
            groupModel.setGroups(groups);
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    /**
     * Builds a new popup on every call and reuses the buttons' Action objects, so each menu item
     * runs the same action as its button. Copy is not offered, because its button uses a plain
     * ActionListener and has no Action.
     */
    public void showMenu(Component source, int x, int y) {
        JPopupMenu menu = new JPopupMenu();

        JMenuItem add = new JMenuItem(addButton.getAction());
        add.setFont(add.getFont().deriveFont(Font.PLAIN));
        menu.add(add);

        JMenuItem edit = new JMenuItem(editButton.getAction());
        edit.setFont(edit.getFont().deriveFont(Font.PLAIN));
        menu.add(edit);

        JMenuItem delete = new JMenuItem(deleteButton.getAction());
        delete.setFont(delete.getFont().deriveFont(Font.PLAIN));
        menu.add(delete);

        menu.addSeparator();

        JMenuItem export = new JMenuItem(exportButton.getAction());
        export.setFont(export.getFont().deriveFont(Font.PLAIN));
        menu.add(export);

        menu.show(source, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    @Override
    public void destroy() {
        // Without unbinding, the context keeps a reference to this panel and keeps sending it
        // group events after the tab is gone.
        context.unbind(GroupsRequestEvent.class, this);
        context.unbind(GroupsChangedEvent.class, this);
    }

    @Override
    public String toString() {
        return decodeString(decodeChars(""));
    }

    @SuppressWarnings("unchecked")
    private void configureTable() {
        // Single selection guarantees that copySelectedGroup works on exactly one row.
        groupTable.getSelectionModel()
                .setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        groupTable.setIntercellSpacing(new Dimension(0, 0));
        groupTable.getTableHeader().setReorderingAllowed(false);
        // The TableSorter wraps the model, so view row indices can differ from model indices once
        // the table is sorted.
        groupTable.setModel(new TableSorter(groupModel, groupTable.getTableHeader()));
        groupTable.getSelectionModel().addListSelectionListener(
                new GroupSelectionListener(this));
    }

    private JComponent createTablePanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(groupTable), decodeString(decodeChars("")));
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                ""));
        panel.add(exportButton);
        panel.add(addButton, decodeString(decodeChars("")));
        panel.add(editButton);
        // Copy is wired through a listener instead of an Action, so its text and mnemonic are set
        // separately in configureCopyButton.
        copyButton.addActionListener(new CopyGroupActionListener(this));
        panel.add(copyButton);
        panel.add(deleteButton, decodeString(decodeChars("")));
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void configureCopyButton() {
        Resources resources = new Resources(decodeString(decodeChars("")));
        copyButton.setText(resources.getString(decodeString(decodeChars(""))));
        copyButton.setMnemonic(resources.getChar(decodeString(decodeChars(""))));
        // The assign button is left out, so only the four edit-style buttons share one width.
        UITools.makeSameWidth(addButton, editButton, copyButton, deleteButton);
    }

    private void copySelectedGroup() {
        try {
            // Converts the selected view row to a model row through the sorter, then gives the
            // presenter that group and the full current group array.
            Group newGroup = copyPresenter.copy(
                    groupModel.getGroup(((TableSorter) groupTable.getModel()).modelIndex(groupTable.getSelectedRow())),
                    groupModel.toArray());
            // The copy task runs before the new group is added to the model, so if it throws, the
            // table stays unchanged and an error is reported.
            new CopyGroupTask(context, domain, newGroup).execute();
            groupModel.addGroup(newGroup);
        } catch (CancellationException e) {
            // do nothing
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    static JTable getGroupTable(GroupListPanel panel) {
        return panel.groupTable;
    }

    static JButton getEditButton(GroupListPanel panel) {
        return panel.editButton;
    }

    static JButton getCopyButton(GroupListPanel panel) {
        return panel.copyButton;
    }

    static JButton getDeleteButton(GroupListPanel panel) {
        return panel.deleteButton;
    }

    static JButton getExportButton(GroupListPanel panel) {
        return panel.exportButton;
    }

    static void copySelectedGroup(GroupListPanel panel) {
        panel.copySelectedGroup();
    }

    // Flips the first character of a string shorter than two characters before decoding.
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // Here a one-character input is XORed with 27, and then again in decodeString, whose
            // key at index 0 is 20.
            chars[0] ^= 27;
        }
        return chars;
    }

    // Removes the repeating five-character XOR mask from an encoded string constant.
    private static String decodeString(char[] chars) {
        for (int index = 0; chars.length > index; index++) {
            char key;
            // index % 5 picks one of five keys. For example, index 6 gives 1 and uses 107.
            switch (index % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
