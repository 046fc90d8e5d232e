/*
 * Event handler contract whose single callback receives a KeyStoreLoader to act on.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface DeleteAccountAction extends EventHandler {

    void handle(KeyStoreLoader loader);
}
