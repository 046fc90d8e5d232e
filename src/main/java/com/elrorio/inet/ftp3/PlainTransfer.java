package com.elrorio.inet.ftp3;

import com.elrorio.inet.listing.ProgressEntry;
import com.elrorio.inet.listing.ProtocolException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the data of a transfer as it is, telling the connection's listeners of the progress.
 */
class PlainTransfer extends TransferStrategy {

    PlainTransfer(Connection2 connection) {
        super(connection, 0);
    }

    @Override
    public long transfer(InputStream inStream, OutputStream outStream, String path, int mode, long totalLength,
            long startOffset) throws ProtocolException {
        try {
            byte[] buffer = new byte[8192];
            long count = 0;
            long interval = Connection2.getProgressInterval(owner);
            int read;
            while ((read = inStream.read(buffer)) != -1 && !Connection2.isAborted(owner)) {
                outStream.write(buffer, 0, read);
                count += read;
                if (count >= interval && owner.hasListeners()) {
                    owner.fireProgress(new ProgressEntry(this, path, path, mode, count + startOffset, totalLength));
                    interval = count + Connection2.getProgressInterval(owner);
                }
            }
            outStream.flush();
            owner.fireProgress(new ProgressEntry(this, path, path, mode, count + startOffset, totalLength));
            return count;
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage(), e);
        }
    }
}
