package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.PopupMenuOwner;
import com.elrorio.util.gui.tools.TreeItem;

/** A tree item with a popup menu. */
public interface PopupMenuNode extends PopupMenuOwner, TreeItem {


}
