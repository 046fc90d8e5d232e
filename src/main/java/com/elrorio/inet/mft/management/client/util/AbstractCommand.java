/*
 * Base class for the command-line management tools. A subclass passes a client configuration path
 * to the constructor, which sets default SSL parameters and builds a ManagerSubsystem. execute
 * then connects, runs the subclass's process and disconnects afterwards. Static helpers take each
 * input from a parsed CommandLine option when it is set and otherwise prompt on a shared console
 * reader. Instance helpers look up domains, accounts and groups by exact name through the manager
 * and throw a dedicated exception when nothing matches. Display strings and the default config
 * path are built at class load by XOR-ing char arrays with a rotating five-entry key.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.client.api.ManagerSubsystem;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxConcurrentConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxIPConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxSessionDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileDownloadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileUploadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxSessionUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxTransfersServiceDescriptor;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.StringTools;
import com.elrorio.util.cli.CinReader;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.net.ssl.SSLContextTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AbstractCommand {
    // XOR keys used to decode the obfuscated string literals
    private static final char[] DECRYPT_KEYS = {11, 42, 123, 38, 50};

    /**
     * Built once at class load. DECRYPT_KEYS must stay declared above this field, because static
     * initializers run in textual order and decodeString would otherwise read a null key array.
     */
    protected static final String DEFAULT_CLIENT_CONFIG_FILE = decodeString(toXorChars
            (""));
    /**
     * One console reader shared by every command, so all prompts go through the same input.
     */
    protected static final CinReader CONSOLE = new CinReader();
    /**
     * Descriptor classes grouped as the transport service kinds.
     */
    protected static final Class[] TRANSPORT_SERVICES = {FtpServiceDescriptor.class, SftpServiceDescriptor.class, HttpServiceDescriptor.class, WebDavServiceDescriptor.class};
    /**
     * Descriptor classes grouped as the access and limit restriction kinds.
     */
    protected static final Class[] RESTRICTIONS_SERVICES = {AccountAuthorizationServiceDescriptor.class, MaxConcurrentConnectionsServiceDescriptor.class, MaxIPConnectionsServiceDescriptor.class, MaxDownloadsServiceDescriptor.class, IPAuthorizationServiceDescriptor.class, MaxSessionDownloadsServiceDescriptor.class, MaxFileDownloadSizeServiceDescriptor.class, MaxFileUploadSizeServiceDescriptor.class, MaxSessionUploadsServiceDescriptor.class, MaxTransfersServiceDescriptor.class, MaxUploadsServiceDescriptor.class};

    /**
     * The option value wins when set, and the console is asked only otherwise. The typed reply is
     * returned unchanged.
     */
    protected static String getStringValue(CommandLine cmd, Option option, String prompt) throws IOException {
        return cmd.isSet(option) ? cmd.getOptionValue(option) : CONSOLE.prompt(prompt);
    }

    /**
     * Only the option's presence counts, so a set option gives true whatever its value. Otherwise
     * the reply is compared ignoring case with value: with value "y", a reply of "Y" gives true
     * and "yes" gives false.
     */
    protected static boolean getBooleanValue(CommandLine cmd, Option option, String prompt, String value) throws IOException {
        if (cmd.isSet(option)) {
            return true;
        }
        String responce = CONSOLE.prompt(prompt);
        return responce.equalsIgnoreCase(value);
    }

    /**
     * Unlike getBooleanValue, a set option's value is parsed with Boolean.valueOf, so only "true"
     * in any case gives true. An unset option falls through to a prompt.
     */
    protected static boolean getBooleanRequiredValue(CommandLine cmd, Option option, String prompt, String value) throws IOException {
        return cmd.isSet(option) ? Boolean.valueOf(cmd.getOptionValue(option)) : getBooleanValue(cmd, option, prompt, value);
    }

    /**
     * Any reply that does not parse as a long, such as "abc", returns defaultValue instead, and
     * that default may be null.
     */
    protected static Long getLongValue(CommandLine cmd, Option option, String prompt, Long defaultValue) throws IOException {
        String responce = cmd.isSet(option) ? cmd.getOptionValue(option) : CONSOLE.prompt(prompt);
        try {
            return new Long(responce);
        } catch (NumberFormatException ignore) {
            return defaultValue;
        }
    }

    /**
     * A relative default path is resolved against the current working directory. The user is
     * prompted only when that file is absent, and either way an absolute path is returned.
     */
    protected static String getConfigFile() throws IOException {
        File defaultFile = new File(DEFAULT_CLIENT_CONFIG_FILE);
        return defaultFile.exists() ? defaultFile.getAbsolutePath() : new File(CONSOLE.prompt(strings[3])).getAbsolutePath();
    }

    /**
     * Created in the constructor and meant to be used by process while execute holds the
     * connection open.
     */
    protected ManagerSubsystem manager;

    public static int guardFlag;
    public static int EXITING_ON;

    /**
     * SSL defaults are set before the manager is constructed, so the manager starts with them in
     * place.
     */
    protected AbstractCommand(String clientConfigFile) throws ManagerException {
        SSLContextTools.initDefaultParameters(strings[0]);
        manager = new ManagerSubsystem(clientConfigFile);
    }

    /**
     * The finally block runs disconnect even when connect or process throws, and the exception
     * still propagates to the caller.
     */
    public void execute() throws Exception {
        try {
            manager.connect();
            process();
        } finally {
            manager.disconnect();
        }
    }

    /**
     * Called only from execute, after manager.connect has returned.
     */
    protected abstract void process() throws Exception;

    /**
     * A non-empty key name passes through unchanged, as judged by StringTools.isValidString.
     * Otherwise the first alias in the manager's private key store is used, or null when the store
     * has none.
     */
    protected String getKey(String key) throws ManagerException {
        if (StringTools.isValidString(key)) {
            return key;
        }
        String[] aliases = manager.getPrivateKeys().getAliases();
        return aliases.length > 0 ? aliases[0] : null;
    }

    /**
     * A domain counts as running when it has a start date and no stop date. A domain that never
     * started has a null start date and gives false.
     */
    protected boolean isDomainRunning(String domain) throws Exception {
        Statistics domainStatistics = manager.getStatistics(domain);
        return domainStatistics.getStartDate() != null && domainStatistics.getStopDate() == null;
    }

    /**
     * Matching uses case-sensitive equals on the descriptor name. When nothing matches,
     * NoSuchDomainException is thrown with the name placed between two message parts.
     */
    protected DomainDescriptor getDomainDescriptor(String domain) throws Exception {
        int i = guardFlag;
        for (DomainDescriptor descriptor : manager.getAllDomains()) {
            if (descriptor.getName().equals(domain)) {
                return descriptor;
            }
            if (i != 0) {
                break;
            }
        }
        throw new NoSuchDomainException(strings[2] + domain + strings[1]);
    }

    /**
     * Copies the input into a new list and appends descriptor, returning an array one longer while
     * leaving the input array untouched. Every element of transportServices must be a
     * TransportServiceDescriptor, or toArray throws ArrayStoreException.
     */
    protected TransportServiceDescriptor[] addService(ServiceDescriptor[] transportServices, TransportServiceDescriptor descriptor) throws ManagerException {
        List descriptors = new ArrayList(Arrays.asList(transportServices));
        descriptors.add(descriptor);
        TransportServiceDescriptor[] newDescriptors = (TransportServiceDescriptor[])
                descriptors.toArray(new TransportServiceDescriptor[descriptors.size()]);
        return newDescriptors;
    }

    /**
     * Login comparison is case-sensitive. When nothing matches, NoSuchAccountException is thrown.
     */
    protected Account getAccount(String domain, String login) throws Exception {
        int i = guardFlag;
        for (Account account : manager.getAccounts(domain)) {
            if (account.getLogin().equals(login)) {
                return account;
            }
            if (i != 0) {
                break;
            }
        }
        throw new NoSuchAccountException(strings[4] + login + strings[1]);
    }

    /**
     * Group names are compared case-sensitively. When nothing matches, NoSuchGroupException is
     * thrown.
     */
    protected Group getGroup(String domain, String groupName) throws Exception {
        int i = guardFlag;
        for (Group group : manager.getGroups(domain)) {
            if (group.getName().equals(groupName)) {
                return group;
            }
            if (i != 0) {
                break;
            }
        }
        throw new NoSuchGroupException(strings[5] + groupName + strings[1]);
    }

    protected boolean isServiceExists(DomainDescriptor domain, Class service) {
        return domain.findServiceDescriptor(service) != null;
    }

    // Decodes an obfuscated string by XOR-ing each char with a rotating key
    private static String decodeString(char[] chars) {
        // XORs each char in place with DECRYPT_KEYS[i % 5], so the key repeats every five chars;
        // the char at index 7 uses key 123. Because & binds tighter than ^, only the key is masked
        // with 0xFFFF. The result is interned, so equal results share one instance.
        int i = 0;
        int j = chars.length;
        for (; j > i; i++) {
            chars[i] = (char) (chars[i] ^ DECRYPT_KEYS[i % 5] & 0xFFFF);
        }
        return (new String(chars)).intern();
    }

    /**
     * A one-char input gets an extra XOR with 0x32 before decodeString runs. Longer inputs pass
     * through as plain char arrays.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x32);
        }
        return chars;
    }

    /**
     * Indexed by position: 0 goes to SSL setup, 1 is the not-found message suffix, 2, 4 and 5 are
     * the domain, account and group message prefixes, and 3 is the config-file prompt.
     */
    private static final String[] strings = {decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))};
}
