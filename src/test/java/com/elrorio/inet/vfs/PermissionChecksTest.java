package com.elrorio.inet.vfs;

import com.elrorio.util.event.PermissionException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The checks the FTP, SFTP, HTTP and WebDAV handlers make before they list, create or delete in an
 * account's file system: each follows the access permissions of the file's mapping.
 */
class PermissionChecksTest {

    @TempDir
    Path temp;

    private VirtualFileSystem fileSystem(AccessPermissions dropPermissions) throws Exception {
        Path home = Files.createDirectory(temp.resolve("home"));
        Path drop = Files.createDirectories(temp.resolve("drop/inbox"));
        return new RsaKey(Arrays.<VirtualFile>asList(
                new LocalVirtualFile(new VirtualLocalFileDescriptor("/", new AccessPermissions(), home.toString(), true)),
                new LocalVirtualFile(new VirtualLocalFileDescriptor("/drop", dropPermissions, drop.getParent().toString(), true))));
    }

    @Test
    void listingCreatingAndDeletingFollowTheMappingsPermissions() throws Exception {
        // a drop box: files may be uploaded and deleted, but nothing listed, made or removed
        VirtualFileSystem vfs = fileSystem(new AccessPermissions(false, true, true, false, true, false, false, false, false, false));
        VirtualFile root = vfs.getFile("/");
        VirtualFile dropBox = vfs.getFile("/drop");
        VirtualFile inbox = vfs.getFile("/drop/inbox");
        Files.createFile(temp.resolve("drop/report.txt"));
        VirtualFile report = vfs.getFile("/drop/report.txt");

        new ListPermissionCheck(null, null, root).check();
        assertThrows(PermissionException.class, () -> new ListPermissionCheck(null, null, dropBox).check());

        new MakeDirectoryPermissionCheck(null, null, vfs.getFile("/new")).check();
        assertThrows(PermissionException.class, () -> new MakeDirectoryPermissionCheck(null, null, vfs.getFile("/drop/new")).check());

        // files of the drop box may be deleted, its directories not
        new TransferStatus(null, null, report).check();
        assertThrows(PermissionException.class, () -> new TransferStatus(null, null, inbox).check());
    }
}
