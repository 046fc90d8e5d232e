package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.PendingMessage;
import com.elrorio.inet.Session;

public final class StatisticsCommand implements Command {

    public String getName() {
        return "";
    }

    public String getUsage() {
        return "";
    }

    public PendingMessage parse(Session session, String arguments) {
        return arguments.length() == 0 ? new DomainListEvent(session) : new StatisticsEvent(session, arguments);
    }
}
