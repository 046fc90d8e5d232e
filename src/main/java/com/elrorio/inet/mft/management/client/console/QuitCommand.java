package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.PendingMessage;
import com.elrorio.inet.Session;

public final class QuitCommand implements Command {

    public String getName() {
        return "";
    }

    public String getUsage() {
        return "";
    }

    public PendingMessage parse(Session session, String arguments) {
        return new QuitEvent(session);
    }
}
