package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.CheckPermissionTask;
import com.elrorio.inet.vfs.DownloadRequest;
import com.elrorio.inet.vfs.FileRenameTask;
import com.elrorio.inet.vfs.FinishDeleteTask;
import com.elrorio.inet.vfs.StartDownloadTask;
import com.elrorio.inet.vfs.TransferStatus;
import com.elrorio.inet.vfs.UploadEvent;
import com.elrorio.inet.vfs.UploadStartedEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.HexFormat;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.PermissionException;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Date;
import java.util.zip.CRC32;

/**
 * The FTP commands on the files of the session's file system: RETR and STOR (from the offset of
 * a REST before them), APPE, STOU, DELE, RNFR and RNTO, MDTM and MFMT, the XCRC and XMD5 checksums, and
 * IDLE (the command connection's time-out). Files move over the data connection the session's
 * command handler opens, in a transfer task told of its end by the first-commit listeners.
 */
public class FileCommandHandler extends BaseCommandHandler implements MessageHandler, ValueParamEventHandler,
        NamedEventHandler, NamedValueEventHandler, ExecRequestHandler, ValueMessageHandler, StatusEvent2Handler,
        FileComparator, TimeoutVisitor, TimestampEventHandler, DateHeader.Handler, RangeRequest.Handler,
        RangeEventHandler, ValueEventHandler {

    protected static final Codec2[] codecs = {
            new StringCodec3(), new StringPayloadCodec(), new TextMessageCodec(), new StringMessageCodec2(),
            new SecondTextMessageCodec(), new NoPayloadCodec(), new LongCommandCodec(), new LongMessageCodec(),
            new DateCodec(), new DateHeaderSerializer(), new RangeCodec(), new NamedRangeSerializer(), new PathCodec()
    };

    // The attributes of the restart offset and of the file to rename, hidden like the other names.
    private static final String[] strings = {"", ""};

    public void handle(BindEvent event) {
        Session session = event.getSession();
        addCodecs(session, codecs);
        session.bind(ValueParamEvent.class, this);
        session.bind(NamedEvent.class, this);
        session.bind(NamedValueEvent2.class, this);
        session.bind(ExecRequest.class, this);
        session.bind(ValueMessage.class, this);
        session.bind(StatusEvent2.class, this);
        session.bind(DelayEvent.class, this);
        session.bind(TimeoutCommand.class, this);
        session.bind(TimestampEvent.class, this);
        session.bind(DateHeader.class, this);
        session.bind(RangeRequest.class, this);
        session.bind(RangeEvent.class, this);
        session.bind(ValueStringMessage.class, this);
    }

    /** DELE path */
    public void visit(ValueParamEvent command) {
        Session session = command.getSession();
        try {
            Account account = getAccount(session);
            VirtualFile file = getFile(session, command.getParameter());
            new TransferStatus(session, account, file).check();
            file.delete(false);
            new FinishDeleteTask(session, account, file, false, true).execute();
            reply(session, 250);
        } catch (Throwable e) {
            fail(session, e);
        } finally {
            command.setHandled();
        }
    }

    /** RNFR path */
    public void handle(NamedEvent command) {
        Session session = command.getSession();
        try {
            getAccount(session);
            VirtualFile file = getFileSystem(session).getFile(command.getArgument());
            if (!file.exists()) {
                throw new FileNotFoundException(file.getPath());
            }
            session.setAttribute(strings[1], file);
            reply(session, 350);
        } catch (Throwable e) {
            fail(session, e);
        } finally {
            command.setHandled();
        }
    }

    /** RNTO path: renames the file of the RNFR before it. */
    public void onNamedValue(NamedValueEvent2 command) {
        Session session = command.getSession();
        Object source = session.removeAttribute(strings[1]);
        try {
            Account account = getAccount(session);
            if (!(source instanceof VirtualFile)) {
                reply(session, 503);
                return;
            }
            VirtualFileSystem fileSystem = getFileSystem(session);
            VirtualFile file = (VirtualFile) source;
            VirtualFile target = fileSystem.getFile(command.getValue());
            if (!file.getAccessPermissions().isFileRenamingAllowed() || !target.getAccessPermissions().isFileRenamingAllowed()
                    || isMapped(fileSystem, file) || target.exists()) {
                throw new PermissionException(target.getPath());
            }
            file.rename(target);
            new FileRenameTask(session, account, file, target, true).execute();
            reply(session, 250);
        } catch (Throwable e) {
            fail(session, e);
        } finally {
            command.setHandled();
        }
    }

    /** RETR path */
    public void handle(ExecRequest command) {
        Session session = command.getSession();
        long offset = takeOffset(session);
        InputStream in = null;
        try {
            Account account = getAccount(session);
            VirtualFile file = getFile(session, command.getValue());
            authorizeDownload(session, account, file);
            in = file.getInputStream(offset);
            StreamTransferTask task = startSession(session);
            new StartDownloadTask(session, account, file).execute();
            task.start(in, new FileTransferListener(session, account, file, task));
            in = null;
        } catch (Throwable e) {
            fail(session, e);
        } finally {
            IOTools.close(in);
            command.setHandled();
        }
    }

    /** STOR path */
    public void handle(ValueMessage command) {
        Session session = command.getSession();
        long offset = takeOffset(session);
        try {
            store(session, getFileSystem(session).getFile(command.getValue()), offset, false);
        } catch (Throwable e) {
            fail(session, e);
        } finally {
            command.setHandled();
        }
    }

    /** APPE path: the upload goes on at the file's end (a new file where there is none). */
    public void handle(ValueStringMessage command) {
        Session session = command.getSession();
        takeOffset(session);
        try {
            VirtualFile file = getFileSystem(session).getFile(command.getArgument());
            if (file.exists() && !file.getAccessPermissions().isFileAppendingAllowed()) {
                throw new PermissionException(file.getPath());
            }
            store(session, file, file.exists() ? file.getLength() : 0L, false);
        } catch (Throwable e) {
            fail(session, e);
        } finally {
            command.setHandled();
        }
    }

    /** STOU: a new file of its own name (after the login) in the working directory, named in the reply. */
    public void handle(StatusEvent2 command) {
        Session session = command.getSession();
        try {
            Account account = getAccount(session);
            VirtualFile directory = getFileSystem(session).getWorkingDirectory();
            new CheckPermissionTask(session, account, directory).verify();
            store(session, directory.createUniqueFile(account.getLogin()), 0L, true);
        } catch (Throwable e) {
            fail(session, e);
        } finally {
            command.setHandled();
        }
    }

    /** REST offset: where the next RETR or STOR starts. */
    public void onDelay(DelayEvent command) {
        Session session = command.getSession();
        try {
            getAccount(session);
            session.setAttribute(strings[0], Long.valueOf(command.getTimeout()));
            reply(session, 350);
        } catch (SessionException e) {
            reply(session, 530);
        } finally {
            command.setHandled();
        }
    }

    /** IDLE seconds: the time the command connection waits for the peer. */
    public void visit(TimeoutCommand command) {
        Session session = command.getSession();
        try {
            getAccount(session);
            session.getConnection().setTimeout(command.getTimeout() * 1000L);
            reply(session, 200);
        } catch (Throwable e) {
            fail(session, e);
        } finally {
            command.setHandled();
        }
    }

    /** MFMT time path */
    public void onTimestamp(TimestampEvent command) {
        setModificationTime(command, command.getLabel(), command.getDate());
    }

    /** MDTM path: the file's modification time; MDTM time path sets it. */
    public void handle(DateHeader command) {
        if (command.getDate() != null) {
            setModificationTime(command, command.getText(), command.getDate());
            return;
        }
        Session session = command.getSession();
        try {
            getAccount(session);
            VirtualFile file = getFile(session, command.getText());
            reply(session, 213, DateHeader.formatDate(new Date(file.getModificationTime())));
        } catch (Throwable e) {
            fail(session, e);
        } finally {
            command.setHandled();
        }
    }

    /** XCRC "path" [begin] end: the CRC-32 of the file's bytes in the range. */
    public void handle(RangeRequest command) {
        sendChecksum(command, command.getPath(), command.getBegin(), command.getEnd(), false);
    }

    /** XMD5 "path" [begin] end: the MD5 digest of the file's bytes in the range. */
    public void handle(RangeEvent command) {
        sendChecksum(command, command.getText(), command.getMin(), command.getMax(), true);
    }

    /** @return the file at the path, which must exist */
    protected VirtualFile getFile(Session session, String path) throws Exception {
        VirtualFile file = getFileSystem(session).getFile(path);
        if (!file.exists() || file.isDirectory()) {
            throw new FileNotFoundException(file.getPath());
        }
        return file;
    }

    /** Refuses a download the file's permissions, the session's limits or the domain's services forbid. */
    protected void authorizeDownload(Session session, Account account, VirtualFile file) throws Exception {
        if (!file.getAccessPermissions().isFileDownloadingAllowed()) {
            throw new PermissionException(file.getPath());
        }
        com.elrorio.inet.ftp4.SessionAttributes.getSession(session).checkDownload(file,
                com.elrorio.inet.ftp4.SessionAttributes.getFailureCount(session));
        session.post(new DownloadRequest(account, file));
    }

    /** Receives the file over the data connection from the offset on. */
    protected void store(Session session, VirtualFile file, long offset, boolean unique) throws Exception {
        Account account = getAccount(session);
        if (file.isDirectory()) {
            throw new FileNotFoundException(file.getPath());
        }
        new CheckPermissionTask(session, account, file).verify();
        com.elrorio.inet.ftp4.SessionAttributes.getSession(session).checkUpload(file,
                com.elrorio.inet.ftp4.SessionAttributes.getRequestCount(session));
        session.post(new UploadEvent(account, file));
        OutputStream out = file.getOutputStream(offset);
        try {
            StreamTransferTask task = startSession(session);
            new UploadStartedEvent(session, account, file).fire();
            task.start(out, new SessionTransferListener(session, account, file, task, unique));
            out = null;
        } finally {
            IOTools.close(out);
        }
    }

    /** @return the offset of the REST before this command, or 0 */
    protected long takeOffset(Session session) {
        Object offset = session.removeAttribute(strings[0]);
        return offset instanceof Long ? ((Long) offset).longValue() : 0L;
    }

    private void setModificationTime(PendingMessage command, String path, Date time) {
        Session session = command.getSession();
        try {
            VirtualFile file = getFile(session, path);
            new CheckPermissionTask(session, getAccount(session), file).verify();
            file.setModificationTime(time.getTime());
            reply(session, 213, "Modify=" + DateHeader.formatDate(time) + "; " + file.getPath());
        } catch (Throwable e) {
            fail(session, e);
        } finally {
            command.setHandled();
        }
    }

    private void sendChecksum(PendingMessage command, String path, Long begin, Long end, boolean digest) {
        Session session = command.getSession();
        InputStream in = null;
        try {
            Account account = getAccount(session);
            VirtualFile file = getFile(session, path);
            authorizeDownload(session, account, file);
            long offset = begin != null ? begin.longValue() : 0L;
            long length = end != null ? end.longValue() - offset : Long.MAX_VALUE;
            in = file.getInputStream(offset);
            CRC32 crc = new CRC32();
            MessageDigest md5 = digest ? MessageDigest.getInstance("MD5") : null;
            byte[] buffer = new byte[8192];
            for (int n; length > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, length))) > 0; length -= n) {
                if (md5 != null) {
                    md5.update(buffer, 0, n);
                } else {
                    crc.update(buffer, 0, n);
                }
            }
            reply(session, 250, md5 != null ? HexFormat.formatData(md5.digest()) : Long.toHexString(crc.getValue()));
        } catch (Throwable e) {
            fail(session, e);
        } finally {
            IOTools.close(in);
            command.setHandled();
        }
    }
}
