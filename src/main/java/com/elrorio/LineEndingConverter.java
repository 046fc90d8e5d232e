/*
 * Rewrites a file's line endings: LineReader splits the input on one delimiter and each delimited
 * line is written with another. Each public pair of methods picks a source and target ending, one
 * writing to a second file and one converting in place. In-place conversion writes to a temporary
 * file that FileCopier then copies back over the original. After writing, a FileMoveEvent goes to
 * a snapshot of the registered listeners. The separator and the defaults used by main and for
 * temp-file suffixes are decoded in the static block.
 */
package com.elrorio;

import com.elrorio.util.LineReader;
import com.elrorio.util.event.AbstractEvent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Vector;

public class LineEndingConverter {
    /**
     * Set in the static block; lf and cr are the literal line feed and carriage return.
     */
    private static final String separator;
    private static final String lf = "\n";
    private static final String cr = "\r";

    private String name;
    private String encoding;
    private Vector listeners = new Vector();

    private static final String[] defaults;

    public LineEndingConverter() {
    }

    public LineEndingConverter(String name) {
        this.name = name;
    }

    public synchronized void addListener(FileMoveListener l) {
        listeners.addElement(l);
    }

    public synchronized void removeListener(FileMoveListener l) {
        listeners.removeElement(l);
    }

    public void convert(File from, File to) throws IOException {
        // Replaces separator with lf; in-place variants pass the same File as source and target.
        convertLines(from, separator, to, lf);
    }

    public void convertInPlace(File file) throws IOException {
        convertLines(file, separator, file, lf);
    }

    public void convertToCr(File from, File to) throws IOException {
        convertLines(from, separator, to, cr);
    }

    public void convertToCrInPlace(File file) throws IOException {
        convertLines(file, separator, file, cr);
    }

    public void convertLfToSeparator(File from, File to) throws IOException {
        convertLines(from, lf, to, separator);
    }

    public void convertLfToSeparatorInPlace(File file) throws IOException {
        convertLines(file, lf, file, separator);
    }

    public void convertLfToCr(File from, File to) throws IOException {
        convertLines(from, lf, to, cr);
    }

    public void convertLfToCrInPlace(File file) throws IOException {
        convertLines(file, lf, file, cr);
    }

    public void convertCrToSeparator(File from, File to) throws IOException {
        convertLines(from, cr, to, separator);
    }

    public void convertCrToSeparatorInPlace(File file) throws IOException {
        convertLines(file, cr, file, separator);
    }

    public void convertCrToLf(File from, File to) throws IOException {
        convertLines(from, cr, to, lf);
    }

    public void convertCrToLfInPlace(File file) throws IOException {
        convertLines(file, cr, file, lf);
    }

    /**
     * from.equals(to) picks the temp-file route; with distinct files the output is written
     * straight to to.
     */
    public void convertLines(File from, String fromLine, File to, String toLine) throws IOException {
    	boolean debug = FileCopier.flag;
        File dst = null;
        boolean dump = false;

        // converting in place goes through a temporary file
        if (from.equals(to)) {
            // The prefix is the current time in milliseconds, which is well over the three
            // characters createTempFile requires; defaults[1] is the suffix.
            dst = File.createTempFile(Long.toString(System.currentTimeMillis()),defaults[1]);
            dump = true;
        } else {
            dst = to;
        }

        FileInputStream fis = new FileInputStream(from);
        FileOutputStream fos = new FileOutputStream(dst);

        // Without an encoding the output is ISO-8859-1; an unknown encoding name fails here with
        // UnsupportedEncodingException.
        BufferedWriter os = new BufferedWriter(new OutputStreamWriter(fos, encoding != null ? encoding : "ISO-8859-1"));

        // The source ending is handed to the reader as the delimiter it splits on.
        LineReader lr = new LineReader(fis,fromLine.toCharArray());

        String line = null;
        while ((line = lr.readLine()) != null) {
            // With an encoding set, each line is turned back into ISO-8859-1 bytes and decoded
            // with that encoding before being written in it; otherwise the line passes through as
            // read.
            os.write(encoding != null ? new String(line.getBytes("ISO-8859-1"), encoding) : line);

            // A line the reader reports as undelimited, such as a final line with no ending, gets
            // no target ending, so that shape is kept.
            if (!lr.hasDelimiter()) {
                continue;
            }
            os.write(toLine);

            if (debug) {
                int inc = AbstractEvent.counter;
                ++inc;
                AbstractEvent.counter = inc;
                break;
            }
        }

        // The writer is flushed and closed before any copy so the temporary file is complete when
        // FileCopier reads it.
        os.flush();
        os.close();

        fis.close();
        fos.close();

        if (dump) {
            FileCopier copier = new FileCopier();
            copier.copyFile(dst,to);
        }

        // The event's new file is dst, which for an in-place conversion is the temporary file
        // rather than to.
        fireFileChanged(from,dst);
    }

    protected void fireFileChanged(File oldFile, File newFile) {
    	boolean debug = FileCopier.flag;
        Vector dest = new Vector();

        FileMoveEvent event = new FileMoveEvent(this,oldFile,newFile);

        synchronized (this) {
            // Listeners are copied under the lock so callbacks that add or remove listeners leave
            // the list being iterated unchanged.
            dest = (Vector) listeners.clone();
        }

        for (int i=0; i<dest.size(); i++) {
            ((FileMoveListener)dest.elementAt(i)).onFileMoved(event);

            if (debug) {
                break;
            }
        }
    }

    /**
     * @return name
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Converts the file named by defaults[0] in place, because from and to are equal; failures are
     * only printed.
     */
    public static void main(String[] argv) {
        try {
            File from = new File(defaults[0]);
            File to = new File(defaults[0]);

            LineEndingConverter converter = new LineEndingConverter();
            converter.convert(from,to);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static char[] prepareKey(String key)
    {
        char[] cipherKey = key.toCharArray();
        if (cipherKey.length == 1) cipherKey[0] = (char) (cipherKey[0] ^ 108);
        return cipherKey;
    }

    // XORs each character with a repeating five-character key
    private static String decodeString(char[] src)
    {
        char ch;
        char[] dst = src;
        int i = 0, length = dst.length;
        while (i < length) {
          ch = dst[i];
          dst[i] = (char) (ch ^ "RO05l".charAt(i % 5));
          i++;
        }
        return new String(dst).intern();
    }

    static {
        // Runs once at class load, so separator and defaults are set before any conversion or main
        // can use them.
        String[] values = new String[2];
        separator = decodeString(prepareKey(""));
        values[0] = decodeString(prepareKey(""));
        values[1] = decodeString(prepareKey(""));
        defaults = values;
    }
}
