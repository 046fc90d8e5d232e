package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainLister;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Raises the clock tick ({@link CurrentTimeEvent}) from the application's timer, every second, in
 * the application and in each of its domains.
 */
public class MetronomeTask extends TimerTask {

    private final EventContext context;

    public MetronomeTask(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    @Override
    public void run() {
        try {
            new CurrentTimeEvent(context).fire();
            for (Domain domain : new DomainLister(context).dispatch().getDomains()) {
                new CurrentTimeEvent(domain).fire();
            }
        } catch (RuntimeException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.toString(), e);
        }
    }
}
