package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

/** A tree item that shows the statistics of its domain. */
public interface NavigationNode extends EventHandler {

    void onStatisticsChanged(StatisticsEvent event);
}
