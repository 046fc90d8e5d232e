/*
 * Registers with an EventContext as the handler for InitApplicationRequest, and on that request
 * loads a manager configuration from a default file and builds a ManagerClient from it.
 * createService builds a client from an in-memory configuration with no backing file, so that
 * client never writes changes. loadService reads the configuration from a file and hands that file
 * to the client so changes can be written back. All constant strings are built once in the static
 * initializer, before any factory or constructor can use them.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.util.Assert;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.FileSource;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ManagerBootstrap implements InitApplicationRequest.Handler {

    private static final String configFileName;
    private static final String serviceName;
    private static final String defaultConfigFile;
    private static final String[] strings;

    private final EventContext eventContext;
    private final Logger logger;

    static {
        String[] decoded = new String[3];
        configFileName = fromXorChars(toXorChars(""));
        serviceName = fromXorChars(toXorChars(""));
        defaultConfigFile = fromXorChars(toXorChars(""));
        decoded[0] = fromXorChars(toXorChars(""));
        decoded[1] = fromXorChars(toXorChars(""));
        decoded[2] = fromXorChars(toXorChars(""));
        strings = decoded;
    }

    public static ManagerClient createService(EventContext eventContext, ManagerConfiguration configuration) throws Exception {
        return new ManagerClient(eventContext, configFileName, serviceName, configuration);
    }

    public static ManagerClient loadService(EventContext eventContext, File file) throws Exception {
        // The client's config file name resolves beside the loaded file: for /a/b/x.cfg it becomes
        // the absolute path of configFileName inside /a/b; with no parent, java.io.File treats it
        // as a bare relative name.
        String configFileName = new File(file.getParent(), ManagerBootstrap.configFileName).getAbsolutePath();
        DataFile dataFile = new ManagerConfigurationFile(new FileSource(file.getAbsolutePath()));
        // Any result that is not a ManagerConfiguration ends in ClassCastException, which reaches
        // the caller.
        ManagerConfiguration configuration = (ManagerConfiguration) dataFile.read();
        return new ManagerClient(eventContext, configFileName, serviceName, configuration, dataFile);
    }


    public ManagerBootstrap(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        logger = Logger.getLogger(strings[1]);
        // Binding in the constructor means the handler can be called as soon as construction
        // completes.
        this.eventContext.bind(InitApplicationRequest.class, this);
    }

    @Override
    public void handle(InitApplicationRequest request) {
        try {
            // The returned client is not kept here; its constructor binds its own handlers to
            // eventContext.
            loadService(eventContext, new File(defaultConfigFile));
        } catch (Exception e) {
            // Any failure (missing file, unreadable content, cast) is only logged at WARNING, so
            // application start continues without a client.
            logger.log(Level.WARNING, strings[0], e);
        }
    }

    @Override
    public String toString() {
        return strings[2];
    }

    /**
     * Only a one-character string is pre-XORed, with 0xf; since index 0 in fromXorChars also uses
     * 0xf, such a character comes back unchanged (c ^ 0xf ^ 0xf = c).
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= 0xf;
        return chars;
    }

    // XOR-decodes a string constant with a repeating five-key pattern
    private static String fromXorChars(char[] chars) {
        // Index i takes its key from i % 5 (0→0xf, 1→0x5, 2→0x61, 3→0x1c, 4→0xf), so index 7 uses
        // 0x61; the array is changed in place and the result is interned.
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 0xf; break;
                case 1: key = 0x5; break;
                case 2: key = 0x61; break;
                case 3: key = 0x1c; break;
                default: key = 0xf;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

}
