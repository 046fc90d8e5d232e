/*
 * Registers a new domain with the manager and then starts it. main loads the arguments into the
 * shared static parser, prints usage and exits when help is set, and otherwise has createCommand
 * read the domain name, log directory and datastore directory into a new AddDomainCommand and
 * calls execute on it. process builds a DomainDescriptor with eleven service descriptors, adds it
 * through the inherited manager and starts it by name. Option names and all messages come from
 * decodeString when the class loads.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddDomainCommand extends AbstractCommand
{
    /**
     * All four options get their names from decodeString and share the trailing false and
     * Integer.MAX_VALUE arguments.
     */
    private static final PairOption DOMAIN_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption LOG_DIRECTORY_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption DATASTORE_DIRECTORY_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    /**
     * One static parser serves main and createCommand, so setArguments must run before any isSet
     * or getStringValue call reads it.
     */
    private static final CommandLine CMD = new CommandLine(new Option[] {
        DOMAIN_OPT, LOG_DIRECTORY_OPT, DATASTORE_DIRECTORY_OPT, HELP_OPT
    });

    private final String domain;
    private final String logDirectory;
    private final String datastoreDir;
    /**
     * Messages are picked by index from main, printUsage, createCommand, process and
     * createDomainDescriptor, and all fifteen are built once at class load.
     */
    private static final String[] STRINGS = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    public static void main(String[] args)
    {
        try {
            // This must come first, because the help check and every option lookup read the state
            // it stores.
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                // Help ends the process with status 1 after printing usage, so no command is
                // created.
                System.exit(1);
            }
            AbstractCommand command = createCommand();
            command.execute();
        }
        catch (Exception ex) {
            // A failure from parsing, option lookup, construction or execute is printed after a
            // prefix message, and main returns without rethrowing.
            System.out.println(STRINGS[4] + ex.getMessage());
        }
    }

    private static void printUsage()
    {
        System.out.println(STRINGS[5]);
        System.out.println();
        System.out.println(STRINGS[7]);
        System.out.println();
        System.out.println(STRINGS[0xa]);
        System.out.println(STRINGS[9]);
        System.out.println(STRINGS[8]);
        System.out.println(STRINGS[6]);

    }

    /**
     * Each getStringValue call gets its own table entry as the third argument, and the values are
     * paired with the inherited config file path.
     */
    private static AbstractCommand createCommand() throws Exception
    {
        String domain = getStringValue(CMD, DOMAIN_OPT, STRINGS[0xe]);
        String logDirectory = getStringValue(CMD, LOG_DIRECTORY_OPT, STRINGS[0xd]);
        String datastoreDirectory = getStringValue(CMD, DATASTORE_DIRECTORY_OPT, STRINGS[0xc]);
        return new AddDomainCommand(getConfigFile(), domain, logDirectory, datastoreDirectory);
    }

    public AddDomainCommand(String configFile, String domain, String logDirectory, String datastoreDir) throws ManagerException
    {
        super(configFile);
        this.domain = domain;
        this.logDirectory = logDirectory;
        this.datastoreDir = datastoreDir;
    }

    @Override
    protected void process() throws Exception
    {
        System.out.println(STRINGS[3] + domain + STRINGS[0]);
        DomainDescriptor domainDescriptor = createDomainDescriptor();
        // addDomain must come before startDomain, which finds the domain by the same name. If
        // addDomain throws, nothing is started and the error reaches main.
        manager.addDomain(domainDescriptor);
        manager.startDomain(domain);
        System.out.println(STRINGS[2] + domain + STRINGS[1]);
    }

    /**
     * Only the file store and the file log take values from the command line. The other nine
     * services use no-argument constructors, and the descriptor's second constructor argument is
     * empty.
     */
    private DomainDescriptor createDomainDescriptor()
    {
        DomainDescriptor domainDescriptor = new DomainDescriptor(domain, "");
        domainDescriptor.addServiceDescriptor(new FileStoreServiceDescriptor(datastoreDir));
        // The log service gets the log directory, a fixed table entry and 0L.
        domainDescriptor.addServiceDescriptor(new FileLogServiceDescriptor(logDirectory, STRINGS[11], 0L));
        domainDescriptor.addServiceDescriptor(new AccountAuthenticationServiceDescriptor());
        domainDescriptor.addServiceDescriptor(new StatisticsServiceDescriptor());
        domainDescriptor.addServiceDescriptor(new ReportServiceDescriptor());
        domainDescriptor.addServiceDescriptor(new ResourceServiceDescriptor());
        domainDescriptor.addServiceDescriptor(new EventServiceDescriptor());
        domainDescriptor.addServiceDescriptor(new IPAccessServiceDescriptor());
        domainDescriptor.addServiceDescriptor(new DirectoryMonitorServiceDescriptor());
        domainDescriptor.addServiceDescriptor(new PasswordServiceDescriptor());
        domainDescriptor.addServiceDescriptor(new AccountTemplateServiceDescriptor());
        return domainDescriptor;
    }

    /**
     * Only a one-character input is XORed here, with 119, so its single character is changed again
     * at index 0 when decodeString applies 75.
     */
    private static char[] toXorChars(String string)
    {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 119;
        }
        return chars;
    }

    private static String decodeString(char[] chars)
    {
        for (int i = 0, l = chars.length; i < l; i++) {
            // The key cycles through 75, 82, 23, 115 and 119 by index modulo 5. For example, index
            // 7 gives 7 % 5 = 2 and so uses 23, and index 5 wraps back to 75. The array is changed
            // in place.
            chars[i] ^= ((i % 5 == 0) ? 75 : ((i % 5 == 1) ? 82 : ((i % 5 == 2) ? 23 : ((i % 5 == 3) ? 115 : 119))));
        }
        return new String(chars).intern();
    }
}
