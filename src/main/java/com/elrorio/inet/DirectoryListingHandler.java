/*
 * Answers directory-listing commands for a session. On binding, it registers itself for
 * ByteDataCommand and attaches three shared helper handlers. Each command's text is resolved as a
 * path in the session's virtual file system. A directory is permission-checked, listed, encoded
 * and sent back as a binary reply, and the batch source is stored on the session. A missing path
 * gets status 2, an existing non-directory gets status 4, and a thrown error gets status 3 or 4.
 * The finally block marks the command handled on every path.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.VfsPaths;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.FileInfo;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

public class DirectoryListingHandler extends AbstractAttributeHandler implements RequestHandler2 {

    /**
     * This static array is shared by every session this handler binds, so the same three helper
     * instances are attached to all of them.
     */
    private static final EventHandler2[] handlers = {
        new ListingGuard(),
        new ChannelPlugin(),
        new ArgumentGuard()
    };

    public void handle(BindEvent event) {
        Session session = event.getSession();
        session.bind(ByteDataCommand.class, this);
        attachAll(session, handlers);
    }

    public void handle(final ByteDataCommand command) {                               
        final Session session = command.getSession();        
        try {            
            VirtualFileSystem vfs = getVfsSession(session);                        
            VirtualFile parent = vfs.getFile(command.getText());
            if (parent.isDirectory()) {
                checkPermission(session, parent);                
                FileInfo[] infos = listEntries(vfs, parent);
                final FileInfoBatchSource source = new FileInfoBatchSource(session, getAccount(session), infos, parent);
                byte[] listing = ListingEncoder.encode(session, source);                                                               
                // Keeps the batch source on the session, using the encoded listing array itself as
                // the attribute key.
                session.setAttribute(listing, source);
                sendListing(session, command.getId(), listing);               
            } else 
            if (!parent.exists()) {
                sendNotFound(session, command.getId());
            } else {
                sendError(session, command.getId(), null);
            }                 
        } catch (Throwable e) {
            sendError(session, command.getId(), e);  
            return;
        } finally {
            command.setHandled();
        }                
    }                    

    protected void checkPermission(Session session, VirtualFile directory) throws PermissionException {
        new com.elrorio.inet.vfs.ListPermissionCheck(session, getAccount(session), directory).check();
    }
    
    protected void sendListing(Session session, long id, byte[] data) {
        BinaryEvent2 event = new BinaryEvent2(session, id, data);
        event.send();
    }
    
    protected void sendNotFound(Session session, long id) {
        IndexedEvent event = new IndexedEvent(session, id, 2);
        event.send();
    }
    
    /**
     * A HandleException maps to status 3. A null argument, which is passed for an existing
     * non-directory, maps to status 4, as does every other throwable.
     */
    protected void sendError(Session session, long id, Throwable ex) {
        IndexedEvent event = null;
        if (ex instanceof HandleException) {
            event = new IndexedEvent(session, id, 3);                            
        } else {
            event = new IndexedEvent(session, id, 4);                            
        }
        event.send();
    }
        
    // Lists nothing when the parent directory forbids browsing its subdirectories.
    protected FileInfo[] listEntries(VirtualFileSystem vfs, VirtualFile directory) throws Exception {  
        VirtualFile parent = vfs.getFile(VfsPaths.getParentPath(directory.getPath()));
        FileInfo[] infos = new FileInfo[0];
        // A directory whose parent lookup yields null, or whose parent path resolves to the
        // directory's own path, is always listed whatever the permissions say.
        if ((parent == null) || (parent.getPath().equals(directory.getPath())) || 
                (parent.getAccessPermissions().isSubdirectoriesBrowsingAllowed()))  {
            infos = vfs.listFiles(directory.getPath());        
        }
        return infos;
    }
}
