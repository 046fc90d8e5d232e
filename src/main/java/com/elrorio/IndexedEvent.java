/*
 * Event carrying an int index beside its source; the index is stored and returned unchanged, with
 * no range check.
 */
package com.elrorio;

import java.util.EventObject;

public class IndexedEvent extends EventObject {
    // instance data
    private int index;

    public IndexedEvent(Object source, int index) {
        super(source);

        this.index = index;
    }

    /**
     * @return index
     */
    public int getIndex() {
        return index;
    }
}
