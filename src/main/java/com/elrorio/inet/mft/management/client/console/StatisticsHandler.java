package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

public interface StatisticsHandler extends EventHandler {

    void handle(StatisticsEvent event);
}
