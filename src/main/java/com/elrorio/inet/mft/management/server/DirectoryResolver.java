package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import java.io.File;

/**
 * Asks the domain manager for the directory of a domain (where its services keep their files).
 */
public class DirectoryResolver extends AbstractDomainEvent {


    public DirectoryResolver(EventContext context, Domain domain) {
        super(domain);
    }

    private File directory;

    public File getDirectory() {
        return directory;
    }

    public void setDirectory(File directory) {
        this.directory = directory;
        setHandled();
    }

    public DirectoryResolver resolve() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DomainLifecycleHandler) handler).handle(this);
    }
}
