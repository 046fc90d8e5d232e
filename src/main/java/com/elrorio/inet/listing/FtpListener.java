package com.elrorio.inet.listing;

import java.util.EventListener;

/**
 * Hears what an FTP client does; each event calls the method for its kind.
 */
public interface FtpListener extends EventListener {

    /** A directory was removed. */
    void onListing(ShortcutEntry event);

    /** A file was deleted. */
    void onReply(DeviceEntry event);

    /** Bytes of a transfer went through. */
    void onProgress(ProgressEntry event);

    /** A directory was made. */
    void onTransferStart(LinkEntry event);

    /** The current directory changed. */
    void onConnected(DirectoryEntry event);

    /** A command was sent. */
    void onIdle(CommandSentEvent event);

    /** The client connected to a host. */
    void onLogin(FileEntry event);

    /** The control connection was found lost. */
    void onDisconnect(DisconnectEntry event);

    /** The client disconnected from a host. */
    void onDirectoryChange(TextEntry event);

    /** A file was stored on the server. */
    void onFileTransferred(TransferEntry event);

    /** A directory listing was read. */
    void onClose(CloseEntry event);

    /** A file was renamed. */
    void onWait(WaitEntry event);

    /** A reply was read. */
    void onTimeout(ResponseReceivedEvent event);

    /** A file was retrieved from the server. */
    void onRename(RenameEntry event);
}
