/*
 * Keeps one DomainDataFile per domain name, backed by files in one directory named prefix + domain
 * name + suffix. The constructor makes sure the directory exists, registers each matching file
 * already in it and binds to AttachEvent. Each attached domain is then bound for load and
 * exception requests, and for store requests only when enabled. A store request creates the
 * domain's file on first use and writes to it. A load request reads the file and then clears it.
 * An exception request drops the entry and deletes the file. The three request handlers are
 * synchronized on this instance, which guards the shared map.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.DataLoadRequest;
import com.elrorio.inet.mft.DataLoadRequestHandler;
import com.elrorio.inet.mft.DataStoreRequest;
import com.elrorio.inet.mft.DataStoreRequestHandler;
import com.elrorio.inet.mft.ExceptionRequest;
import com.elrorio.inet.mft.ExceptionRequestHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.CommonEventContext;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * File-backed store of per-domain data.
 */

public class FileBackedStore implements HttpsRestartListener, DataStoreRequestHandler,
        DataLoadRequestHandler, ExceptionRequestHandler {

    /**
     * The prefix and suffix both build file names and are stripped by length when existing files
     * are registered.
     */
    public static final String fileNamePrefix = decode(prepare(""));
    public static final String fileNameSuffix = decode(prepare(""));

    private final File directory;
    private final boolean enabled;
    /**
     * Maps domain name to DomainDataFile.
     */
    private final Map stores;
    private final Logger logger;

    public FileBackedStore(CommonEventContext context, String dir, boolean enabled) {
        boolean flag = FileBackedStore.flag;
        directory = new File(dir);

        // A path that exists but is not a directory fails the assertion; a missing path is created
        // with mkdirs.
        Assert.isTrue(directory.isDirectory() || !directory.exists(),
                strings[2]);

        if (!directory.exists()) {
            Assert.isTrue(directory.mkdirs(),
                    strings[4]);
        }

        this.enabled = enabled;
        stores = new HashMap();

        logger = Logger.getLogger(strings[3]);

        // load the store files already present in the directory
        loadExisting();

        logger.log(Level.INFO, strings[1]);

        context.bind(AttachEvent.class, this);

        if (AbstractEvent.controlFlag != 0) {
            FileBackedStore.flag = !flag;
        }
    }

    public void handle(AttachEvent event) {
        Domain domain = event.getDomain();

        // When disabled, a domain can still load and remove earlier data, but its store requests
        // are not bound here.
        if (enabled) {
            domain.bind(DataStoreRequest.class, this);
        }

        domain.bind(DataLoadRequest.class, this);
        domain.bind(ExceptionRequest.class, this);
    }

    public synchronized void storeData(DataStoreRequest event) {
        // Entries are keyed by domain name, so two Domain objects with the same name share one
        // file.
        String domainName = ((Domain) (event.getContext())).getName();
        DomainDataFile store = (DomainDataFile) stores.get(domainName);

        try {
            // The first store for a domain creates its entry. For example, domain "a" gets the
            // file prefix + "a" + suffix inside the directory.
            if (store == null) {
                File file =
                        new File(directory, fileNamePrefix + domainName + fileNameSuffix);

                store = new DomainDataFile(file);
                stores.put(domainName, store);
            }

            store.write(event.getData());
            event.setHandled();
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[0],
                    e);
        }
    }

    public synchronized void loadData(DataLoadRequest event) {
        Domain domain = (Domain) event.getContext();

        DomainDataFile store = (DomainDataFile) stores.get(domain.getName());
        // A domain with no entry leaves the event's data unset.
        if (store != null) {
            event.setData(store.read());
            store.clear();
        }

    }

    public synchronized void removeData(ExceptionRequest event) {
        Domain domain = (Domain) event.getContext();
        // The entry leaves the map before deletion, so the domain is no longer tracked even if
        // delete throws. A domain with no entry is simply marked handled.
        DomainDataFile store = (DomainDataFile) stores.remove(domain.getName());

        if (store == null) {
            event.setHandled();
            return;
        }

        try {
            store.delete();
            event.setHandled();
        } catch (Exception e) {
            event.setException(e);
        }

    }

    private void loadExisting() {
        boolean flag = FileBackedStore.flag;
        // Only names accepted by ServiceFileFilter are listed.
        String[] names = directory.list(new ServiceFileFilter());
        for (int i = 0; i < names.length; ++i) {
            String filename = names[i];

            // The domain name is the file name with the prefix removed from the front and the
            // suffix from the end; for example, prefix + "x" + suffix gives "x". Each name must be
            // at least as long as prefix and suffix together, or substring throws.
            registerFile(filename.substring(fileNamePrefix.length(), filename.length() - fileNameSuffix.length()), filename);

            if (flag) {
                break;
            }
        }
    }

    /**
     * A file that fails to open is logged and skipped, so one bad file does not abort
     * construction.
     */
    private void registerFile(String domainName, String filePath) {
        try {
            DomainDataFile store =
                    new DomainDataFile(new File(directory, filePath));
            stores.put(domainName, store);
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[5],
                    e);
        }
    }

    public static boolean flag;

    private static final String[] strings = {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))
    };

    // Decodes the masked string constants.
    private static char[] prepare(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x27;
        }
        return cs;
    }

    /**
     * Uses the same five-key cycling XOR with this class's own keys.
     */
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 39;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
