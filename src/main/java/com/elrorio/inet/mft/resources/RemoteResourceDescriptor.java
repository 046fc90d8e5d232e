package com.elrorio.inet.mft.resources;

import com.elrorio.util.resources.ResourceDescriptor;

/**
 * A remote file server a domain maps into its users' virtual file systems (FTP, SFTP, WebDAV).
 */
public interface RemoteResourceDescriptor extends ResourceDescriptor {

    String getHost();

    int getPort();

    String getUsername();

    void setUsername(String username);

    String getPassword();

    void setPassword(String password);

    /** @return whether the signed-in user's own login and password are used on the server */
    boolean getUsingCredentials();

    String getLogDirectory();

    RemoteResourceDescriptor copy();
}
