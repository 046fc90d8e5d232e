package com.elrorio.util.gui.containers;

import com.elrorio.util.gui.tools.PopupMenuOwner;
import com.elrorio.util.gui.tools.TreeItem;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A tree of panels beside the panel of the node selected in it. A node shows the text and icon
 * of its panel where the panel is a {@link TreeItem}, and its menu where it is a {@link PopupMenuOwner}.
 */
public class TreeNavigationPane extends JSplitPane {

    private final JComponent root;
    private final DefaultTreeModel model;
    private final JTree tree;
    private final Map<JComponent, DefaultMutableTreeNode> nodes = new IdentityHashMap<JComponent, DefaultMutableTreeNode>();

    public TreeNavigationPane(JComponent root) {
        super(HORIZONTAL_SPLIT);
        this.root = root;
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(root);
        nodes.put(root, rootNode);
        model = new DefaultTreeModel(rootNode);
        tree = new JTree(model);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setCellRenderer(new ItemRenderer());
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                showSelectedNode();
            }
        });
        tree.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                showMenu(e);
            }

            public void mouseReleased(MouseEvent e) {
                showMenu(e);
            }
        });
        setLeftComponent(new JScrollPane(tree));
        setRightComponent(new JPanel());
        tree.setSelectionRow(0);
    }

    public JTree getTree() {
        return tree;
    }

    public JComponent getRoot() {
        return root;
    }

    /** @return the panel of the selected node, or null */
    public JComponent getSelectedNode() {
        TreePath path = tree.getSelectionPath();
        return path == null ? null : (JComponent) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
    }

    /** Adds the panel as a node under the node of the parent panel. */
    public void addNode(JComponent parent, JComponent child) {
        DefaultMutableTreeNode parentNode = nodes.get(parent);
        if (parentNode == null) {
            return;
        }
        DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);
        nodes.put(child, childNode);
        model.insertNodeInto(childNode, parentNode, parentNode.getChildCount());
        tree.expandPath(new TreePath(parentNode.getPath()));
    }

    /** Removes the node of the panel, with the nodes under it. */
    public void removeNode(JComponent node) {
        DefaultMutableTreeNode treeNode = nodes.get(node);
        if (treeNode == null || treeNode.getParent() == null) {
            return;
        }
        for (Enumeration<?> e = treeNode.breadthFirstEnumeration(); e.hasMoreElements(); ) {
            nodes.remove(((DefaultMutableTreeNode) e.nextElement()).getUserObject());
        }
        model.removeNodeFromParent(treeNode);
    }

    private void showSelectedNode() {
        JComponent selected = getSelectedNode();
        int location = getDividerLocation();
        setRightComponent(selected != null ? selected : new JPanel());
        setDividerLocation(location);
    }

    private void showMenu(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        if (path == null) {
            return;
        }
        tree.setSelectionPath(path);
        Object item = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
        if (item instanceof PopupMenuOwner) {
            ((PopupMenuOwner) item).showMenu(tree, e.getX(), e.getY());
        }
    }

    private static class ItemRenderer extends DefaultTreeCellRenderer {

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                      boolean leaf, int row, boolean hasFocus) {
            Object item = ((DefaultMutableTreeNode) value).getUserObject();
            super.getTreeCellRendererComponent(tree, item instanceof TreeItem ? ((TreeItem) item).getText() : item,
                    selected, expanded, leaf, row, hasFocus);
            if (item instanceof TreeItem && ((TreeItem) item).getIcon() != null) {
                setIcon(((TreeItem) item).getIcon());
            }
            return this;
        }
    }
}
