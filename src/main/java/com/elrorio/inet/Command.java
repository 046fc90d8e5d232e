package com.elrorio.inet;

import com.elrorio.inet.d.TaskModel;
import com.elrorio.inet.security.KeyParameters;

/**
 * A step an SSH client runs on its connection (sign in, start a command...), configured, run, and
 * asked afterwards for its messages and error.
 */
public interface Command extends Runnable {
    String getMessages();

    Throwable getError();

    void setModel(TaskModel model);

    void setName(String name);

    void setChannel(Connector2 channel);

    /** The sign-in parameters of the connection. */
    void setConnectionInfo(KeyParameters info);

    Object clone();
}
