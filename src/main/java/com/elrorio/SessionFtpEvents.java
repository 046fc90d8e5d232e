package com.elrorio;

import com.elrorio.inet.event.SessionComparedEvent;
import com.elrorio.inet.event.SessionDualValueEvent;
import com.elrorio.inet.event.SessionListener;
import com.elrorio.inet.event.SessionMessageEvent;
import com.elrorio.inet.event.SessionStatusEvent;
import com.elrorio.inet.event.SessionStringPairEvent;
import com.elrorio.inet.event.SessionSymlinkEvent;
import com.elrorio.inet.event.SessionTransferEvent;
import com.elrorio.inet.listing.CloseEntry;
import com.elrorio.inet.listing.CommandSentEvent;
import com.elrorio.inet.listing.DeviceEntry;
import com.elrorio.inet.listing.DirectoryEntry;
import com.elrorio.inet.listing.DisconnectEntry;
import com.elrorio.inet.listing.FileEntry;
import com.elrorio.inet.listing.FtpListener;
import com.elrorio.inet.listing.LinkEntry;
import com.elrorio.inet.listing.ProgressEntry;
import com.elrorio.inet.listing.RenameEntry;
import com.elrorio.inet.listing.ResponseReceivedEvent;
import com.elrorio.inet.listing.ShortcutEntry;
import com.elrorio.inet.listing.TextEntry;
import com.elrorio.inet.listing.TransferEntry;
import com.elrorio.inet.listing.WaitEntry;

/**
 * Hears an FTP or FTPS client and hands its commands, replies, transfer progress, finished
 * transfers, folders made and removed and files deleted on to a session's listener as the
 * session's events; its other events (connection, directory change, rename, listing) have none.
 */
class SessionFtpEvents implements FtpListener {

    private final RemoteSession session;
    private final SessionListener listener;

    SessionFtpEvents(RemoteSession session, SessionListener listener) {
        this.session = session;
        this.listener = listener;
    }

    public void onIdle(CommandSentEvent event) {
        listener.onStatusEvent(new SessionStatusEvent(session, event.getCommand()));
    }

    public void onTimeout(ResponseReceivedEvent event) {
        listener.onMessageEvent(new SessionMessageEvent(session, event.getResponse()));
    }

    public void onProgress(ProgressEntry event) {
        listener.onTransferEvent(new SessionTransferEvent(session, event.getFirst(), event.getSecond(),
                event.getCurrent(), event.getTotal()));
    }

    public void onListing(ShortcutEntry event) {
        listener.onComparedEvent(new SessionComparedEvent(session, event.getFirst(), event.getSecond()));
    }

    public void onReply(DeviceEntry event) {
        listener.onStringPairEvent(new SessionStringPairEvent(session, event.getSource(), event.getDestination()));
    }

    public void onTransferStart(LinkEntry event) {
        listener.onDualValueEvent(new SessionDualValueEvent(session, event.getName(), event.getTarget()));
    }

    public void onConnected(DirectoryEntry event) {
    }

    public void onLogin(FileEntry event) {
    }

    public void onDisconnect(DisconnectEntry event) {
    }

    public void onDirectoryChange(TextEntry event) {
    }

    public void onFileTransferred(TransferEntry event) {
        listener.onSymlinkEvent(new SessionSymlinkEvent(session, event.getFileName(), event.getDirectory(),
                event.getSize(), event.getTime()));
    }

    public void onClose(CloseEntry event) {
    }

    public void onWait(WaitEntry event) {
    }

    public void onRename(RenameEntry event) {
        listener.onSymlinkEvent(new SessionSymlinkEvent(session, event.getName(), event.getDirectory(),
                event.getSize(), event.getTime()));
    }
}
