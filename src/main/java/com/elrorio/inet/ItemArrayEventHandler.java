package com.elrorio.inet;

public interface ItemArrayEventHandler {
    void onItemArray(ItemArrayEvent itemArrayEvent);
}
