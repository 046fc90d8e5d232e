package com.elrorio.inet.vfs;

import com.elrorio.util.event.Request;

/**
 * Refuses a transfer a request asked for (see {@link UploadEvent}, {@link DownloadRequest}).
 */
public class ActionDeniedException extends Request.RequestException {
    public ActionDeniedException(Request request, String message) {
        super(request, message);
    }
}
