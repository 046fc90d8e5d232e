package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Tells the panels the statistics of a domain. */
public final class StatisticsEvent extends AbstractEvent {

    private final String name;
    private final Statistics statistics;

    public StatisticsEvent(EventContext context, String name, Statistics statistics) {
        super(context);
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(statistics);
        this.statistics = statistics;
    }

    /** @return the name of the domain */
    public String getName() {
        return name;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    public void fire() {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((NavigationNode) handler).onStatisticsChanged(this);
    }
}
