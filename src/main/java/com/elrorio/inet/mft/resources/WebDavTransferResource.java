package com.elrorio.inet.mft.resources;

import com.elrorio.WebDavSession;
import com.elrorio.util.resources.ResourceDescriptor;

/**
 * An open session with a WebDAV server, kept in a domain's resource pool.
 */
public class WebDavTransferResource extends FileTransferResource {

    public WebDavTransferResource(ResourceDescriptor descriptor, WebDavSession session) {
        super(descriptor, session);
    }
}
