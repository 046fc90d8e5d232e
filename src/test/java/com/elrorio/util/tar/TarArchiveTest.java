package com.elrorio.util.tar;

import com.elrorio.util.tar.ustar.UstarCodec;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TarArchiveTest {

    @TempDir
    File root;

    /**
     * The job as TarDirectoryAction runs it: the entries of a directory, each written by the ustar codec
     * into a tar stream. It stops at the first header: its number fields are written by NumberCodec, whose
     * format and charset are hidden (empty) strings, so the charset named "" is refused.
     */
    @Test
    void directoryEntriesAreCollectedAndWritingStopsAtTheHiddenNumberFormat() throws IOException {
        File directory = new File(root, "data");
        new File(directory, "sub").mkdirs();
        Files.write(new File(directory, "sub/a.txt").toPath(), "hello".getBytes("UTF-8"));
        Files.write(new File(directory, "b.bin").toPath(), new byte[512]);

        Collection<Entry> entries = EntryTools.entriesForFile(directory, "");
        List<String> paths = new ArrayList<String>();
        for (Entry entry : entries) paths.add(entry.getPath());
        assertEquals(4, paths.size());
        assertEquals("data", paths.get(0));
        assertTrue(paths.containsAll(List.of("data/sub", "data/sub/a.txt", "data/b.bin")));
        for (Entry entry : entries) {
            if (entry instanceof FileEntry && entry.getPath().endsWith("a.txt")) assertEquals(5L, ((FileEntry) entry).getSize());
        }

        ByteArrayOutputStream archive = new ByteArrayOutputStream();
        TarOutputStream tar = new TarOutputStream(archive, true);
        Entry first = entries.iterator().next();
        assertThrows(UnsupportedEncodingException.class, () -> new UstarCodec("UTF-8").write(first, tar));
        for (Entry entry : entries) if (entry instanceof FileEntry) ((FileEntry) entry).closeInputStream();
        assertEquals(0, archive.size());
        tar.close();
        assertArrayEquals(new byte[1024], archive.toByteArray());
    }
}
