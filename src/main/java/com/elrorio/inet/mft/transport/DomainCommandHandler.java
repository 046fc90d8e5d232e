package com.elrorio.inet.mft.transport;

import com.elrorio.inet.mft.common.Domain;

/**
 * Bound in a web service of a domain for the sessions it starts: tells the domain of each session's commands and
 * replies, as {@link CommandListener} does for the other transports (the web service reports none
 * of its requests as commands, so nothing reaches it there yet).
 */
public class DomainCommandHandler extends CommandListener {

    public DomainCommandHandler(Domain domain) {
        super(domain);
    }
}
