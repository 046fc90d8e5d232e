package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.PendingMessage;
import com.elrorio.inet.Session;

/**
 * A console command: its name (the first word of a typed line), its usage line for help,
 * and the event it makes of the rest of the line. Names and usages are the program's texts, which
 * it hides: they stay empty, like its other strings.
 */
public interface Command {

    String getName();

    String getUsage();

    PendingMessage parse(Session session, String arguments);
}
