package com.elrorio.inet;

import java.io.FileNotFoundException;

import com.elrorio.inet.vfs.FinishDeleteTask;
import com.elrorio.inet.vfs.TransferStatus;
import com.elrorio.inet.vfs.VirtualFile;

/**
 * The base of the channel file-protocol handlers that answer {@link PayloadEvent}, the request that
 * removes a directory: bound for the session's start, a subclass binds itself for the request and
 * attaches its codecs. The directory is deleted from the user's file system where the delete
 * permission check lets it, and the deletion is told to the session's listeners; a path that is no
 * directory, a refusal or an error is answered as failed.
 */
public abstract class AbstractResultReporter extends AbstractAttributeHandler implements PayloadEventHandler {
    public void runHandlers(Session session, EventHandler2[] codecs) {
        attachAll(session, codecs);
    }

    public void onPayload(PayloadEvent request) {
        Session session = request.getSession();
        try {
            String path = request.getPayloadText();
            VirtualFile directory = getVfsSession(session).getFile(path);
            if (!directory.isDirectory()) {
                throw new FileNotFoundException(path);
            }
            new TransferStatus(session, getAccount(session), directory).check();
            directory.delete(false);
            new FinishDeleteTask(session, getAccount(session), directory, true, true).execute();
            reportSuccess(session, request.getId());
        } catch (Throwable t) {
            reportFailure(session, request.getId(), t);
        } finally {
            request.setHandled();
        }
    }

    protected abstract void reportSuccess(Session session, long id);

    protected abstract void reportFailure(Session session, long id, Throwable error);
}
