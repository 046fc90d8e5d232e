package com.elrorio.util.gui.containers;

import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * A tree of objects: each node holds an object and shows its text.
 */
public class Tree extends JTree {

    private final DefaultTreeModel model;

    /**
     * @param rootText the text of the root shown until {@link #setRoot(Object)}
     */
    public Tree(String rootText) {
        super(new DefaultTreeModel(new DefaultMutableTreeNode(rootText)));
        model = (DefaultTreeModel) getModel();
    }

    /** Makes the object the tree's root, without children. */
    public void setRoot(Object root) {
        model.setRoot(new DefaultMutableTreeNode(root));
    }

    /** Removes all the nodes below the root. */
    public void clearNodes() {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
        root.removeAllChildren();
        model.nodeStructureChanged(root);
    }

    /** Adds the child under the node of the parent, and shows it. */
    public void addNode(Object parent, Object child) {
        DefaultMutableTreeNode parentNode = findNode(parent);
        if (parentNode == null) {
            return;
        }
        DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);
        model.insertNodeInto(childNode, parentNode, parentNode.getChildCount());
        makeVisible(new TreePath(childNode.getPath()));
    }

    private DefaultMutableTreeNode findNode(Object object) {
        Enumeration<?> nodes = ((DefaultMutableTreeNode) model.getRoot()).breadthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            if (node.getUserObject() == object) {
                return node;
            }
        }
        return null;
    }
}
