package com.elrorio.inet;

import com.elrorio.inet.util.connection.PassiveSocketConnector;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.MultiThreadedExecutor;
import com.elrorio.inet.util.connection.ConnectionTask;

public class ConnectionAcceptorTask extends ConnectionTask {
    private MultiThreadedExecutor multiThreadedExecutor;
    private EventContext eventContext;
    private PassiveSocketConnector passiveSocketConnector;

    public ConnectionAcceptorTask(PassiveSocketConnector passiveSocketConnector, EventContext eventContext, MultiThreadedExecutor multiThreadedExecutor) {
        this.passiveSocketConnector = passiveSocketConnector;
        this.eventContext = eventContext;
        this.multiThreadedExecutor = multiThreadedExecutor;
    }
}
