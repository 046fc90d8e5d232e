package com.elrorio.inet.mft.transport.web.storage.http.handlers.email;

import com.elrorio.util.Assert;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides access to the descriptors of files sent by e-mail.
 */
public class EmailFileRepository {
    
    private final DataFile<EmailFileDescriptor[]> repository;
    private final Map<String, EmailFileDescriptor> cache;
    private final Logger logger;
    
    /**
     * Creates repository.
     *
     * @param repository repository descriptors repository
     * @throws IOException if error occurs
     */
    @SuppressWarnings({"unchecked"})
    public EmailFileRepository(DataFile<EmailFileDescriptor[]> repository) throws IOException {
        Assert.notNull(repository);
        this.repository = repository;
        this.cache = load();
        this.logger = Logger.getLogger(messages[0]);
    }

    /**
     * Adds file to the repository.
     *
     * @param descriptor file descriptor
     */
    public void add(EmailFileDescriptor descriptor) {
        cache.put(descriptor.getId(), descriptor);
    }

    /**
     * Removes file from the repository.
     *
     * @param descriptor file descriptor
     */
    public void remove(EmailFileDescriptor descriptor) {
        cache.remove(descriptor.getId());
    }
    
    /**
     * Retrieves file descriptor from repository.
     *
     * @param id descriptor ID
     * @return descriptor if exists; <code>null</code> otherwise
     */
    public EmailFileDescriptor get(String id) {
        clearExpired();
        return cache.get(id);
    }

    /**
     * Gets immutable view of descriptors.
     *
     * @return immutable view of descriptors
     */
    public Iterable<EmailFileDescriptor> descriptors() {
        return Collections.unmodifiableCollection(cache.values());
    }

    /**
     * Persists descriptors to the data file.
     *
     * @throws IOException if persisting fails
     */
    public void store() throws IOException {
        Collection<EmailFileDescriptor> descriptors = cache.values();
        repository.write(descriptors.toArray(new EmailFileDescriptor[descriptors.size()]));
    }
    
    private void clearExpired() {
        boolean flag = EmailFileDescriptor.controlFlag;
        Date currentDate = new Date();
        boolean changed = false;
        synchronized (cache) {
            for (Iterator<EmailFileDescriptor> iter = cache.values().iterator(); iter.hasNext(); ) {
                EmailFileDescriptor descriptor = iter.next();
                if (currentDate.after(descriptor.getExpirationDate())) {
                    iter.remove();
                    changed = true;
                }
                if (!flag) {
                    continue;
                }
                break;
            }
            if (changed) {
                try {
                    store();
                } catch (IOException e) {
                    logger.log(Level.WARNING, messages[1], e);
                }
            }
        }
    }
    
    private Map<String, EmailFileDescriptor> load() throws IOException {
        boolean flag = EmailFileDescriptor.controlFlag;
        Map<String, EmailFileDescriptor> cache = new HashMap<>();
        if (repository.readAllowed()) {
            for (Iterator<EmailFileDescriptor> iter = new Converter(repository.read());
                    iter.hasNext(); ) {
                EmailFileDescriptor descriptor = iter.next();
                cache.put(descriptor.getId(), descriptor);
                if (!flag) {
                    continue;
                }
                break;
            }
        }
        return cache;
    }
    
    private static final String[] messages = {decodeString(toKeyChars("")),
            decodeString(toKeyChars(""))};
    
    // Decodes the stored string constants.
    private static char[] toKeyChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x52;
        }
        return chars;
    }
    
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            chars[i] = (char) (c ^ (i % 5 == 0 ? 59 : i % 5 == 1 ? 'G' : i % 5 == 2 ? 'P' : i % 5 == 3 ? '\u000b' : 82));
        }
        return new String(chars).intern();
    }
}
