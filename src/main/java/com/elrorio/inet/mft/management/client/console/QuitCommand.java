package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.PendingMessage;
import com.elrorio.inet.Session;

public final class QuitCommand implements Command {

    public String getName() {
        return "quit";
    }

    public String getUsage() {
        return "quit";
    }

    public PendingMessage parse(Session session, String arguments) {
        return new QuitEvent(session);
    }
}
