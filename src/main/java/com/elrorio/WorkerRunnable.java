package com.elrorio;

import java.io.File;

/**
 * One of the threads of a {@link WorkerThreadGroup}: takes the pending file
 * entries one by one and transfers each over its own session (upload for
 * direction 0, download for direction 1), retrying up to the manager's limit.
 */
public class WorkerRunnable extends Thread implements EventVisitor {

    volatile boolean finished = false;
    RemoteSession session;

    private final WorkerThreadGroup group;
    private final int direction;
    private final TransferManager manager;
    private final ConnectionSettings settings;
    private final File localBase;

    public WorkerRunnable(WorkerThreadGroup group, int index, int direction, TransferManager manager,
                          ConnectionSettings settings, File localBase) {
        super(group, group.getName() + index);
        this.group = group;
        this.direction = direction;
        this.manager = manager;
        this.settings = settings;
        this.localBase = localBase;
    }

    @Override
    public void run() {
        try {
            Object next;
            while (!isInterrupted() && (next = group.takePending()) != null) {
                transfer((FileEntry) next);
            }
        } catch (SyncException e) {
            group.uncaughtException(this, e);
        } finally {
            finished = true;
            abort();
        }
    }

    /** Closes the session, which breaks off a transfer in progress. */
    void abort() {
        try {
            if (session.isConnected()) {
                session.disconnect();
            }
        } catch (ProcessingException e) {
            // the session is given up anyway
        }
    }

    private void transfer(FileEntry entry) throws SyncException {
        String remotePath = settings.getRemoteDirectory() + entry.getPath();
        File local = new File(localBase.getAbsolutePath() + entry.getPath());
        for (int attempt = 1; ; attempt++) {
            try {
                if (!session.isConnected()) {
                    session.connect();
                    session.setTransferMode(manager.getMode());
                }
                if (direction == 0) {
                    makeRemoteDirectories(remotePath);
                    session.upload(local, remotePath);
                } else {
                    local.getParentFile().mkdirs();
                    session.download(remotePath, local);
                    if (entry.getModified() != null) {
                        local.setLastModified(entry.getModified().getTime());
                    }
                }
                break;
            } catch (ProcessingException e) {
                if (attempt >= manager.getMaxRetries()) {
                    throw new SyncException(remotePath, e);
                }
                abort();
            }
        }
        String source = direction == 0 ? local.getPath() : remotePath;
        String target = direction == 0 ? remotePath : local.getPath();
        manager.fireTransferEvent(new FileRecordState(source, target, local.getPath(), local.length(), direction));
        manager.logTransferResult(new FileRecord(local.getPath(), remotePath, local.length(), local.lastModified(), direction));
    }

    /** Makes the folders of an upload's path below the remote directory, as the download side makes local ones. */
    private void makeRemoteDirectories(String remotePath) {
        String base = settings.getRemoteDirectory();
        for (int i = remotePath.indexOf('/', base.length() + 1); i > 0; i = remotePath.indexOf('/', i + 1)) {
            try {
                session.makeDirectory(remotePath.substring(0, i));
            } catch (ProcessingException e) {
                // there already
            }
        }
    }

    // the session's events: the host it connected to goes to the manager's listeners, the others (commands,
    // replies, progress, paths made, removed, deleted and transferred) to its log

    public void visit(NamedEvent namedEvent) {
        manager.log(String.valueOf(namedEvent));
    }

    public void visit(MessageEvent2 messageEvent) {
        manager.log(String.valueOf(messageEvent));
    }

    public void visit(SymlinkEvent symlinkEvent) {
        manager.log(symlinkEvent.getTarget() + '/' + symlinkEvent.getName());
    }

    public void visit(TransferEvent transferEvent) {
        manager.log(String.valueOf(transferEvent));
    }

    public void visit(ProxyEvent proxyEvent) {
        manager.log(proxyEvent.getFirst());
    }

    public void visit(IndexEvent indexEvent) {
        // no session fires one
    }

    public void visit(RenameEvent renameEvent) {
        // no session fires one
    }

    public void visit(ComparedEvent comparedEvent) {
        manager.log(comparedEvent.getSecond() + '/' + comparedEvent.getFirst());
    }

    public void visit(StringPairEvent stringPairEvent) {
        manager.log(stringPairEvent.getFirst() + '/' + stringPairEvent.getSecond());
    }

    public void visit(QuotaEvent quotaEvent) {
        // no session fires one
    }

    public void visit(DualValueEvent dualValueEvent) {
        manager.log(dualValueEvent.getSecond() + '/' + dualValueEvent.getFirst());
    }

    public void visit(HostEvent hostEvent) {
        manager.fireConnectEvent(new NamedValue(hostEvent.getHost()));
    }
}
