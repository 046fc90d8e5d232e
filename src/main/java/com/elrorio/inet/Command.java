package com.elrorio.inet;

import com.elrorio.inet.d.TaskModel;
import com.elrorio.inet.security.KeyParameters;

public interface Command {
    void run();

    boolean getMessages();

    Object getError();

    void setModel(TaskModel taskModel);

    void setName(String text);

    void setChannel(Connector2 connector2);

    Command clone();

    void setConnection(Connector2 connector2);

    Throwable getFailure();

    void onStart();

    void onDone();

    void onError(Throwable throwable);

    void setConnectionInfo(KeyParameters keyParameters);
}
