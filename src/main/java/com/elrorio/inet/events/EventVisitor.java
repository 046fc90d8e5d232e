package com.elrorio.inet.events;

import java.util.EventListener;

/**
 * Hears what an SFTP client does; each event calls the method for its kind.
 */
public interface EventVisitor extends EventListener {

    void onLogin(LoginEvent event);

    void onListing(ListingEvent event);

    void onReply(ReplyEvent event);

    void onProgress(ProgressEvent event);

    void onStatus(StatusEvent event);

    void onConnected(ConnectedEvent event);

    void onIdle(IdleEvent event);

    void onFileTransferred(FileTransferredEvent event);

    void onDirectoryChange(DirectoryChangeEvent event);

    void onFtpReply(FtpReplyEvent event);

    void onRename(RenameEvent event);
}
