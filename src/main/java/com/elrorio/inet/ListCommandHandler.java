/*
 * Serves the directory-listing commands of a session. On bind it installs four codecs and binds
 * itself to four event types. Three handlers (RenameEvent, StringParamCommand,
 * ParameterizedCommand) follow the same path and differ only in line format. They resolve the
 * target, check access and permission, list it subject to the parent's subdirectory-browsing flag,
 * and filter by wildcard. The formatted lines are then streamed through a StreamTransferTask.
 * onFileInfo instead replies inline with code 250. In every handler a SessionException becomes
 * 530, a HandleException gets no reply, any other throwable becomes 450, and the event is always
 * marked handled.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.vfs.ListPermissionCheck;
import com.elrorio.inet.vfs.VfsPaths;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.FileInfoFormat;
import com.elrorio.util.NameFormat;
import com.elrorio.util.UnixFormat;
import com.elrorio.util.Wildcard;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.LineInputStream;

/**
 * Handles the directory listing commands.
 *
 */
public class ListCommandHandler extends BaseCommandHandler implements BindEventListener, RenameEventListener,
        StringParamCommandListener, PathEventListener, ParameterizedCommandListener {
    /**
     * Shared, stateless formats: unixFormat is the default line format, nameFormat is used by
     * onShortList, and factFormat by onNameList and onFileInfo.
     */
    protected static final FileInfoFormat unixFormat = new UnixFormat();
    protected static final FileInfoFormat nameFormat = new NameFormat();
    protected static final FileInfoFormat factFormat = new FactsFormat();

    /**
     * Added to each bound session by installHandlers.
     */
    protected static final Codec2[] handlers = {
            new TextMessageCodec4(),
            new ListingCodec(),
            new TextMessageCodec2(),
            new ExtendedListingCodec()
    };

    /**
     * Used only by the RenameEvent listing; the other handlers use the static formats.
     */
    private final FileInfoFormat format;
    /**
     * strings[0] and strings[1] configure each LineInputStream; strings[2], strings[3] and
     * strings[4] build the onFileInfo reply text.
     */
    private static final String[] strings = {decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    /**
     * Constructor for ListCommandHandler.
     * @param format a non-null format used to descibe a file
     */
    public ListCommandHandler(FileInfoFormat format) {
        // A null format is rejected here rather than failing later during a transfer.
        Assert.notNull(format);
        this.format = format;
    }

    /**
     * Constructor for ListCommandHandler.
     */
    public ListCommandHandler() {
        this(unixFormat);
    }

    /**
     * Codecs are installed before the events are bound.
     */
    public void handle(BindEvent event) {
        Session context = event.getSession();
        installHandlers(context);
        bindEvents(context);
    }

    /**
     * @see RenameEvent
     */
    public void visit(RenameEvent event) {
        Session context = event.getSession();
        try {
            VirtualFileSystem vfs = getFileSystem((EventContext) context);
            String path = event.getSource();
            // A wildcard path is not resolved as a file. The working directory is listed and the
            // pattern filters its entries instead, so "*.txt" lists the working directory and
            // keeps only the matches.
            boolean pathHasWildcard = Wildcard.isWildcard(path);
            VirtualFile parent = path.length() > 0 && !pathHasWildcard ?
                    vfs.getFile(path) :
                    vfs.getWorkingDirectory();

            // Both checks run before anything is listed, so a denied request sends no data.
            checkAccess(context, parent);
            checkPermission(context, parent);

            // Returns an empty array rather than throwing when the parent directory forbids
            // browsing subdirectories.
            FileInfo[] files = listFiles(vfs, parent);

            // The wildcard filter wraps the default filter, so both apply to a pattern listing.
            FileInfo[] listedFiles = (pathHasWildcard ?
                    new WildcardInfoFilter(
                            new Wildcard(path),
                            new DefaultInfoFilter()) :
                    new DefaultInfoFilter()).apply(files);

            // Lines come from listedFiles in this handler's format; the third argument is the
            // value of the system property named by strings[1], read on each request.
            LineInputStream infoStream = new LineInputStream(
                    new FileInfoLineSource(listedFiles, format),
                    strings[0],
                    System.getProperty(strings[1]));

            StreamTransferTask transferTask = startSession(context);

            // The completion listener receives the session, account, listed directory and task.
            transferTask.start(
                    infoStream,
                    new TransferCompletionListener(
                            context,
                            getAccount((EventContext) context),
                            parent,
                            transferTask));
        } catch (SessionException e) {
            // A HandleException gets no reply from this method; every other failure maps to 450.
            // The finally block marks the event handled in all cases.
            reply(context, 530);
        } catch (HandleException e) {
            // no reply sent
        } catch (Throwable e) {
            reply(context, 450);
        } finally {
            event.setHandled();
        }
    }

    /**
     * @see StringParamCommand
     */
    public void onNameList(StringParamCommand event) {
        // Same flow as the RenameEvent listing, but the path comes from getValue and the lines use
        // factFormat.
        Session context = event.getSession();
        try {
            VirtualFileSystem vfs = getFileSystem((EventContext) context);
            String path = event.getValue();
            boolean pathHasWildcard = Wildcard.isWildcard(path);
            VirtualFile parent = path.length() > 0 && !pathHasWildcard ?
                    vfs.getFile(path) :
                    vfs.getWorkingDirectory();

            checkAccess(context, parent);
            checkPermission(context, parent);

            FileInfo[] files = listFiles(vfs, parent);

            FileInfo[] listedFiles = (pathHasWildcard ?
                    new WildcardInfoFilter(
                            new Wildcard(path),
                            new DefaultInfoFilter()) :
                    new DefaultInfoFilter()).apply(files);

            LineInputStream infoStream = new LineInputStream(
                    new FileInfoLineSource(listedFiles, factFormat),
                    strings[0],
                    System.getProperty(strings[1]));

            StreamTransferTask task = startSession(context);

            task.start(infoStream,
                    new TransferCompletionListener(context,
                            getAccount((EventContext) context),
                            parent,
                            task));
        } catch (SessionException e) {
            reply(context, 530);
        } catch (HandleException e) {
            // no reply sent
        } catch (Throwable e) {
            reply(context, 450);
        } finally {
            event.setHandled();
        }
    }

    /**
     * @see PathEvent
     */
    public void onFileInfo(PathEvent event) {
        Session context = event.getSession();
        try {
            VirtualFileSystem vfs = getFileSystem((EventContext) context);
            String path = event.getPath();
            // No wildcard handling here; an empty path means the working directory.
            VirtualFile file = path.length() > 0 ? vfs.getFile(path) : vfs.getWorkingDirectory();

            checkAccess(context, file);
            // Unlike listFiles, a parent that forbids subdirectory browsing throws
            // SecurityException here, which the Throwable branch turns into 450.
            checkSubdirectoryAccess(vfs.getFile(VfsPaths.getParentPath(file.getPath())), file);

            FileInfo[] fileInfos = vfs.listFiles(file.getPath());

            // An empty result makes this index throw, which is also answered with 450.
            FileInfo fileInfo = fileInfos[0];
            // The reply text is strings[2], the name, strings[4], the facts, strings[4] and
            // strings[3], in that order, sent with code 250.
            StringBuffer buffer = new StringBuffer(strings[2])
                    .append(fileInfo.getName());

            buffer.append(strings[4]).append(factFormat.format(fileInfo));
            buffer.append(strings[4]).append(strings[3]);

            reply(context, 250, buffer.toString());
        } catch (SessionException e) {
            reply(context, 530);
        } catch (Throwable e) {
            reply(context, 450);
        } finally {
            event.setHandled();
        }
    }

    /**
     * @see ParameterizedCommand
     */
    public void onShortList(ParameterizedCommand event) {
        // Same flow as the other listings, with the path from getKey and one name per line via
        // nameFormat.
        Session context = event.getSession();
        try {
            VirtualFileSystem vfs = getFileSystem((EventContext) context);
            String path = event.getKey();
            boolean pathHasWildcard = Wildcard.isWildcard(path);
            VirtualFile parent = path.length() > 0 && !pathHasWildcard ?
                    vfs.getFile(path) :
                    vfs.getWorkingDirectory();

            checkAccess(context, parent);
            checkPermission(context, parent);

            FileInfo[] files = listFiles(vfs, parent);

            FileInfo[] listedFiles = (pathHasWildcard ?
                    new WildcardInfoFilter(
                            new Wildcard(path),
                            new DefaultInfoFilter()) :
                    new DefaultInfoFilter()).apply(files);

            LineInputStream infoStream = new LineInputStream(
                    new FileInfoLineSource(listedFiles, nameFormat),
                    strings[0],
                    System.getProperty(strings[1]));

            StreamTransferTask task = startSession(context);

            task.start(infoStream,
                    new TransferCompletionListener(context,
                            getAccount((EventContext) context),
                            parent,
                            task));
        } catch (SessionException e) {
            reply(context, 530);
        } catch (HandleException e) {
            // no reply sent
        } catch (Throwable e) {
            reply(context, 450);
        } finally {
            event.setHandled();
        }
    }

    protected void installHandlers(Session context) {
        addCodecs(context, handlers);
    }

    protected void bindEvents(Session context) {
        context.bind(RenameEvent.class, this);
        context.bind(StringParamCommand.class, this);
        context.bind(PathEvent.class, this);
        context.bind(ParameterizedCommand.class, this);
    }

    protected void checkAccess(Session context, VirtualFile virtualFile) throws PermissionException, SessionException {
        // check() reports a refusal by throwing PermissionException or SessionException; nothing
        // is returned.
        new ListPermissionCheck(context, getAccount((EventContext) context), virtualFile).check();
    }

    /**
     * Access passes when no parent exists, when the parent path equals the file's own path, or
     * when the parent allows browsing subdirectories.
     */
    protected void checkSubdirectoryAccess(VirtualFile directory, VirtualFile file) {
        if (directory != null
                && !directory.getPath().equals(file.getPath())
                && !directory.getAccessPermissions().isSubdirectoriesBrowsingAllowed()) {
            throw new SecurityException();
        }
    }

    protected FileInfo[] listFiles(VirtualFileSystem vfs, VirtualFile file) throws Exception {
        // Same three conditions as checkSubdirectoryAccess, but a refusal yields an empty listing
        // instead of an exception.
        VirtualFile directory = vfs.getFile(VfsPaths.getParentPath(file.getPath()));
        return directory == null
                || directory.getPath().equals(file.getPath())
                || directory.getAccessPermissions().isSubdirectoriesBrowsingAllowed() ?
                vfs.listFiles(file.getPath()) : new FileInfo[0];
    }

    /**
     * A one-char array is first XORed with the decoder's fifth key; other arrays pass through
     * unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] array = s.toCharArray();
        if (array.length == 1) {
            array[0] ^= 0x7f;
        }

        return array;
    }

    /**
     * XORs each char in place with a key picked by i % 5 and interns the result.
     */
    private static String decodeString(char[] array) {
        for (int i = 0, length = array.length; i < length; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 127;
            }
            array[i] ^= key;
        }
        return new String(array).intern();
    }
}
