package com.elrorio.inet.mft;

import com.elrorio.inet.mft.subsystems.docviewer.Document;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the document viewer to convert a file of a domain for the web view, into a directory.
 */
public class ConvertDocumentRequest extends AbstractEvent {

    private final String sourcePath;
    private final String directory;
    private final String name;
    private Document document;
    private Exception error;

    public ConvertDocumentRequest(EventContext domain, String sourcePath, String directory, String name) {
        super(domain);
        Assert.notNull(sourcePath);
        this.sourcePath = sourcePath;
        Assert.notNull(directory);
        this.directory = directory;
        Assert.notNull(name);
        this.name = name;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public String getDirectory() {
        return directory;
    }

    public String getName() {
        return name;
    }

    public Document getDocument() {
        return document;
    }

    public void setResult(Document document) {
        this.document = document;
        setHandled();
    }

    public void setError(Exception error) {
        this.error = error;
        setHandled();
    }

    /**
     * @throws HandleException where no document viewer runs, or with the error of the conversion
     * as its cause
     */
    public ConvertDocumentRequest execute() throws HandleException {
        iterateHandlers();
        assertHandled();
        if (error != null) {
            HandleException failure = new HandleException(this);
            failure.initCause(error);
            throw failure;
        }
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ManagementListener) handler).handle(this);
    }
}
