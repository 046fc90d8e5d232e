package com.elrorio.inet.mft.transport.web.storage.http.handlers.email;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates the descriptors read from the repository file.
 */
class Converter implements Iterator<EmailFileDescriptor> {
    private final EmailFileDescriptor[] descriptors;
    private int next;

    Converter(EmailFileDescriptor[] descriptors) {
        this.descriptors = descriptors != null ? descriptors : new EmailFileDescriptor[0];
    }

    public boolean hasNext() {
        return next < descriptors.length;
    }

    public EmailFileDescriptor next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return descriptors[next++];
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }
}
