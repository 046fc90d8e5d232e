package com.elrorio.inet.client;

import com.elrorio.inet.events.FileTransferredEvent;
import com.elrorio.inet.ftp2.Data2;
import com.elrorio.inet.ftp2.Data2InputStream;
import com.elrorio.inet.ftp2.Data2OutputStream;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * How a {@link RemoteFileClient} moves a file's bytes: as they are ({@link BinaryMimeHandler}), as
 * text whose line ends each side writes its own way ({@link TextMimeHandler}), or one of the two
 * chosen by the file's MIME type ({@link MimeRouter}). Each transfer ends with a
 * {@link FileTransferredEvent} to the client's listeners.
 */
abstract class TransferMode {

    protected final RemoteFileClient client;
    private final int mode;

    protected TransferMode(RemoteFileClient client, int mode) {
        this.client = client;
        this.mode = mode;
    }

    /** 0: by MIME type, 1: text, 2: binary. */
    public int getMode() {
        return mode;
    }

    /** Remote file to a stream, from <code>offset</code> of the remote file on. */
    public void download(Data2 in, OutputStream out, long offset) throws ProtocolException {
        InputStream remote = null;
        try {
            remote = new Data2InputStream(in, offset);
            transferred(in.getName(), copy(remote, out, RemoteFileClient.getDownloadBuffer(client), false));
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage(), e);
        } finally {
            IOTools.close(remote);
        }
    }

    /** Remote file to a local file, both from <code>offset</code> on (a resumed download). */
    public void downloadFile(Data2 in, Data2 out, long offset) throws ProtocolException {
        OutputStream local = null;
        try {
            local = new Data2OutputStream(out, offset);
            download(in, local, offset);
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage(), e);
        } finally {
            IOTools.close(local);
        }
    }

    /**
     * A stream to a remote file; with an <code>offset</code>, the server holds the stream's first
     * <code>offset</code> bytes already and receives the rest.
     */
    public void upload(InputStream in, Data2 out, long offset) throws ProtocolException {
        OutputStream remote = null;
        try {
            if (offset > 0) {
                in.skipNBytes(offset);
            }
            remote = new Data2OutputStream(out, offset);
            transferred(out.getName(), copy(in, remote, RemoteFileClient.getUploadBuffer(client), true));
            remote.close();
            remote = null;
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage(), e);
        } finally {
            IOTools.close(remote);
        }
    }

    /** Local file to a remote file, both from <code>offset</code> on (a resumed upload). */
    public void uploadFile(Data2 in, Data2 out, long offset) throws ProtocolException {
        InputStream local = null;
        OutputStream remote = null;
        try {
            local = new Data2InputStream(in, offset);
            remote = new Data2OutputStream(out, offset);
            transferred(out.getName(), copy(local, remote, RemoteFileClient.getUploadBuffer(client), true));
            remote.close();
            remote = null;
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage(), e);
        } finally {
            IOTools.close(local);
            IOTools.close(remote);
        }
    }

    /**
     * Copies until the input ends or the client's transfer is cancelled.
     *
     * @param upload true from the local side to the server's
     * @return the number of bytes read
     */
    protected long copy(InputStream in, OutputStream out, byte[] buffer, boolean upload) throws IOException {
        long total = 0;
        int read;
        while (!client.isCancelled() && (read = in.read(buffer)) > -1) {
            out.write(buffer, 0, read);
            total += read;
        }
        out.flush();
        return total;
    }

    private void transferred(String name, long size) {
        RemoteFileClient.notifyListeners(client, new FileTransferredEvent(client, name, size, System.currentTimeMillis()));
    }
}
