package com.elrorio.inet;

import java.io.IOException;

/**
 * The default step an SSH client runs once connected: signing in. It needs the client side of the
 * SSH transport, which is not in the tree (see {@link Transport}): it ends with that error.
 */
public class DefaultConnectTask extends AbstractTransferTask {
    public DefaultConnectTask() {
    }

    private DefaultConnectTask(DefaultConnectTask task) {
        super(task);
    }

    public Object clone() {
        return new DefaultConnectTask(this);
    }

    protected void execute() throws Exception {
        throw new IOException("SSH client transport");
    }
}
