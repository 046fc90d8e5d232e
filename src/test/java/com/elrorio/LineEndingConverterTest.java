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

    /**
     * The program's own conversion: main converts its file in place (its name is a hidden string, so
     * it stops at opening it), looking for the hidden separator as the line end. That separator is
     * empty, so no line end is found: the file keeps its content, copied back through a temporary file.
     */
    @Test
    void defaultInPlaceConversionFindsNoLineEnd() throws Exception {
        File dos = write("dos.txt", "a\r\nb\r\n".getBytes(StandardCharsets.US_ASCII));
        LineEndingConverter converter = new LineEndingConverter();
        List<FileMoveEvent> events = new ArrayList<>();
        converter.addListener(events::add);

        converter.convert(dos, dos);

        assertEquals("a\r\nb\r\n", read(dos));
        File temporary = events.get(0).getNewFile();
        assertEquals("a\r\nb\r\n", read(temporary));
        temporary.delete();
    }

    private File write(String name, byte[] data) throws Exception {
        return Files.write(dir.resolve(name), data).toFile();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }
}
