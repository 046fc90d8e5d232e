package com.elrorio.inet.mft.transport;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.DirectoryChangeEvent;
import com.elrorio.inet.mft.transport.events.DirectoryCreateEvent;
import com.elrorio.inet.mft.transport.events.DirectoryDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileRenameEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.vfs.ChangeDirectoryRequest;
import com.elrorio.inet.vfs.DirectoryCreateTask;
import com.elrorio.inet.vfs.FileAccessEvent;
import com.elrorio.inet.vfs.FileOffsetEvent;
import com.elrorio.inet.vfs.FileRenameTask;
import com.elrorio.inet.vfs.FinishDeleteTask;
import com.elrorio.inet.vfs.FinishUploadTask;
import com.elrorio.inet.vfs.VirtualFileEventHandler;
import com.elrorio.util.Assert;

/**
 * Bound for the {@link BindEvent} of each session of a domain's transport: tells the domain of the
 * session's file transfers and file system changes, as the session's file system reports them
 * (a file written or read to its end, renamed or deleted, a directory made, deleted or entered).
 * The audit log, the statistics, the search index and the triggers act on them.
 */
public class TransferListener implements MessageHandler, VirtualFileEventHandler, FinishUploadTask.Handler,
        FileRenameTask.Handler, FinishDeleteTask.Handler, DirectoryCreateTask.Handler, ChangeDirectoryRequest.Handler {

    private final Domain domain;

    public TransferListener(Domain domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }

    public void handle(BindEvent event) {
        Session session = event.getSession();
        session.bind(FileOffsetEvent.class, this);
        session.bind(FinishUploadTask.class, this);
        session.bind(FileRenameTask.class, this);
        session.bind(FinishDeleteTask.class, this);
        session.bind(DirectoryCreateTask.class, this);
        session.bind(ChangeDirectoryRequest.class, this);
    }

    /** A file written: its length, and the properties of the upload (a web upload form's fields). */
    public void handleFileOffset(FileOffsetEvent event) {
        new FileUploadEvent(domain, getSession(event), event.getAccount(), event.getFile(), event.getOffset(),
                event.isSuccessful()).setProperties(event.getProperties()).fire();
    }

    /** A file read: the bytes read. */
    public void handle(FinishUploadTask event) {
        new FileDownloadEvent(domain, getSession(event), event.getAccount(), event.getFile(), event.getLength(),
                event.isSuccessful()).fire();
    }

    public void handle(FileRenameTask event) {
        new FileRenameEvent(domain, getSession(event), event.getAccount(), event.getFile(), event.getTarget(),
                event.isSuccessful()).fire();
    }

    public void handle(FinishDeleteTask event) {
        if (event.isDirectory()) {
            new DirectoryDeleteEvent(domain, getSession(event), event.getAccount(), event.getFile(),
                    event.isSuccessful()).fire();
        } else {
            new FileDeleteEvent(domain, getSession(event), event.getAccount(), event.getFile(),
                    event.isSuccessful()).fire();
        }
    }

    public void handle(DirectoryCreateTask event) {
        new DirectoryCreateEvent(domain, getSession(event), event.getAccount(), event.getFile(),
                event.isSuccessful()).fire();
    }

    public void handle(ChangeDirectoryRequest event) {
        new DirectoryChangeEvent(domain, getSession(event), event.getAccount(), event.getPrevious(), event.getFile(),
                event.isSuccessful()).fire();
    }

    private static Session getSession(FileAccessEvent event) {
        return event.getContext() instanceof Session ? (Session) event.getContext() : null;
    }
}
