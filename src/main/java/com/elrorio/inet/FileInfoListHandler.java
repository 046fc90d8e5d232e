package com.elrorio.inet;

import com.elrorio.inet.vfs.VirtualFile;

/**
 * Serves list requests. On bind it registers itself for ListRequest on the session and attaches
 * three more handlers. It answers each request with the file's attributes, with indexed status 2
 * when the path does not exist, or with status 4 on any failure.
 */
public class FileInfoListHandler extends AbstractAttributeHandler implements RequestHandler {

    private static final EventHandler2[] modules =
            new EventHandler2[]{new AuthStep(), new ListStep(), new ArgumentGuard()};

    public void handle(BindEvent e) {
        Session s = e.getSession();
        s.bind(ListRequest.class, this);
        attachAll(s, modules);
    }

    public void handleListRequest(ListRequest r) {
        Session s = r.getSession();
        // Any Throwable, including one raised while sending the listing, becomes the error status.
        // The finally block marks the request handled in every case.
        try {
            VirtualFile f = getVfsSession(s).getFile(r.getPath());
            if (f.exists())
                sendListing(s, r.getRequestId(), f);
            else
                sendOkStatus(s, r.getRequestId());
        } catch (Throwable t) {
            sendErrorStatus(s, r.getRequestId());
        } finally {
            r.setHandled();
        }
    }

    protected void sendListing(Session s, long id, VirtualFile file) {
        new TargetCommand(s, id, new FileAttributes(file.asFileInfo())).send();
    }

    protected void sendOkStatus(Session s, long id) {
        new IndexedEvent(s, id, 2).send();
    }

    protected void sendErrorStatus(Session s, long id) {
        new IndexedEvent(s, id, 4).send();
    }

}
