package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.Session;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Raised in a domain when a file has been uploaded (bytes: those transferred). Its properties (the
 * fields of a web upload form) reach the triggers as variables, by name.
 */
public class FileUploadEvent extends AbstractFileSystemEvent {

    private final long bytes;

    private final Map<String, String> properties = new LinkedHashMap<String, String>();

    public FileUploadEvent(EventContext domain, Session session, Account account, VirtualFile file, long bytes, boolean success) {
        super(domain, session, account, file, success);
        this.bytes = bytes;
    }

    public long getBytes() {
        return bytes;
    }

    /** Takes the properties of the upload (those the file system's event carries). */
    public FileUploadEvent setProperties(Map<String, String> properties) {
        this.properties.putAll(properties);
        return this;
    }

    /** @return the names of the upload's properties */
    public Iterator<String> getPropertyNames() {
        return properties.keySet().iterator();
    }

    /** @return the value of the upload's property, null where it is not set */
    public String getProperty(String name) {
        return properties.get(name);
    }

    public FileUploadEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(FileUploadEvent event);
    }
}
