package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface FileEvent extends EventHandler {

    void handleLanguageChange(AddressMessage2 event);
}
