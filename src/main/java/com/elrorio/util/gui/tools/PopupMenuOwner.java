package com.elrorio.util.gui.tools;

import java.awt.Component;

/**
 * An item with a context menu.
 */
public interface PopupMenuOwner {

    /** Shows the menu at a point of the invoking component. */
    void showMenu(Component invoker, int x, int y);
}
