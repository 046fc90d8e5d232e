package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.subsystems.searching.lucene.FSDirectoryManager;
import com.elrorio.inet.mft.subsystems.searching.lucene.LuceneEngine;
import com.elrorio.inet.mft.subsystems.searching.lucene.MimeContentProvider;
import com.elrorio.inet.mft.subsystems.searching.lucene.MimetypesMapFile;
import com.elrorio.inet.mft.subsystems.searching.lucene.providers.TextContentProvider;
import com.elrorio.inet.mft.subsystems.searching.queries.ContentQuery;
import com.elrorio.inet.mft.subsystems.searching.queries.NameQuery;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.serialization.FileSource;

import java.nio.charset.IllegalCharsetNameException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The search job. The server's set-up of the search service stops at its first content provider:
 * the text provider's charset is a hidden string. The Lucene engine it would make next (with the
 * same directory manager and MIME content provider) indexes a domain's files and finds them by
 * name; the engine's field names and the MIME types its content providers stand for are hidden
 * strings too, so contents are never indexed.
 */
class LuceneSearchTest {

    @TempDir
    Path dir;

    @Test
    void indexedFilesAreFoundByTheirNames() throws Exception {
        assertThrows(IllegalCharsetNameException.class, TextContentProvider::new);
        Path files = Files.createDirectories(dir.resolve("files"));
        Files.write(files.resolve("offer.txt"), "alpha beta".getBytes());
        Files.write(files.resolve("invoice.txt"), "gamma".getBytes());
        Files.write(files.resolve("notes.log"), "alpha".getBytes());
        VirtualFile root = new LocalVirtualFile(
                new VirtualLocalFileDescriptor("/", new AccessPermissions(), files.toString(), false));

        LuceneEngine engine = new LuceneEngine(new FSDirectoryManager(dir.resolve("index").toString(), "", "", ""), "",
                10000, new MimeContentProvider(new MimetypesMapFile(new FileSource(dir.resolve("mimetypes").toFile()))));
        DomainKey key = new DomainKey("domain");
        engine.index(key, Arrays.asList(root.createSuccessor("offer.txt"), root.createSuccessor("invoice.txt"),
                root.createSuccessor("notes.log")));

        Collection<String> found = engine.search(key, new NameQuery("*.txt"));
        assertEquals(2, found.size());
        assertTrue(found.containsAll(Arrays.asList("/offer.txt", "/invoice.txt")), found.toString());
        assertEquals(Collections.singletonList("/notes.log"), engine.search(key, new NameQuery("notes.*")));
        assertEquals(0, engine.search(key, new ContentQuery("alpha")).size());
    }
}
