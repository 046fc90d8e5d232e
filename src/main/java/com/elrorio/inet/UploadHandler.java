/*
 * Handles upload data events for a session. On bind it registers itself for DataEvent2 and
 * attaches its logging and argument hooks. Each event's data is resolved through ListingEncoder to
 * a VirtualFileStream, whose file is checked for permission and may get a new modification time,
 * before an indexed status event reports the result.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.CheckPermissionTask;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;

public class UploadHandler extends AbstractAttributeHandler implements DataEventVisitor {
    
    /**
     * One hook array is shared by every session this handler binds.
     */
    private static final EventHandler2[] handlers = {
        new LoggingHook(),
        new ArgumentGuard()
    };
    
    
    public void handle(BindEvent e) {
        Session s = e.getSession();
        
        // register this handler for upload requests and attach the hooks
        s.bind(DataEvent2.class, this);
        attachAll(s, handlers);
    }

    public void visit(DataEvent2 e) {
        Session s = e.getSession();
        try {
            // If resolve returns anything other than a VirtualFileStream, the cast throws
            // ClassCastException, which the catch below turns into status 4.
            VirtualFileStream vfs = (VirtualFileStream) ListingEncoder.resolve(e.getData(), s);

            // may check permissions
            VirtualFile f = vfs.getFile();
            prepareFile(s, f);
            
            // may set the modification time
            applyModificationTime(f, e);
            
            sendSuccess(s, e.getId());
        } catch (Throwable t) {
            sendFailure(s, e.getId(), t);
        } finally {
            // The event is marked handled whether the reply was success or failure.
            e.setHandled();
        }
    }
    
 
    protected void prepareFile(Session session, VirtualFile file) throws PermissionException {
        new CheckPermissionTask(session, getAccount(session), file).verify();
    }
    
    protected void applyModificationTime(VirtualFile file, DataEvent2 e) throws IOException {
        Long mtime = e.getDataType().getModificationTime();
        if (mtime != null) {
            // The data type's time value is scaled by 1000, so 60 becomes 60000. A null value
            // skips the update.
            file.setModificationTime(1000L * mtime.longValue());
        }  
    }
    
    protected void sendSuccess(Session session, long index) {
        new IndexedEvent(session, index, 0).send();
    }

    /**
     * HandleException and its subclasses map to status 3, and all other failures to 4. Success
     * sends 0.
     */
    protected void sendFailure(Session session, long index, Throwable t) {
        if (t instanceof HandleException) {
            new IndexedEvent(session, index, 3).send();
        } else {
            new IndexedEvent(session, index, 4).send();
        }
    }
}
