/*
 * Navigation tree for the manager window. The root tree item carries an action menu bound to the
 * client window, and the manager view's panels are attached as tree nodes. The connection panel
 * sits directly under the root and all other panels hang beneath it. removeNodes detaches those
 * children before the connection panel, which is the reverse of how addNodes builds the tree.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientWindow;
import com.elrorio.inet.mft.management.client.ManagerView;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.TreeNavigationPane;
import com.elrorio.util.gui.tools.UITools;

import javax.swing.JComponent;

final class ConfigurationTreePane extends TreeNavigationPane {
    public ConfigurationTreePane(EventContext context, ClientWindow clientWindow) {
        // The root item is an ActionMenuTreeItem built from the same context and window passed to
        // this constructor.
        super(new ActionMenuTreeItem(context, clientWindow));
        this.setBorder(UITools.createRecommendedBorder());
    }

    public void addNodes(ManagerView managerView) {
        // The connection panel is the parent of every other panel, so it is added under the root
        // before any child refers to it.
        JComponent connectionNode = managerView.getConnectionPanel();
        this.addNode(this.getRoot(), connectionNode);
        // Each remaining panel is attached as a child of the connection node, in this call
        // sequence.
        this.addNode(connectionNode, managerView.getLogPanel());
        this.addNode(connectionNode, managerView.getSecurityPanel());
        this.addNode(connectionNode, managerView.getSchedulePanel());
        this.addNode(connectionNode, managerView.getUploadPanel());
        this.addNode(connectionNode, managerView.getThemePanel());
        this.addNode(connectionNode, managerView.getLanguagePanel());
        this.addNode(connectionNode, managerView.getServicePanel());
        this.addNode(connectionNode, managerView.getTimeAccessPanel());
        this.addNode(connectionNode, managerView.getPasswordPanel());
        this.addNode(connectionNode, managerView.getDatabasePanel());
        this.addNode(connectionNode, managerView.getAdvancedPanel());
        this.addNode(connectionNode, managerView.getNetworkPanel());
        this.addNode(connectionNode, managerView.getLoggingPanel());
        this.addNode(connectionNode, managerView.getUpdatePanel());
        this.addNode(connectionNode, managerView.getStatusPanel());
        this.addNode(connectionNode, managerView.getHelpPanel());
    }

    public void removeNodes(ManagerView managerView) {
        // Children are detached first and the connection panel last, so the parent is still in the
        // tree while its children are removed. The child order is not an exact mirror of addNodes;
        // for example the database panel is added after the password panel but removed before it.
        this.removeNode(managerView.getHelpPanel());
        this.removeNode(managerView.getStatusPanel());
        this.removeNode(managerView.getUpdatePanel());
        this.removeNode(managerView.getLoggingPanel());
        this.removeNode(managerView.getNetworkPanel());
        this.removeNode(managerView.getAdvancedPanel());
        this.removeNode(managerView.getPasswordPanel());
        this.removeNode(managerView.getDatabasePanel());
        this.removeNode(managerView.getLanguagePanel());
        this.removeNode(managerView.getServicePanel());
        this.removeNode(managerView.getTimeAccessPanel());
        this.removeNode(managerView.getThemePanel());
        this.removeNode(managerView.getUploadPanel());
        this.removeNode(managerView.getSchedulePanel());
        this.removeNode(managerView.getSecurityPanel());
        this.removeNode(managerView.getLogPanel());
        // Removed last, after every panel that was added beneath it.
        this.removeNode(managerView.getConnectionPanel());
    }
}
