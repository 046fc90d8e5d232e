package com.elrorio.inet;

import com.elrorio.inet.vfs.VirtualFile;

/**
 * The base of the channel file-protocol handlers that answer {@link TextEvent}, the request for a path's
 * attributes (the file system has no links, so the path's own): bound for the session's start, a
 * subclass binds itself for the request and attaches its codecs. The attributes of the path in the
 * user's file system are answered, a path it doesn't have with {@link #replyError}, a failure with
 * {@link #replyFailure}.
 */
public abstract class BaseDirectoryHandler extends AbstractAttributeHandler implements TextEventHandler {
    public void runHandlers(Session session, EventHandler2[] codecs) {
        attachAll(session, codecs);
    }

    public void handle(TextEvent request) {
        Session session = request.getSession();
        try {
            VirtualFile file = getVfsSession(session).getFile(request.getText());
            if (file.exists())
                new TargetCommand(session, request.getId(), new FileAttributes(file.asFileInfo())).send();
            else
                replyError(session, request.getId());
        } catch (Throwable t) {
            replyFailure(session, request.getId());
        } finally {
            request.setHandled();
        }
    }

    protected abstract void replyError(Session session, long id);

    protected abstract void replyFailure(Session session, long id);
}
