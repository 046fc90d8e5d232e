/*
 * Handles append requests for a session. On bind it registers itself for AppendRequest and
 * attaches its two hooks. Each request then resolves its path in the session's virtual file
 * system, checks permission, optionally sets the modification time and answers with an indexed
 * status event. Each step is a protected method, so a subclass can replace the check, the time
 * update or the replies.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.CheckPermissionTask;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;

public class ResumeUploadHandler extends AbstractAttributeHandler 
    implements RetrieveHandler {
    
    /**
     * One hook array is shared by every session this handler binds.
     */
    private static final EventHandler2[] handlers = {
        new PathHook(),
        new ArgumentGuard()
    };
    
    
    public void handle(BindEvent e) {
        Session s = e.getSession();
        
        // register this handler for append requests and attach the hooks
        s.bind(AppendRequest.class, this);
        attachAll(s, handlers);
    }

    /**
     * Any Throwable from path lookup, the permission check or the time update becomes a failure
     * reply carrying the request's index. The request is marked handled on every path.
     */
    public void handleRequest(AppendRequest r) {
        Session s = r.getSession();
        try {
            VirtualFile f = getVfsSession(s).getFile(r.getPath());
            
            // may check permissions
            prepareFile(s, f);
            
            // may set the modification time
            applyModificationTime(f, r);
            
            sendSuccess(s, r.getIndex());
            
        } catch (Throwable t) {
            sendFailure(s, r.getIndex(), t);
        } finally {
            r.setHandled();
        }
    }
    
    protected void prepareFile(Session session, VirtualFile file) throws PermissionException {
        new CheckPermissionTask(session, getAccount(session), file).verify();
    }
    
    protected void applyModificationTime(VirtualFile file, AppendRequest e) throws IOException {
        Long mtime = e.getAttributes().getModificationTime();
        if (mtime != null) {
            // The attribute is multiplied by 1000 before it is set, so 60 becomes 60000. A null
            // value leaves the file's time unchanged.
            file.setModificationTime(1000L * mtime.longValue());
        }  
    }    
    
    
    protected void sendSuccess(Session session, long index) {
        new IndexedEvent(session, index, 0).send();
    }

    /**
     * HandleException and its subclasses get status 3, and every other Throwable gets status 4.
     * Success uses 0.
     */
    protected void sendFailure(Session session, long index, Throwable t) {
        if (t instanceof HandleException) {
            new IndexedEvent(session, index, 3).send();
        } else {
            new IndexedEvent(session, index, 4).send();
        }
    }
    
}
