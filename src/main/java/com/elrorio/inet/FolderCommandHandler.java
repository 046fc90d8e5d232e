package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.ChangeDirectoryRequest;
import com.elrorio.inet.vfs.DirectoryCreateTask;
import com.elrorio.inet.vfs.FinishDeleteTask;
import com.elrorio.inet.vfs.MakeDirectoryPermissionCheck;
import com.elrorio.inet.vfs.TransferStatus;
import com.elrorio.inet.vfs.VfsPaths;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.event.PermissionException;

import java.io.FileNotFoundException;

/**
 * The FTP commands on the session's working directory and the directories of its file system:
 * CWD, CDUP (XCUP), PWD (XPWD), MKD, RMD and STAT.
 */
public class FolderCommandHandler extends BaseCommandHandler implements MessageHandler, NamedValueListener,
        NoParamEventHandler, SecureTypeCommand.Handler, NoParamsVisitor, CloseEventHandler, StatusEvent3Handler,
        HostEvent, StringMessage.Handler {

    protected static final Codec2[] codecs = {
            new LineMessageCodec(), new MarkerCodec2(), new SecureTypeFactory(), new PlainTypeFactory(),
            new MarkerCodec(), new IdentifiedSerializer(), new PacketCodec(), new StringMessageCodec()
    };

    public void handle(BindEvent event) {
        Session session = event.getSession();
        addCodecs(session, codecs);
        session.bind(NamedValueEvent.class, this);
        session.bind(NoParamEvent2.class, this);
        session.bind(SecureTypeCommand.class, this);
        session.bind(NoParamsCommand.class, this);
        session.bind(CloseEvent.class, this);
        session.bind(StatusEvent3.class, this);
        session.bind(NamedStringMessage.class, this);
        session.bind(StringMessage.class, this);
    }

    /** CWD path */
    public void onNamedValue(NamedValueEvent command) {
        changeDirectory(command, command.getValue());
    }

    /** CDUP */
    public void visit(NoParamEvent2 command) {
        changeDirectory(command, null);
    }

    /** XCUP */
    public void handle(SecureTypeCommand command) {
        changeDirectory(command, null);
    }

    /** PWD */
    public void visit(NoParamsCommand command) {
        printDirectory(command);
    }

    /** XPWD */
    public void handle(CloseEvent command) {
        printDirectory(command);
    }

    /** STAT: the peer, the signed-in login and the working directory. */
    public void handle(StatusEvent3 command) {
        Session session = command.getSession();
        try {
            Account account = getAccount(session);
            reply(session, 211, getLocalizedString(session, "211") + "\n" + session.getConnection().getRemoteAddress()
                    + "\n" + account.getLogin() + "\n" + getFileSystem(session).getWorkingDirectory().getPath()
                    + "\n" + getLocalizedString(session, "211"));
        } catch (SessionException e) {
            reply(session, 530);
        } finally {
            command.setHandled();
        }
    }

    /** MKD path */
    public void handle(NamedStringMessage command) {
        Session session = command.getSession();
        try {
            Account account = getAccount(session);
            if (command.getValue() == null) {
                reply(session, 501);
                return;
            }
            VirtualFile directory = getFileSystem(session).getFile(command.getValue());
            if (directory.exists()) {
                throw new PermissionException(directory.getPath());
            }
            new MakeDirectoryPermissionCheck(session, account, directory).check();
            directory.createDirectory();
            new DirectoryCreateTask(session, account, directory, true).execute();
            reply(session, 257, quote(directory.getPath()) + " " + getLocalizedString(session, "257"));
        } catch (Throwable e) {
            fail(session, e);
        } finally {
            command.setHandled();
        }
    }

    /** RMD path */
    public void handle(StringMessage command) {
        Session session = command.getSession();
        try {
            Account account = getAccount(session);
            VirtualFileSystem fileSystem = getFileSystem(session);
            VirtualFile directory = fileSystem.getFile(command.getValue());
            if (!directory.isDirectory() || isMapped(fileSystem, directory)) {
                throw new FileNotFoundException(directory.getPath());
            }
            new TransferStatus(session, account, directory).check();
            directory.delete(false);
            new FinishDeleteTask(session, account, directory, true, true).execute();
            reply(session, 250);
        } catch (Throwable e) {
            fail(session, e);
        } finally {
            command.setHandled();
        }
    }

    /** Changes to the path, or to the working directory's parent where it is null. */
    protected void changeDirectory(PendingMessage command, String path) {
        Session session = command.getSession();
        try {
            Account account = getAccount(session);
            VirtualFileSystem fileSystem = getFileSystem(session);
            VirtualFile previous = fileSystem.getWorkingDirectory();
            VirtualFile directory = fileSystem.getFile(path != null ? path : VfsPaths.getParentPath(previous.getPath()));
            if (!directory.isDirectory()) {
                throw new FileNotFoundException(directory.getPath());
            }
            VirtualFile parent = fileSystem.getFile(VfsPaths.getParentPath(directory.getPath()));
            if (!parent.isSamePath(directory) && !parent.getAccessPermissions().isSubdirectoriesBrowsingAllowed()) {
                throw new PermissionException(directory.getPath());
            }
            fileSystem.changeDirectory(directory.getPath());
            new ChangeDirectoryRequest(session, account, previous, directory, true).fire();
            reply(session, 250);
        } catch (Throwable e) {
            fail(session, e);
        } finally {
            command.setHandled();
        }
    }

    protected void printDirectory(PendingMessage command) {
        Session session = command.getSession();
        try {
            String path = getFileSystem(session).getWorkingDirectory().getPath();
            if (VfsPaths.isRootPath(path)) {
                path = VfsPaths.getSeparator();
            }
            reply(session, 257, quote(path) + " " + getLocalizedString(session, "257"));
        } catch (SessionException e) {
            reply(session, 530);
        } finally {
            command.setHandled();
        }
    }
}
