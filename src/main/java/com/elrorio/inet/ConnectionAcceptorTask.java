package com.elrorio.inet;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.ConnectionTask;
import com.elrorio.inet.util.connection.PassiveSocketConnector;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.MultiThreadedExecutor;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Waits for connections; each one gets a session in the service's context, the service's handlers
 * bind themselves in it and a task runs it.
 */
public class ConnectionAcceptorTask extends ConnectionTask {

    private final PassiveSocketConnector connector;
    private final EventContext context;
    private final MultiThreadedExecutor executor;
    private final Logger logger = Logger.getLogger(ConnectionAcceptorTask.class.getName());

    public ConnectionAcceptorTask(PassiveSocketConnector connector, EventContext context, MultiThreadedExecutor executor) {
        Assert.notNull(connector);
        Assert.notNull(context);
        Assert.notNull(executor);
        this.connector = connector;
        this.context = context;
        this.executor = executor;
    }

    public void run() {
        executor.start();
        try {
            connector.open();
            while (!isCancelled()) {
                Connection connection = connector.openConnection();
                if (isCancelled()) {
                    connection.close();
                    break;
                }
                try {
                    Session session = new ContextHandle(context, connection, true);
                    new BindEvent(context, session).fire();
                    executor.addTask(new ConnectionTask2(session));
                } catch (RuntimeException e) {
                    logger.log(Level.WARNING, String.valueOf(connection), e);
                    connection.close();
                }
            }
        } catch (IOException e) {
            if (!isCancelled()) logger.log(Level.WARNING, String.valueOf(context.getName()), e);
        } finally {
            connector.close();
            executor.stop();
        }
    }

    public void cancel() {
        super.cancel();
        connector.close();
    }
}
