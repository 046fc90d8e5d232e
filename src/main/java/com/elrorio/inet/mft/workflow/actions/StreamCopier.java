package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a stream (the output of a process) into another on a thread of its own, closing both
 * at the end.
 */
class StreamCopier extends Thread {
    private final InputStream in;
    private final OutputStream out;

    StreamCopier(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
        setDaemon(true);
    }

    @Override
    public void run() {
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } catch (IOException ignored) {
            // the process ended or the file can't be written: nothing more to copy
        } finally {
            IOTools.close(in);
            IOTools.close(out);
        }
    }
}
