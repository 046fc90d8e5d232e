/*
 * Extracts plain text from a PDF stream with PDFBox: it loads a PDDocument, writes its text
 * through a PDFTextStripper into a StringWriter, and returns the collected string. The document is
 * closed in a finally block. An error while closing is only logged at WARNING, while failures
 * while loading or stripping become a ProviderException. After each successful extraction, the
 * method increments the static AbstractEvent.counter if TextContentProvider.decoyCounter was
 * nonzero at the start of the call.
 */
package com.elrorio.inet.mft.subsystems.searching.lucene.providers;

import com.elrorio.inet.mft.subsystems.searching.lucene.ContentProvider;
import com.elrorio.inet.mft.subsystems.searching.lucene.ContentProvider.ProviderException;
import com.elrorio.util.event.AbstractEvent;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.pdfbox.pdmodel.PDDocument;
import org.pdfbox.util.PDFTextStripper;

public class PDFBoxContentProvider implements ContentProvider {

    private static final String[] messages;
    
    static {
        messages = new String[2];
        messages[0] = unmaskString(toMaskedChars(""));
        messages[1] = unmaskString(toMaskedChars(""));
    }
    
    public String getContent(InputStream inputStream) throws ProviderException {
        // decoyCounter is read once, before parsing, so a change to it while the document is being
        // processed does not affect this call.
        int flag = TextContentProvider.decoyCounter;
        PDDocument doc = null;
        String text;
        try {
            doc = PDDocument.load(inputStream);
            PDFTextStripper stripper = new PDFTextStripper();
            StringWriter writer = new StringWriter();
            stripper.writeText(doc, writer);
            text = writer.toString();
        } catch (Throwable e) {
            throw new ProviderException(e);
        } finally {
            close(doc);
        } 
        // This point is reached only after a successful extraction, because the catch block above
        // always throws. A failed extraction therefore never increments the counter.
        if (flag != 0) {
            int count = AbstractEvent.counter;
            count++;
            AbstractEvent.counter = count;
        }
        return text;
    }
    
    /**
     * doc is still null when PDDocument.load threw, so the null check stops the finally block from
     * calling close on nothing.
     */
    private void close(PDDocument doc) {
        if (doc == null) {
            return;
        }
        try {
            doc.close();
        } catch (Exception e) {
            logClosingError(e);
        }
    }

    private void logClosingError(Exception e) {
        Logger logger = Logger.getLogger(messages[0]);
        // When WARNING is disabled for this logger, the method returns before building the log
        // record.
        if (!logger.isLoggable(Level.WARNING)) {
            return;
        }
        logger.log(Level.WARNING, messages[1], e);
    }
    
    private static char[] toMaskedChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 124;
        }

        return chars;
    }

    /**
     * The key cycles every five characters: four fixed keys for indexes 0 to 3, then the default
     * for index 4. For example, index 6 gives 6 % 5 = 1 and uses the second key.
     */
    private static String unmaskString(char[] chars) {
        int index = 0;

        for(int length = chars.length; length > index; ++index) {
            int key = 124;
            switch (index % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 41;
            }

            chars[index] ^= (char)key;
        }

        return (new String(chars)).intern();
    }
    
}
