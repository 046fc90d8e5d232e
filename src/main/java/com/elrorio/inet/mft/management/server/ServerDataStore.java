package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFileFactory;

import java.io.File;
import java.io.IOException;

/**
 * {@code ServerDataStore} class provides access and management to server's
 * persisted data.
 */
public class ServerDataStore {

    private static final String createFailureMessage;
    protected static final String configFileName;
    protected static final String serviceFileName;

    /**
     * Private data members.
     */
    private final File directory;
    private final DataFileFactory factory;

    static {
        createFailureMessage = decode(decodeChars(""));
        configFileName = decode(decodeChars(""));
        serviceFileName = decode(decodeChars(""));
    }

    /**
     * Attempts to open the specified data store.
     *
     * @param context context.
     * @param domain  domain.
     * @param name    name of store to open.
     * @param factory factory.
     * @param create  flag to create if there is no data store.
     * @return ServerDataStore referencing open data store.
     * @throws IOException if the store directory cannot be resolved or created.
     */
    public static ServerDataStore open(EventContext context, Domain domain,
                                       String name, DataFileFactory factory, boolean create) throws IOException {
        try {
            File dataDirectory = new DirectoryResolver(context, domain).resolve().getDirectory();
            File directory = new File(dataDirectory, name);
            if (!directory.isDirectory() ? create && !directory.mkdir() : false) {
                throw new IOException(createFailureMessage + directory.getAbsolutePath());
            }
            return new ServerDataStore(directory, factory);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Creates a new data store.
     *
     * @param directory data file directory.
     * @param factory   factory.
     */
    public ServerDataStore(File directory, DataFileFactory factory) {
        Assert.notNull(directory);
        this.directory = directory;
        Assert.notNull(factory);
        this.factory = factory;
    }

    /**
     * Retrieves data file directory.
     *
     * @return data file directory
     */
    public File getDirectory() {
        return directory;
    }

    /**
     * Retrieves data file for service descriptors.
     *
     * @return data file for service descriptors
     * @see #saveServiceDescriptor(ServiceDescriptor)
     * @see #loadServiceDescriptor()
     */
    public File getServiceFile() {
        return new File(directory, serviceFileName);
    }

    /**
     * Retrieves data file for configuration.
     *
     * @return data file for configuration
     * @see #saveConfiguration(Configuration)
     * @see #loadConfiguration()
     */
    public File getConfigurationFile() {
        return new File(directory, configFileName);
    }

    /**
     * Writes the specified object to the specified file.
     *
     * @param object  object to write.
     * @param sFileId file id.
     * @throws IOException if write fails.
     */
    public void writeObject(Object object, String sFileId) throws IOException {
        try {
            factory.create(new File(directory, sFileId).getPath()).write(object);
            return;
        } catch (DataFileFactory.CreationException e) {
            IOException exception = new IOException(e.getMessage());
            exception.initCause(e);
            throw exception;
        }
    }

    /**
     * Reads an object from the specified file.
     *
     * @param sFileId file id.
     * @param create  flag to create file if not exists.
     * @return Object read.
     * @throws IOException if either read fails or file cannot be created.
     */
    public Object readObject(String sFileId, boolean create) throws IOException {
        File file = new File(directory, sFileId);
        if (!(file.exists() || create)) {
            return null;
        }

        try {
            return factory.create(file.getPath()).read();
        } catch (DataFileFactory.CreationException e) {
            IOException exception = new IOException(e.getMessage());
            exception.initCause(e);
            throw exception;
        }
    }

    /**
     * Saves the specified configuration.
     *
     * @param configuration configuration to save.
     * @throws IOException if save fails.
     */
    public void saveConfiguration(Configuration configuration) throws IOException {
        writeObject(configuration, configFileName);
    }

    /**
     * Loads the saved configuration.
     *
     * @return Configuration loaded.
     * @throws IOException if load fails.
     */
    public Configuration loadConfiguration() throws IOException {
        return (Configuration) readObject(configFileName, false);
    }

    /**
     * Saves the specified ServiceDescriptor.
     *
     * @param descriptor ServiceDescriptor to save.
     * @throws IOException if save fails.
     */
    public void saveServiceDescriptor(ServiceDescriptor descriptor) throws IOException {
        writeObject(descriptor, serviceFileName);
    }

    /**
     * Loads the saved ServiceDescriptor.
     *
     * @return ServiceDescriptor loaded.
     * @throws IOException if load fails.
     */
    public ServiceDescriptor loadServiceDescriptor() throws IOException {
        return (ServiceDescriptor) readObject(serviceFileName, false);
    }

    /**
     * Saves the specified array of ServiceDescriptors.
     *
     * @param descriptors array of descriptors to save.
     * @throws IOException if save fails.
     */
    public void saveServiceDescriptors(ServiceDescriptor[] descriptors) throws IOException {
        writeObject(descriptors, serviceFileName);
    }

    /**
     * Loads the saved ServiceDescriptor[].
     *
     * @return ServiceDescriptor[] loaded.
     * @throws IOException if load fails.
     */
    public ServiceDescriptor[] loadServiceDescriptors() throws IOException {
        return (ServiceDescriptor[]) readObject(serviceFileName, false);
    }

    /**
     * Clears out the data store.
     */
    public void clear() {
        FileTools.delete(directory, true);
    }

    private static char[] decodeChars(String input) {
        char[] temp = input.toCharArray();
        if (temp.length == 1) {
            temp[0] ^= 0x2e;
        }
        return temp;
    }

    private static String decode(char[] input) {
        for (int j = 0, separator = input.length; separator > j; ++j) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 46;
                    break;
            }
            input[j] ^= (char) key;
        }
        return new String(input).intern();
    }
}
