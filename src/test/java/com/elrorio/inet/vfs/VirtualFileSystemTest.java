package com.elrorio.inet.vfs;

import com.elrorio.util.FileInfo;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * An account's file system maps virtual paths to local directories with their permissions.
 */
class VirtualFileSystemTest {

    @TempDir
    Path temp;

    private static AccessPermissions readOnly() {
        return new AccessPermissions(true, false, false, false, true, false, true, false, false, true);
    }

    /** The file system the server builds from an account's descriptors: one local file each, the root first. */
    private VirtualFileSystem fileSystem(VirtualFileDescriptor[] descriptors) {
        List<VirtualFile> files = new ArrayList<VirtualFile>();
        for (VirtualFileDescriptor descriptor : descriptors) {
            files.add(new LocalVirtualFile(new VirtualLocalFileDescriptor((VirtualLocalFileDescriptor) descriptor)));
        }
        return new RsaKey(files);
    }

    @Test
    void mapsVirtualPathsToLocalDirectoriesWithTheirPermissions() throws Exception {
        File home = Files.createDirectory(temp.resolve("home")).toFile();
        File shared = Files.createDirectory(temp.resolve("shared")).toFile();
        Files.write(new File(shared, "readme.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        VirtualFileSystem vfs = fileSystem(new VirtualFileDescriptor[] {
                new VirtualLocalFileDescriptor("/", new AccessPermissions(), home.getPath(), true),
                new VirtualLocalFileDescriptor("/shared", readOnly(), shared.getPath(), true)});

        // upload into the home mapping lands in the local directory
        VirtualFile upload = vfs.getFile("/notes.txt");
        try (OutputStream out = upload.getOutputStream(0)) {
            out.write("data".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("data", new String(Files.readAllBytes(new File(home, "notes.txt").toPath()), StandardCharsets.UTF_8));

        // the root lists its files and the mapping below it
        List<String> names = new ArrayList<String>();
        for (FileInfo info : vfs.listFiles("/")) names.add(info.getName());
        assertTrue(names.containsAll(Arrays.asList("notes.txt", "shared")), names.toString());

        // relative paths follow the working directory into the other mapping
        vfs.changeDirectory("shared");
        assertEquals("/shared", vfs.getWorkingDirectory().getPath());
        VirtualFile readme = vfs.getFile("readme.txt");
        try (InputStream in = readme.getInputStream(1)) {
            assertEquals("ello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        // the read-only mapping refuses deletion and new directories; the home mapping allows them
        assertThrows(SecurityException.class, () -> readme.delete(false));
        assertThrows(SecurityException.class, () -> vfs.getFile("sub").createDirectory());
        vfs.getFile("/dir").createDirectory();
        assertTrue(new File(home, "dir").isDirectory());
        vfs.getFile("/notes.txt").rename(vfs.getFile("/dir/moved.txt"));
        assertTrue(new File(home, "dir/moved.txt").isFile());

        // no path climbs out of the root mapping
        vfs.changeDirectory("/");
        VirtualFile outside = vfs.getFile("../../outside.txt");
        assertTrue(((LocalVirtualFile) outside).getRealPath().startsWith(home.getPath()), outside.getPath());
    }
}
