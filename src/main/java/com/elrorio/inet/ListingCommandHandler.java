package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ListingCommandHandler extends EventHandler {

    void handle(ListingCommand listingCommand);
}
