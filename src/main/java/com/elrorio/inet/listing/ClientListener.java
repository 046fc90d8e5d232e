package com.elrorio.inet.listing;

/**
 * Hears the commands a {@link CommandThread} could not run between two FTP clients.
 */
public interface ClientListener {

    void commandFailed(FtpClient client, FtpClient peer, String command, Exception error);
}
