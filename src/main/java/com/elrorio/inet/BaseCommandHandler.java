package com.elrorio.inet;

import com.elrorio.inet.vfs.VirtualFileSystem;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.EventContext;

public abstract class BaseCommandHandler {
    public VirtualFileSystem getFileSystem(EventContext eventContext) {
        return null;
    }

    public void checkPermission(Session session, VirtualFile virtualFile) {
    }

    public StreamTransferTask startSession(Session session) {
        return null;
    }

    public Object getAccount(EventContext eventContext) {
        return null;
    }

    public void showErrorById(Session session, int value) {
    }

    public void showError(Session session, int value, String text) {
    }

    public void addListeners(Session session, Codec2[] codec2s) {
    }
}
