package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;

/**
 * Disposes the application when the virtual machine shuts down.
 */
public class ShutdownTask implements Runnable {

    private final ServerApplication application;

    public ShutdownTask(ServerApplication application) {
        Assert.notNull(application);
        this.application = application;
    }

    public void run() {
        ServerApplication.disposeApplication(application);
    }
}
