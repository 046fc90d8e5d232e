package com.elrorio.util.gui.tools;

/**
 * A list of rows whose order the user may change.
 */
public interface RowList {

    /** @return the row's new index */
    int moveUp(int row);

    /** @return the row's new index */
    int moveDown(int row);
}
