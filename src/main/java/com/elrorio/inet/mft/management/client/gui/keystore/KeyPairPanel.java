/*
 * Shows the aliases of a KeyPairMap as CertificateItem nodes in a tree, next to a panel of action
 * buttons, and rebuilds a map from those entries on request. The constructor creates each action
 * with a reference back to this panel, loads the map and then lays out the tree and buttons.
 * Entries live both as tree nodes and in the entries list. addEntry and removeEntry keep the two
 * in step, while getKeyPairMap and containsAlias read only the list. Selection changes enable or
 * disable the buttons that need a selected entry.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.inet.mft.management.client.gui.ContextButton;
import com.elrorio.util.Assert;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.TreeNavigationPane;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import net.miginfocom.swing.MigLayout;

public final class KeyPairPanel extends JPanel implements TreeSelectionListener {

    private static final String title = __descramble(__toCharBuffer(""));
    private static final String[] __labels = {__descramble(__toCharBuffer("")),
            __descramble(__toCharBuffer("")),
            __descramble(__toCharBuffer("")),
            __descramble(__toCharBuffer("")),
            __descramble(__toCharBuffer(""))};

    private final EventContext context;
    /**
     * A child CommonEventContext of context, created with a null first argument and used only by
     * the properties button.
     */
    private final EventContext panelContext;
    private final TreeNavigationPane tree;
    /**
     * Raw List of CertificateItem in insertion order, mirroring the nodes added under the tree
     * root.
     */
    private final List entries;

    private final Action addAction;
    private final JButton addButton;

    private final Action importAction;
    private final JButton importButton;

    private final Action exportAction;
    private final JButton exportButton;

    private final Action editAction;
    private final JButton editButton;

    private final Action removeAction;
    private final JButton removeButton;

    private final JButton propertiesButton;

    /**
     * The tree selection listener is registered in layoutComponents, after loadEntries, so adding
     * the initial entries cannot reach valueChanged through this panel.
     */
    public KeyPairPanel(EventContext eventContext, KeyPairMap map) {
        Assert.notNull(eventContext);
        context = eventContext;
        panelContext = new CommonEventContext(null, context);
        tree = new TreeNavigationPane(new ImportTreeItem(eventContext));
        entries = new ArrayList();

        addAction = new ImportKeyPairAction(context, this);
        addButton = new JButton(addAction);

        importAction = new CertificateImportAction(context, this);
        importButton = new JButton(importAction);

        exportAction = new ExportCertificateAction(context, this);
        exportButton = new JButton(exportAction);

        editAction = new GenerateKeyPairAction(context, this);
        editButton = new JButton(editAction);

        removeAction = new RemoveKeyPairAction(context, this);
        removeButton = new JButton(removeAction);

        propertiesButton = new ContextButton(context, panelContext, this);

        loadEntries(map);
        layoutComponents();
    }

    /**
     * The add and generate buttons are never touched here. Import, export, properties and remove
     * follow whether the selection is a CertificateItem, so selecting the root item or clearing
     * the selection disables them.
     */
    public void valueChanged(TreeSelectionEvent e) {
        boolean selected = getSelectedEntry() != null;
        importButton.setEnabled(selected);
        exportButton.setEnabled(selected);
        propertiesButton.setEnabled(selected);
        removeButton.setEnabled(selected);
    }

    /**
     * Builds a fresh map on every call, from the list rather than the tree, in list order.
     */
    public KeyPairMap getKeyPairMap() {
        boolean __tmp = KeyPairPanel.__loopFlag;
        KeyPairMap map = new KeyPairMap();
        for (int i = 0, size = entries.size(); i < size; i++) {
            CertificateItem entry = (CertificateItem) entries.get(i);
            map.set(entry.getAlias(), entry.getKeyPairRecord());
            if (__tmp) {
                break;
            }
        }
        return map;
    }

    /**
     * Linear scan using String.equals on each alias, so matching is case-sensitive.
     */
    public boolean containsAlias(String alias) {
        boolean __tmp = KeyPairPanel.__loopFlag;
        for (int i = 0, size = entries.size(); i < size; i++) {
            if (((CertificateItem) entries.get(i)).getAlias().equals(alias)) {
                return true;
            }
            if (__tmp) {
                break;
            }
        }
        return false;
    }

    /**
     * Returns null when nothing is selected or when the selected node is not a CertificateItem.
     */
    public CertificateItem getSelectedEntry() {
        JComponent node = tree.getSelectedNode();
        return node instanceof CertificateItem ? (CertificateItem) node : null;
    }

    /**
     * Always adds the node directly under the root. Duplicate aliases are not checked here;
     * containsAlias is available for that.
     */
    public void addEntry(CertificateItem certificateItem) {
        tree.addNode(tree.getRoot(), certificateItem);
        entries.add(certificateItem);
    }

    /**
     * Removal from the list uses equals, and removal from the tree uses the same item object.
     */
    public void removeEntry(CertificateItem certificateItem) {
        entries.remove(certificateItem);
        tree.removeNode(certificateItem);
    }

    @Override
    public String toString() {
        return new StringResource(context, title).toString();
    }

    /**
     * Each alias is wrapped in a new CertificateItem, in the order getAliases returns them.
     */
    private void loadEntries(KeyPairMap map) {
        boolean __tmp = KeyPairPanel.__loopFlag;
        String[] aliases = map.getAliases();
        for (int i = 0; i < aliases.length; i++) {
            String alias = aliases[i];
            KeyPairRecord record = map.get(alias);
            addEntry(new CertificateItem(context, alias, record));
            if (__tmp) {
                break;
            }
        }
    }

    private void layoutComponents() {
        // 12 px vertical gap between the tree and the button panel; their BorderLayout positions
        // come from __labels[3] and __labels[4].
        setLayout(new BorderLayout(0, 12));
        tree.getTree().addTreeSelectionListener(this);
        add(tree, __labels[3]);
        add(createButtonPanel(), __labels[4]);
        setBorder(UITools.createRecommendedBorder());
    }

    private JPanel createButtonPanel() {
        // All six buttons get a common width first. The four that need a selection start disabled,
        // which matches valueChanged with nothing selected. MigLayout receives layout, column and
        // row constraints, and the export button gets its own constraint from __labels[1].
        UITools.makeSameWidth(addButton, editButton, propertiesButton, importButton, exportButton, removeButton);
        JPanel buttonPanel = new JPanel(new MigLayout(__labels[2], __labels[0], ""));
        buttonPanel.add(addButton);
        propertiesButton.setEnabled(false);
        buttonPanel.add(propertiesButton);
        exportButton.setEnabled(false);
        buttonPanel.add(exportButton, __labels[1]);
        buttonPanel.add(editButton);
        importButton.setEnabled(false);
        buttonPanel.add(importButton);
        removeButton.setEnabled(false);
        buttonPanel.add(removeButton);
        return buttonPanel;
    }

    // Decodes an obfuscated string constant
    private static char[] __toCharBuffer(String __source) {
        char[] __chars = __source.toCharArray();
        if (__chars.length == 1)
            __chars[0] ^= '.';
        return __chars;
    }

    /**
     * Same per-position XOR scheme as the other panels in this package, with its own constants;
     * the result is interned.
     */
    private static String __descramble(char[] chars) {
        int length = chars.length;
        char[] __buffer = chars;
        for (int __index = 0; __index < length; __index++) {
            __buffer[__index] ^= (__index % 5) == 1 ? 80 : (__index % 5) == 2 ? 83 : (__index % 5) == 3 ? 97 : (__index % 5) == 4 ? 46 : 100;
        }
        return new String(__buffer).intern();
    }

    public static boolean __loopFlag;
}
