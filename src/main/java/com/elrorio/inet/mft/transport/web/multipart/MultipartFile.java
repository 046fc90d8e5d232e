package com.elrorio.inet.mft.transport.web.multipart;

import java.io.IOException;
import java.io.InputStream;

/**
 * A file uploaded in a multipart request.
 */
public interface MultipartFile {

    /** The name of the file as the client sent it, without its client-side directory. */
    String getName();

    long getSize();

    InputStream getInputStream() throws IOException;
}
