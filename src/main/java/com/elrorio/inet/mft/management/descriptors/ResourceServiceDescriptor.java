/*
 * Holds an array of resource descriptors for import and export and returns an empty array instead
 * of null. A copy constructor clones the source's array.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.resources.ResourceService.Exporter;
import com.elrorio.inet.mft.resources.ResourceService.Importer;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

/**
 * A data holder object which holds resource descriptors.
 *
 * @see com.elrorio.inet.mft.resources.ResourceService.Exporter
 * @see com.elrorio.inet.mft.resources.ResourceService.Importer
 * @see com.elrorio.util.resources.ResourceDescriptor
 */
public class ResourceServiceDescriptor implements ServiceDescriptor, Importer, Exporter {

    private ResourceDescriptor[] descriptors;

    public ResourceServiceDescriptor(ResourceDescriptor[] descs) {
        setDescriptors(descs);
    }

    public ResourceServiceDescriptor() {
    }

    public ResourceServiceDescriptor(ResourceServiceDescriptor descriptor) {
        // The clone is shallow: the new instance gets its own array, but its elements are the same
        // ResourceDescriptor objects. Copying an unset source stores a new empty array.
        this((ResourceDescriptor[]) descriptor.getDescriptors().clone());
    }

    public ResourceDescriptor[] getDescriptors() {
        // Hands out the stored array itself, not a copy.
        return descriptors != null ? descriptors : new ResourceDescriptor[0];
    }

    public void setDescriptors(ResourceDescriptor[] descriptors) {
        Assert.notNull(descriptors);
        this.descriptors = descriptors;
    }

    @Override
    public String toString() {
        return encodedLabel;
    }

    // scrambled
    private static final String encodedLabel = decodeString(toKeyChars(""));

    /**
     * Flips the char of a one-char input by XOR; other inputs are returned unchanged.
     */
    private static char[] toKeyChars(String s) {
        char[] keyChars = s.toCharArray();
        if (keyChars.length == 1) {
            keyChars[0] ^= '%';
        }
        return keyChars;
    }

    private static String decodeString(char as[]) {
        for(int i = 0, len = as.length; i < len; i++) {
            // The key char is picked by i modulo the key length.
            as[i] ^= "\0210o\007%"
                .charAt(i % "\0210o\007%".length());
        }

        return (new String(as)).intern();
    }

}
