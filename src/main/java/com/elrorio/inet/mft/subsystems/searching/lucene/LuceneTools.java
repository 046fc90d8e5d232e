/*
 * Static helpers for Lucene resources: an index existence probe, and close methods that ignore
 * null and log failures at WARNING instead of throwing, so callers can use them in finally blocks.
 * Closing a writer also clears any leftover write lock on its directory.
 */
package com.elrorio.inet.mft.subsystems.searching.lucene;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.Directory;

public class LuceneTools {

    /**
     * Opening a reader serves as the probe; any exception counts as no index.
     */
    public static boolean indexExists(Directory directory) {
        try {
            IndexReader reader = IndexReader.open(directory);
            close(reader);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The unlock runs in the finally block, so it happens even when close throws, but it is
     * skipped when the writer is null.
     */
    public static void close(IndexWriter iw, Directory dir) {
        if (iw == null) {
            return;
        }

        try {
            iw.close();
        } catch (Exception ignored) {
            logError(messages[2], ignored);
        } finally {
            unlock(dir);
        }
    }

    /**
     * Forcibly clears a write lock; failures are logged, not thrown.
     */
    public static void unlock(Directory dir) {
        try {
            if (IndexWriter.isLocked(dir)) {
                IndexWriter.unlock(dir);
            }
        } catch (Exception ignored) {
            logError(messages[4], ignored);
        }
    }

    public static void close(Directory d) {
        if (d == null) {
            return;
        }

        try {
            d.close();
        } catch (Exception ignored) {
            logError(messages[0], ignored);
        }
    }

    public static void close(IndexSearcher searcher) {
        if (searcher == null) {
            return;
        }

        try {
            searcher.close();
        } catch (Exception ignored) {
            logError(messages[5], ignored);
        }
    }

    public static void close(IndexReader reader) {
        if (reader == null) {
            return;
        }

        try {
            reader.close();
        } catch (Exception ignored) {
            logError(messages[3], ignored);
        }
    }

    /**
     * The logger is looked up by name on each call.
     */
    private static void logError(String message, Throwable throwable) {
        Logger.getLogger(messages[1]).log(Level.WARNING, message, throwable);
    }

    /**
     * The private constructor prevents instances.
     */
    private LuceneTools() {
    }

    //construct messages
    private static char[] toChars(String s) {
        // A one-character string is XORed with 123.
        char[] encoded = s.toCharArray();
        if (encoded.length == 1)
            encoded[0] ^= 123;
        return encoded;
    }
    
    /**
     * XORs in place with a key chosen by position modulo 5, then interns the result.
     */
    private static String decode(char[] encoded) {
        char[] decoded = encoded;
        for (int i = 0, length = encoded.length; i < length; i++) {
            decoded[i] ^= (char) 
                    ((i % 5 == 0) ? 104
                    : ((i % 5 == 1) ? 89
                    : ((i % 5 == 2) ? 71
                    : ((i % 5 == 3) ? 74
                    : 123))));
        }
        return new String(decoded).intern();
    }
    
    /**
     * Indexed by the close, unlock and logError methods; entry 1 is the logger name.
     */
    private static final String[] messages = new String[] {
     decode(toChars("")),
     decode(toChars("")),
     decode(toChars("")),
     decode(toChars("")),
     decode(toChars("")),
     decode(toChars(""))
    };
    // end construct messages

}
