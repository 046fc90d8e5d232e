package com.elrorio.util.gui.tools;

/**
 * An item with an identifier unique in the application.
 */
public interface Identifiable {

    String getId();
}
