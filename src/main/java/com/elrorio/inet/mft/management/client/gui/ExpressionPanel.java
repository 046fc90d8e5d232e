/*
 * Builds a Swing panel for editing a tree of ExpressionNode objects. A split pane shows the tree
 * on the left. The right side holds an ExpressionToolbar, three action buttons and a read-only
 * text area that shows the expression as text. setExpression or resetExpression must run before
 * getExpression, because they create the rootNode it reads. Selecting a tree node points the
 * toolbar at that node, and addToSelected merges the toolbar's expression into it. refresh then
 * rebuilds the tree and the summary from the root. setPropertyType gathers the readable properties
 * of a class and hands the same list to both the toolbar and the test action.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.gui.containers.Tree;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.ConstantExpression;
import com.elrorio.util.workflow.ExpressionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Keeps the root of the edited expression and mirrors it into a Tree widget. Every structural
 * change is followed by refresh, so the view is rebuilt from the model rather than patched.
 */
final class ExpressionPanel extends ServicePanel2 {
    public static final String rootLabelKey;
    public static final String valueLabelKey;
    public static final String treeTitleKey;
    public static final String propertiesTitleKey;

    /**
     * A zero minimum size on both split halves lets the divider move, or one-touch collapse, all
     * the way to either edge.
     */
    private static final Dimension minimumSize = new Dimension(0, 0);

    /**
     * Initial width in pixels given to the tree side of the split pane.
     */
    private static final int dividerLocation = 170;
    private static final int textAreaRows = 4;

    /**
     * The value types whose readable properties getPropertiesFor collects, in this order, before
     * the combined list is sorted.
     */
    private static final Class[] supportedTypes = new Class[] {
        boolean.class, byte.class, short.class, int.class, long.class, String.class
    };

    private final ExpressionToolbar toolbar;
    private final JTextArea summaryArea;
    private final ExpressionTestAction propertyList;
    private final String title;
    private final String description;
    /**
     * The full property collection passed in at construction. It is only used as the starting list
     * when the selected class is FileUploadEvent.
     */
    private final Collection<ObjectProperty> properties;

    private Tree tree;
    /**
     * Null until setExpression runs. refresh returns early while it is null, but getExpression has
     * no such guard.
     */
    private ExpressionNode rootNode;

    public ExpressionPanel(EventContext context, Collection<ObjectProperty> properties) {
        super(context, new JPanel(new BorderLayout(0, 12)));
        // The flag is read once at entry. It only decides whether the shared AbstractEvent.level
        // counter is raised at the end of construction.
        boolean enabled = FlowSwitch.enabled;
        this.properties = properties;
        
        tree = new Tree(labels[2]);
        // The handler receives this panel so that it can route selection changes back through
        // handleSelectionChanged.
        tree.addTreeSelectionListener(new TreeSelectionHandler(this));

        toolbar = new ExpressionToolbar(super.context);
        // Held in a field as well as placed on a button, so that setPropertyType can later give it
        // the filtered property list.
        propertyList = new ExpressionTestAction(super.context, this);
        
        JPanel buttonsPanel = UITools.createButtonsPanel(new JButton[]{
            new JButton(new DelegatingAction(super.context, this)),
            new JButton(new RemoveExpressionAction(super.context, this)),
            new JButton(propertyList)
        }, 2);

        summaryArea = new JTextArea();
        // Four visible rows. The area is not editable because refresh overwrites it with the
        // expression text on every rebuild.
        summaryArea.setRows(textAreaRows);
        summaryArea.setEditable(false);
        summaryArea.setBackground(Color.WHITE);

        JPanel actionsPanel = new JPanel(new BorderLayout(0, 12));
        actionsPanel.add(buttonsPanel, labels[1]);
        actionsPanel.add(new JScrollPane(summaryArea), labels[4]);

        JPanel treePanel = new JPanel(new BorderLayout(0, 12));
        treePanel.setBorder(BorderFactory.createTitledBorder(
            new StringResource(super.context, treeTitleKey).toString()
        ));
        treePanel.add(new JScrollPane(tree), labels[4]);
        treePanel.setMinimumSize(minimumSize);

        JPanel detailPanel = new JPanel(new BorderLayout(0, 12));
        detailPanel.setBorder(BorderFactory.createTitledBorder(
            new StringResource(super.context, propertiesTitleKey).toString()
        ));
        detailPanel.add(toolbar, labels[4]);
        detailPanel.add(actionsPanel, labels[3]);
        detailPanel.setMinimumSize(minimumSize);

        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setDividerSize(5);
        splitPane.setDividerLocation(dividerLocation);
        splitPane.setOneTouchExpandable(true);
        splitPane.setContinuousLayout(true);
        splitPane.setLeftComponent(treePanel);
        splitPane.setRightComponent(detailPanel);

        contentPanel.add(splitPane, labels[4]);
        // Title and description are resolved once from the context's string resources. They serve
        // as the header, toString and getDescription results.
        title = new StringResource(super.context, rootLabelKey).toString();
        description = new StringResource(super.context, valueLabelKey).toString();
        headerPanel.setHeader(title, description);
        // When the flag was set on entry, the static AbstractEvent.level counter is raised by one,
        // so each such construction adds one.
        if (enabled) {
            int level = AbstractEvent.level;
            level++;
            AbstractEvent.level = level;
        }
    }

    /**
     * Adds child under parent and then walks its first and second children depth-first, so nodes
     * appear in pre-order. A null child ends that branch, which makes leaves and one-armed nodes
     * stop the recursion.
     */
    private void addNodeRecursively(ExpressionNode parent, ExpressionNode child) {
        if (child == null) return;
        tree.addNode(parent, child);

        addNodeRecursively(child, child.getFirstChild());
        addNodeRecursively(child, child.getSecondChild());
    }

    public UnaryFunction<ExpressionContext, Object> getExpression() {
        // Rebuilds the executable form from the current node tree on each call, so edits made
        // through the nodes are reflected.
        return rootNode.toExpression();
    }

    public void setExpression(UnaryFunction<ExpressionContext, Object> function) {
        // Replaces the whole model and resets the toolbar to the new root, so any earlier tree
        // selection no longer applies.
        rootNode = new ExpressionNode(function);
        toolbar.setNode(rootNode);
        refresh();
    }

    public void resetExpression() {
        // The default expression is a constant true.
        setExpression(new ConstantExpression(Boolean.TRUE));
    }

    /**
     * With no tree selection nothing happens. Otherwise the toolbar's current expression is added
     * to the selected node and the view is rebuilt.
     */
    public void addToSelected() {
        ExpressionNode node = getSelectedNode();
        if (null != node) {
            node.addExpression(toolbar.getExpression());
            refresh();
        }
    }

    public void setPropertyType(Class clazz) {
        // The same filtered list goes to the toolbar and the test action, so both offer identical
        // properties.
        Collection<ObjectProperty> properties = getPropertiesFor(clazz, this.properties);
        toolbar.setProperties(clazz, properties);
        propertyList.setProperties(properties);
    }

    public String getDescription() {
        return description;
    }

    /**
     * Always accepts; this panel performs no validation.
     */
    public boolean isCorrect() {
        return true;
    }

    @Override
    public String toString() {
        return title;
    }

    /**
     * For FileUploadEvent the result starts as a copy of the entity properties; for any other
     * class it starts empty. The readable properties of clazz for each supported type are then
     * appended. Entries whose name equals labels[0] are dropped, and the list is sorted.
     */
    private Collection<ObjectProperty> getPropertiesFor(Class clazz, Collection<ObjectProperty> entityProperties) {
        boolean enabled = FlowSwitch.enabled;
        List<ObjectProperty> result;

        // Identity comparison: a subclass of FileUploadEvent does not receive the entity
        // properties.
        if (clazz == FileUploadEvent.class) {
            result = new LinkedList<ObjectProperty>(entityProperties);
        } else {
            result = new LinkedList<ObjectProperty>();
        }

        for (Class type : supportedTypes) {
            result.addAll(CollectionTools.list(ObjectProperty.getReadableProperties(clazz, type)));
            if (enabled) {
                break;
            }
        }

        // Removes an entry whose name matches labels[0]. The list is then sorted in the natural
        // order of ObjectProperty.
        for (int i = 0; i < result.size(); i++) {
            if (result.get(i).getName().equals(labels[0])) {
                result.remove(i);
            }
            if (enabled) {
                break;
            }
        }

        Collections.sort(result);
        return result;
    }

    void refresh() {
        // Before any expression is set there is nothing to draw, so the tree is left as it is.
        if (rootNode == null) return;
        // The tree is cleared and repopulated from the root on each call. Nodes removed from the
        // model therefore vanish from the view.
        tree.clearNodes();
        tree.setRoot(rootNode);

        addNodeRecursively(rootNode, rootNode.getFirstChild());
        addNodeRecursively(rootNode, rootNode.getSecondChild());
        // revalidate and repaint make Swing lay out and draw the rebuilt node set at once.
        tree.revalidate();
        tree.repaint();
        summaryArea.setText(getExpression().toString());
    }

    private ExpressionNode getSelectedNode() {
        TreePath path = tree.getSelectionPath();
        if (path == null) return null;

        // Assumes every Tree node is a DefaultMutableTreeNode whose user object is the
        // ExpressionNode it stands for, as added by addNodeRecursively.
        DefaultMutableTreeNode mutableTreeNode = (DefaultMutableTreeNode)path.getLastPathComponent();
        return (ExpressionNode)mutableTreeNode.getUserObject();
    }

    private void updateSelection(TreeSelectionEvent e) {
        ExpressionNode node = getSelectedNode();
        // Clearing the selection leaves the toolbar on the last node it was given.
        if (node != null) {
            toolbar.setNode(node);
        }
    }

    /**
     * Static bridge to the private updateSelection, for callers that hold a panel reference.
     */
    static void handleSelectionChanged(ExpressionPanel ep, TreeSelectionEvent tse) {
        ep.updateSelection(tse);
    }


    /**
     * A one-character input has that character XORed with 14. Longer or empty inputs pass through
     * unchanged. The array is returned for decodeString.
     */
    private static char[] decodeChars(String string) {

        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (((int)chars[0])^ 14);
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index mod 5: 8, 104, 82, 96, 14. For
     * example, index 7 gives 7 % 5 = 2, so key 82. The result is interned, so equal keys share one
     * String instance.
     */
    private static String decodeString(char[] string) {

        char[] chars = string;
        int c0 = chars.length;
        for (int c1 = 0; c0 > c1; c1 = c1 + 1) {
            char c2 = chars[c1];
            chars[c1] = (char) (((int) c2) ^
                (c1 % 5 == 0 ? 8 :
                    (c1 % 5 == 1 ? 104 :
                        (c1 % 5 == 2 ? 82 :
                            (c1 % 5 == 3 ? 96 : 14))
                    )
                )
            );
        }
        return new String(chars).intern();
    }

    static {
        // Static initializers run in textual order, so these four keys are set before the labels
        // array below. Both are ready before any constructor runs.
        propertiesTitleKey = decodeString(decodeChars(""));
        rootLabelKey = decodeString(decodeChars(""));
        treeTitleKey = decodeString(decodeChars(""));
        valueLabelKey = decodeString(decodeChars(""));
    }

    /**
     * Five strings used by index: 0 is a property name to exclude, 2 is the tree's root label, and
     * 1, 3 and 4 are BorderLayout constraints in the constructor.
     */
    private static final String[] labels = new String[] {
        decodeString(decodeChars(""))
, decodeString(decodeChars(""))
, decodeString(decodeChars(""))
, decodeString(decodeChars(""))
, decodeString(decodeChars(""))
    };
}
