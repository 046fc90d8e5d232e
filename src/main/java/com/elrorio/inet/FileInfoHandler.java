/*
 * Answers file information requests against a session's virtual file system. On a bind event it
 * registers itself for EncodedDataCommand and attaches the shared attribute read, write and list
 * handlers to the session. handleFileInfo resolves the command text as a path and replies with one
 * encoded file entry, or with an error event if anything fails.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.VfsPaths;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.FileInfo;

public class FileInfoHandler extends AbstractAttributeHandler implements BindEventHandler {
    /**
     * The array is static, so every session gets the same three handler instances on bind.
     */
    private static final EventHandler2[] handlers = {
            new AttributeReadHandler(),
            new AttributeWriteHandler(),
            new AttributeListHandler()
    };

    public void handle(final BindEvent evt) {
        Session session = evt.getSession();
        session.bind(EncodedDataCommand.class, this);
        attachAll(session, handlers);
    }

    public void handleFileInfo(final EncodedDataCommand command) {
        Session session = command.getSession();
        try {
            VirtualFile file = getVfsSession(session).getFile(command.getText());
            FileInfo fileInfo = file.asFileInfo();
            // an empty name stands for the root
            fileInfo.setName(file.getName().length() != 0 ? file.getName() : VfsPaths.getSeparator());
            sendFileInfo(session, command.getId(), fileInfo);
        } catch (Throwable ex) {
            sendError(session, command.getId());
        } finally {
            command.setHandled();
        }
    }

    protected void sendFileInfo(final Session session, final long id, final FileInfo fileInfo) {
        // The reply is a one-element EncodedFileName array tagged with the request id.
        new ItemArrayEvent(session, id, new EncodedFileName[]{new EncodedFileName(fileInfo)}).send();
    }

    protected void sendError(final Session session, final long id) {
        new IndexedEvent(session, id, 4).send();
    }
}
