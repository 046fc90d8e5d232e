package com.elrorio.util.gui.tools;

import javax.swing.Icon;

/**
 * An item shown as a node of a tree.
 */
public interface TreeItem {

    String getText();

    Icon getIcon();
}
