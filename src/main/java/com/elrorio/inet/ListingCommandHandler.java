package com.elrorio.inet;

public interface ListingCommandHandler {
    void handle(ListingCommand listingCommand);
}
