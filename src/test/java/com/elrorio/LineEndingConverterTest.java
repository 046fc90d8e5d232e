package com.elrorio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Line endings converted the way the workflow's convert action calls the converter
 * (convertLines with the terminators it names), into another file and in place.
 */
class LineEndingConverterTest {

    @TempDir
    Path dir;

    @Test
    void convertsIntoAnotherFileAndInPlace() throws Exception {
        File dos = write("dos.txt", "one\r\ntwo\r\nthree".getBytes(StandardCharsets.US_ASCII));
        File unix = dir.resolve("unix.txt").toFile();
        LineEndingConverter converter = new LineEndingConverter();
        List<FileMoveEvent> events = new ArrayList<>();
        converter.addListener(events::add);

        converter.convertLines(dos, "\r\n", unix, "\n");
        assertEquals("one\ntwo\nthree", read(unix));
        assertEquals(dos, events.get(0).getOldFile());

        converter.convertLfToCrInPlace(unix);
        assertEquals("one\rtwo\rthree", read(unix));
        converter.convertCrToLfInPlace(unix);
        assertEquals("one\ntwo\nthree", read(unix));
    }

    /** The action passes the file's encoding; bytes beyond ASCII come through unchanged. */
    @Test
    void keepsTheTextOfTheNamedEncoding() throws Exception {
        byte[] text = "äö\nü\n".getBytes(StandardCharsets.UTF_8);
        File unix = write("utf8.txt", text);
        File dos = dir.resolve("dos.txt").toFile();
        LineEndingConverter converter = new LineEndingConverter();
        converter.setEncoding("UTF-8");

        converter.convertLines(unix, "\n", dos, "\r\n");

        assertArrayEquals("äö\r\nü\r\n".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(dos.toPath()));
    }

    /** The default conversion reads lines ended by a hidden separator: empty, so no line ends are found. */
    @Test
    void defaultConversionStopsAtTheHiddenSeparator() throws Exception {
        File dos = write("dos.txt", "a\r\nb\r\n".getBytes(StandardCharsets.US_ASCII));
        File out = dir.resolve("out.txt").toFile();

        new LineEndingConverter().convert(dos, out);

        assertEquals("a\r\nb\r\n", read(out));
    }

    private File write(String name, byte[] data) throws Exception {
        return Files.write(dir.resolve(name), data).toFile();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }
}
