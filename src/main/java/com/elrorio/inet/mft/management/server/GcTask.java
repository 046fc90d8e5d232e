package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.TimerTask;

/**
 * Runs the garbage collector from the application's timer, so that the memory the transfers
 * leave is given back while the server idles.
 */
public class GcTask extends TimerTask {

    private final EventContext context;

    public GcTask(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    @Override
    public void run() {
        System.gc();
    }
}
