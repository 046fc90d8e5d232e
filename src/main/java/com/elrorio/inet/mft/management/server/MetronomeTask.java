package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Raises the application's clock tick ({@link CurrentTimeEvent}) from its timer, every second.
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
        } catch (RuntimeException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.toString(), e);
        }
    }
}
