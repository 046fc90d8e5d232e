package com.elrorio.util.serialization.transaction;

import com.elrorio.util.Assert;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFactory;
import com.elrorio.util.serialization.FileSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;

/**
 * Creates file sources whose writes are transacted: the data goes to a temporary file in the
 * transaction directory and replaces the file only when the stream is closed after all writes
 * succeeded. A failed write leaves the file as it was.
 */
public class TransactedFileSourceFactory implements DataSourceFactory<String> {

    private static final String TEMPORARY_SUFFIX = ".tmp";

    private final String root;
    private final String transactionDirectory;
    private final Set<File> pending = new HashSet<File>();

    /**
     * @param root                 directory the names are resolved against ({@code ""}: the names as they are)
     * @param transactionDirectory directory of the temporary files ({@code ""}: the directory of each file)
     */
    public TransactedFileSourceFactory(String root, String transactionDirectory) {
        Assert.notNull(root);
        this.root = root;
        Assert.notNull(transactionDirectory);
        this.transactionDirectory = transactionDirectory;
    }

    public DataSource create(String name) throws IOException {
        Assert.notNull(name);
        return new TransactedSource(root.length() == 0 ? new File(name) : new File(root, name));
    }

    /**
     * Deletes the temporary files of the transactions that were never closed.
     */
    public void dispose() {
        synchronized (pending) {
            for (File file : pending) {
                file.delete();
            }
            pending.clear();
        }
    }

    @Override
    public String toString() {
        return root + ':' + transactionDirectory;
    }

    private File createTemporary(File target) throws IOException {
        File directory = transactionDirectory.length() == 0
                ? target.getAbsoluteFile().getParentFile()
                : new File(transactionDirectory);
        if (!(directory.isDirectory() || directory.mkdirs())) {
            throw new IOException(directory.getPath());
        }
        File temporary = File.createTempFile(target.getName(), TEMPORARY_SUFFIX, directory);
        synchronized (pending) {
            pending.add(temporary);
        }
        return temporary;
    }

    private void finish(File temporary) {
        synchronized (pending) {
            pending.remove(temporary);
        }
    }

    private class TransactedSource extends FileSource {

        private TransactedSource(File file) {
            super(file);
        }

        @Override
        public boolean writeAllowed() {
            return super.writeAllowed() || !getFile().getAbsoluteFile().getParentFile().exists();
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            File parent = getFile().getAbsoluteFile().getParentFile();
            if (!(parent.isDirectory() || parent.mkdirs())) {
                throw new IOException(parent.getPath());
            }
            File temporary = createTemporary(getFile());
            return new Transaction(temporary, getFile());
        }

    }

    private class Transaction extends FilterOutputStream {

        private final File temporary;
        private final File target;
        private boolean failed;
        private boolean closed;

        private Transaction(File temporary, File target) throws IOException {
            super(new FileOutputStream(temporary));
            this.temporary = temporary;
            this.target = target;
        }

        @Override
        public void write(int b) throws IOException {
            try {
                out.write(b);
            } catch (IOException e) {
                failed = true;
                throw e;
            }
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            try {
                out.write(b, off, len);
            } catch (IOException e) {
                failed = true;
                throw e;
            }
        }

        @Override
        public void flush() throws IOException {
            try {
                out.flush();
            } catch (IOException e) {
                failed = true;
                throw e;
            }
        }

        @Override
        public void close() throws IOException {
            if (closed) {
                return;
            }
            closed = true;
            try {
                out.close();
                if (failed) {
                    throw new IOException(target.getPath());
                }
                try {
                    Files.move(temporary.toPath(), target.toPath(),
                            StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                } catch (AtomicMoveNotSupportedException e) {
                    Files.move(temporary.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            } finally {
                temporary.delete();
                finish(temporary);
            }
        }

    }

}
