/*
 * Builds one user's virtual file system from file descriptors. The account's descriptors come
 * first, and a group descriptor is added only when no entry already in the list resolves to the
 * same path, so account entries win conflicts. The nested FileFactory turns each descriptor into a
 * VirtualFile by visitor dispatch. Local descriptors get their real path rewritten by the caller's
 * filter and may get a directory created. Remote descriptors are looked up as named resources,
 * paired with the resource pool, and given the user's credentials when the resource uses them.
 * Files that fail to build are logged and skipped. A missing root mount, when setRootFirst is on,
 * or any other failure becomes a CreationException, and the finished list is passed to the RsaKey
 * constructor that create returns.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.RsaKey;
import com.elrorio.inet.vfs.VfsPaths;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualFileDescriptorVisitor;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.UnaryFunction;

import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import com.elrorio.inet.mft.resources.FindResourceRequest;
import com.elrorio.inet.mft.resources.GetResourcePoolRequest;
import com.elrorio.inet.mft.resources.RemoteFile;
import com.elrorio.inet.mft.resources.RemoteResourceDescriptor;
import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.VirtualFileFactory;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.FileTools;
import com.elrorio.util.Visitable;
import com.elrorio.util.resources.ResourcePool;
import java.io.File;

public class CommonFileSystemFactory implements FileSystemFactory {

    /**
     * Used when there is no group, so mergeFiles loops over nothing instead of testing for null.
     */
    private static final VirtualFileDescriptor[] EMPTY_FILES = new VirtualFileDescriptor[0];
    private final EventContext context;
    /**
     * When true, the root-path file is moved to the front and its absence makes creation fail.
     * When false, merge order is kept and no root is required.
     */
    private final boolean setRootFirst;
    private final Logger logger;
    private static final String[] messages = {
        decryptString(toXorChars("")),
        decryptString(toXorChars("")),
        decryptString(toXorChars(""))
    };

    public CommonFileSystemFactory(EventContext context, boolean setRootFirst) {
        // A null context is rejected up front because every FileFactory uses it for its resource
        // and pool requests.
        Assert.notNull(context);
        this.context = context;
        this.setRootFirst = setRootFirst;

        logger = Logger.getLogger(messages[1]);
    }

    public CommonFileSystemFactory(EventContext context) {
        // Defaults to requiring the root mount and putting it first.
        this(context, true);
    }

    public VirtualFileSystem create(
            Account account,
            String password,
            Group group,
            UnaryFunction<String, String> filter
    ) throws FileSystemFactory.CreationException {
        // Group may be null, in which case only the account's descriptors are used. A null account
        // throws NullPointerException here, before the wrapping try in the other create.
        return create(
                account.getResources(),
                group != null
                        ? group.getResources()
                        : EMPTY_FILES,
                account.getLogin(),
                password,
                filter
        );
    }

    public VirtualFileSystem create(
            VirtualFileDescriptor[] accountFiles,
            VirtualFileDescriptor[] groupFiles,
            String login,
            String password,
            UnaryFunction<String, String> filter
    ) throws FileSystemFactory.CreationException {
        // Throwable is caught, so errors as well as exceptions from merging, building, root
        // ordering or the RsaKey constructor all reach the caller as CreationException with the
        // cause attached.
        try {
            return new RsaKey(
                    descriptors2files(
                            mergeFiles(accountFiles, groupFiles),
                            new CommonFileSystemFactory.FileFactory(
                                    context,
                                    filter,
                                    login,
                                    password
                            )
                    )
            );
        } catch (Throwable e) {
            throw new FileSystemFactory.CreationException(e);
        }
    }

    private Collection<VirtualFileDescriptor> mergeFiles(VirtualFileDescriptor[] accountFiles,
                                                         VirtualFileDescriptor[] groupFiles) {
        // Each group descriptor is checked against everything added so far, including earlier
        // group entries. For example, account [/data] with group [/data, /shared, /shared] gives
        // account /data followed by a single group /shared, while duplicate account entries are
        // all kept.
        Collection<VirtualFileDescriptor> files = CollectionTools.list(accountFiles);

        for (VirtualFileDescriptor groupFile : groupFiles) {
            if (!descriptorExists(groupFile, files)) {
                files.add(groupFile);
            }
        }

        return files;
    }

    private Collection<VirtualFile> descriptors2files(Collection<VirtualFileDescriptor> files,
                                                      CommonFileSystemFactory.FileFactory factory) throws Exception {
        List<VirtualFile> virtualFiles = CollectionTools.newLinkedList();

        // Files are built in merge order. A descriptor that fails is dropped, so the result can be
        // shorter than the input.
        for (VirtualFileDescriptor descriptor : files) {
            addFile(descriptor, factory, virtualFiles);
        }

        // Reordering runs after building, so a root mount that failed to build is reported as no
        // root at all.
        if (setRootFirst) {
            setRootPathFirst(virtualFiles);
        }

        return virtualFiles;
    }

    private void addFile(VirtualFileDescriptor file,
                         CommonFileSystemFactory.FileFactory factory,
                         List<VirtualFile> virtualFiles) {
        try {
            // Only Exception is caught and logged at WARNING, and nothing is added to the list for
            // that descriptor.
            virtualFiles.add(factory.create(file));
        } catch (Exception e) {
            logError(e);
        }
    }

    // Moves the file mounted at the root path to the front; fails if there is none.
    private void setRootPathFirst(List<VirtualFile> virtualFiles) throws Exception {
        // The first root-path file wins and any later ones stay where they are. For example, [a,
        // root, b] becomes [root, a, b].
        for (int i = 0; i < virtualFiles.size(); i++) {
            VirtualFile virtualFile = virtualFiles.get(i);

            if (VfsPaths.isRootPath(virtualFile.getPath())) {
                virtualFiles.remove(i);
                virtualFiles.add(0, virtualFile);
                return;
            }
        }

        // Also reached for an empty list. The caller, create, wraps this exception in a
        // CreationException.
        throw new Exception(messages[0]);
    }

    private boolean descriptorExists(VirtualFileDescriptor descriptor, Collection<VirtualFileDescriptor> files) {
        // Comparison uses the strings that VfsPaths.resolve yields against the empty path, not the
        // raw descriptor paths. Each call scans the whole list, so the merge cost grows with
        // account count times group count.
        String accountPath = VfsPaths.resolve(VfsPaths.getEmptyPath(), descriptor.getPath());

        for (VirtualFileDescriptor file : files) {
            String path = VfsPaths.resolve(VfsPaths.getEmptyPath(), file.getPath());
            if (path.equals(accountPath)) return true;
        }

        return false;
    }

    private void logError(Exception e) {
        // The WARNING level is tested first, so a disabled level skips the call entirely.
        if(!logger.isLoggable(Level.WARNING)) {
            return;
        }

        logger.log(Level.WARNING, messages[2], e);
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();

        // Only a one-character input changes here. The same character then gets 21 from
        // decryptString.
        if (chars.length == 1) chars[0] ^= 108;

        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decryptString(char[] chars) {
        int i = 0;

        // The key cycles every five positions. Index 8 uses 76 because 8 % 5 == 3.
        for (int l = (chars = chars).length; i < l; i++) {
            chars[i] ^= i % 5 == 0 ? 21 :
                    i % 5 == 1 ? 126 :
                            i % 5 == 2 ? 28 :
                                    i % 5 == 3 ? 76 : 108;
        }

        return new String(chars).intern();
    }

    /**
     * Holds one user's context, login, password and path filter. A single instance is built per
     * create call and reused for every descriptor. create dispatches through descriptor.accept to
     * the handle overload for the descriptor's kind, and each handler wraps any failure in
     * VisitorException so addFile can log and skip it.
     */
    public static class FileFactory implements VirtualFileFactory, VirtualFileDescriptorVisitor,
            VirtualRemoteFileDescriptor.Visitor {

        private final EventContext context;
        private final UnaryFunction<String, String> filter;
        private final String login;
        private final String password;
        private final Logger logger;
        private static final String[] messages = {
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars(""))
        };

        public FileFactory(EventContext context, UnaryFunction<String, String> filter,
                                                   String login, String password) {
            this.context  = context;
            this.filter   = filter;
            this.login    = login;
            this.password = password;

            logger   = Logger.getLogger(messages[2]);
        }

        public VirtualFile create(VirtualFileDescriptor descriptor) throws Exception {
            // Whatever accept returns is cast to VirtualFile.
            return (VirtualFile) descriptor.accept(this);
        }

        public VirtualFile handle(VirtualLocalFileDescriptor descriptor)
            throws Visitable.VisitorException {
            try {
                // setupRealPath changes this newly built descriptor rather than the one passed in.
                VirtualLocalFileDescriptor localDescriptor =
                    new VirtualLocalFileDescriptor(descriptor);

                setupRealPath(localDescriptor);

                return new LocalVirtualFile(localDescriptor);
            } catch (Exception e) {
                throw new Visitable.VisitorException(e);
            }
        }

        public VirtualFile handle(VirtualRemoteFileDescriptor descriptor)
            throws Visitable.VisitorException {
            try {
                // The pool is requested before the resource lookup. A failure in either request,
                // or a missing resource, is wrapped in VisitorException.
                ResourcePool pool =
                    new GetResourcePoolRequest(context).fire().getPool();

                RemoteResourceDescriptor remoteDescriptor =
                    getRemoteDescriptor(descriptor);

                return new RemoteFile(descriptor, remoteDescriptor, pool, "");
            } catch (Exception e) {
                throw new Visitable.VisitorException(e);
            }
        }

        private void setupRealPath(VirtualLocalFileDescriptor descriptor) {
            // The filter's result replaces the real path, and the directory check below uses that
            // rewritten path.
            descriptor.setRealPath(filter.evaluate(descriptor.getRealPath()));

            createDir(descriptor, new File(descriptor.getRealPath()));
        }

        private void createDir(VirtualLocalFileDescriptor descriptor, File directory) {
            // Nothing is done when the path already exists or the descriptor does not ask for
            // creation. A failed creation is only logged, so the LocalVirtualFile is still built
            // over a missing directory.
            if (directory.exists() || !descriptor.getCreateIfNotExists()) {
                return;
            }

            try {
                FileTools.createDirectory(directory);
            } catch (Exception e) {

                logErrorCreatingDirectory(descriptor, e);
            }
        }

        // Resources that use credentials get a copy carrying the account's login and password.
        private RemoteResourceDescriptor getRemoteDescriptor(
                VirtualRemoteFileDescriptor descriptor
        ) throws Exception {
            // The lookup is by the descriptor's name. A found resource of another type fails the
            // cast with ClassCastException, which handle then wraps.
            RemoteResourceDescriptor resourceDescriptor = (RemoteResourceDescriptor) new FindResourceRequest(context,
                    descriptor.getName())
                                                                      .fire()
                                                                      .getResourceDescriptor();

            if (resourceDescriptor == null) {
                // The message is formatted with the missing resource's name.
                throw new Exception(
                        String.format(messages[0], descriptor.getName())
                );
            }

            if (resourceDescriptor.getUsingCredentials()) {
                // Credentials go onto the object returned by copy(), not onto the looked-up
                // descriptor, which is returned unchanged when it does not use credentials.
                resourceDescriptor = resourceDescriptor.copy();
                resourceDescriptor.setUsername(login);
                resourceDescriptor.setPassword(password);
            }

            return resourceDescriptor;
        }

        private void logErrorCreatingDirectory(VirtualLocalFileDescriptor descriptor, Exception e) {
            if(!logger.isLoggable(Level.WARNING)) {
                return;
            }

            // The message is formatted with the real path first and the virtual path second.
            logger.log(Level.WARNING,
                    String.format(messages[1],
                            descriptor.getRealPath(),
                            descriptor.getPath()),
                    e);
        }

        private static char[] toXorChars(String value) {
            char[] chars = value.toCharArray();

            // Only a one-character input changes here. The same character then gets 71 from
            // decryptString.
            if (chars.length == 1) chars[0] ^= 42;

            return chars;
        }

        // Decodes an obfuscated string constant with a repeating five-value XOR key.
        private static String decryptString(char[] chars) {
            int i = 0;

            // The key cycles every five positions. Index 9 uses 42 because 9 % 5 == 4.
            for (int l = (chars = chars).length; i < l; i++) {
                chars[i] ^= i % 5 == 0 ? 71 :
                        i % 5 == 1 ? 29 :
                                i % 5 == 2 ? 23 :
                                        i % 5 == 3 ? 12 : 42;
            }

            return new String(chars).intern();
        }

    }
}
