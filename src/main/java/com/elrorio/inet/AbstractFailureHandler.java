package com.elrorio.inet;

import com.elrorio.inet.vfs.FinishDeleteTask;
import com.elrorio.inet.vfs.TransferStatus;
import com.elrorio.inet.vfs.VirtualFile;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;

/**
 * The base of the channel file-protocol handlers that answer {@link Envelope2}, the request that removes
 * a file: bound for the session's start, a subclass binds itself for the request and attaches its codecs.
 * The file is deleted from the user's file system where the delete permission check lets it, and the
 * deletion is told to the session's listeners; a missing file, a refusal or an error is answered as failed.
 */
public abstract class AbstractFailureHandler extends AbstractAttributeHandler implements Envelope2.Handler {
    public void addListeners(Session session, EventHandler2[] codecs) {
        attachAll(session, codecs);
    }

    public void handle(Envelope2 request) {
        Session session = request.getSession();
        try {
            String path = new String(request.getData(), StandardCharsets.UTF_8);
            VirtualFile file = getVfsSession(session).getFile(path);
            if (!file.exists()) {
                throw new FileNotFoundException(path);
            }
            new TransferStatus(session, getAccount(session), file).check();
            boolean directory = file.isDirectory();
            file.delete(false);
            new FinishDeleteTask(session, getAccount(session), file, directory, true).execute();
            onSuccess(session, request.getId());
        } catch (Throwable t) {
            onFailure(session, request.getId(), t);
        } finally {
            request.setHandled();
        }
    }

    protected abstract void onSuccess(Session session, long id);

    protected abstract void onFailure(Session session, long id, Throwable error);
}
