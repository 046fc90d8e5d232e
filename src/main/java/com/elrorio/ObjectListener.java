package com.elrorio;

import java.util.EventListener;

/**
 * A single callback receives an IndexedEvent; extending EventListener marks this as a listener
 * type.
 */
public interface ObjectListener extends EventListener {

    void onIndexed(IndexedEvent event);
}
