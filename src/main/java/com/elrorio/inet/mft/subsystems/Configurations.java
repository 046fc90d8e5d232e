/*
 * Keeps one Configuration per event context for a single service type, both in an in-memory map
 * and in a data file that the ServiceFileFactory creates from the context's name. restore reads
 * the file when it is readable, otherwise takes the given default, and caches any non-null result,
 * while get reads only the cache. add writes the file before caching and, if the write fails, puts
 * the file back to the last cached value. remove clears both the cache entry and the file. Every
 * public method is synchronized, so file and cache changes on one instance never interleave.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Configurations {

    /**
     * Used only in log text to say which configuration kind a message is about.
     */
    private final String type;

    private final ServiceFileFactory fileFactory;

    /**
     * Keyed by the context object while files are keyed by its name, so two contexts with the same
     * name share a file but not a cache entry.
     */
    private final Map<EventContext, Configuration> configurations;

    private final Logger logger;
    private static final String[] messages = {
        decryptString(toXorChars("")),
        decryptString(toXorChars("")),
        decryptString(toXorChars("")),
        decryptString(toXorChars(""))
    };

    public Configurations(String type, ServiceFileFactory fileFactory) {
        Assert.notNull(type);
        this.type = type;

        Assert.notNull(fileFactory);
        this.fileFactory = fileFactory;

        configurations = CollectionTools.newMap();

        logger = Logger.getLogger(messages[0]);
    }

    public synchronized Configuration restore(EventContext eventContext, Configuration defaultConfiguration)
            throws Exception {
        DataFile file = fileFactory.create(eventContext.getName());
        Configuration configuration;
        // An unreadable file is logged at INFO and the default is used instead. If a readable file
        // fails to read, the exception leaves restore with the cache untouched.
        if (file.readAllowed()) {
            configuration = (Configuration) file.read();
        } else {
            logger.log(Level.INFO, type + messages[3]);

            configuration = defaultConfiguration;
        }

        // A null result leaves any earlier cache entry for this context in place.
        if (configuration != null) {
            configurations.put(eventContext, configuration);
        }

        return configuration;
    }

    public synchronized Configuration get(EventContext eventContext, Configuration defaultConfiguration) {
        // containsKey is tested rather than a null result, so a null stored through add is
        // returned as null, not replaced by the default.
        return configurations.containsKey(eventContext)
               ? configurations.get(eventContext)
               : defaultConfiguration;
    }

    public synchronized void add(EventContext eventContext, Configuration configuration) throws Exception {
        try {
            fileFactory.create(eventContext.getName())
                       .write(configuration);
            // The cache is updated only after the write succeeds, so it never holds a value the
            // file did not accept.
            configurations.put(eventContext, configuration);
        } catch (DataFileFactory.CreationException e) {
            // Creating the file object failed before anything was written, so there is nothing to
            // restore.
            throw e;
        } catch (Exception e) {
            // For any other failure, the file is rewritten from the cache, or deleted, before the
            // original exception is rethrown.
            safeStore(eventContext);
            throw e;
        }
    }

    public synchronized void remove(EventContext eventContext) {
        // The cache entry goes first, then the file, and neither is checked for existence.
        configurations.remove(eventContext);

        fileFactory.deleteServiceFile(eventContext.getName());
    }

    // Writes back the last known configuration, or removes the file if there is none.
    private void safeStore(EventContext eventContext) {
        Configuration configuration = configurations.get(eventContext);

        if (configuration == null) {
            fileFactory.deleteServiceFile(eventContext.getName());

            return;
        }

        try {
            fileFactory.create(eventContext.getName())
                       .write(configuration);
        } catch (Exception e) {
            // A failure here is only logged, so the caller of add still sees the original
            // exception.
            logger.log(Level.WARNING, messages[2] + type + messages[1], e);
        }
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();

        // Only a one-character input changes here. The same character then gets 114 from
        // decryptString.
        if (chars.length == 1) chars[0] ^= 12;

        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decryptString(char[] chars) {
        int i = 0;

        // The key cycles every five positions. Index 5 uses 114 because 5 % 5 == 0.
        for (int l = (chars = chars).length; i < l; i++) {
            chars[i] ^= i % 5 == 0 ? 114 :
                    i % 5 == 1 ? 46 :
                            i % 5 == 2 ? 113 :
                                    i % 5 == 3 ? 60 : 12;
        }

        return new String(chars).intern();
    }
    
}
