package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ItemArrayEventHandler extends EventHandler {

    void onItemArray(ItemArrayEvent itemArrayEvent);
}
