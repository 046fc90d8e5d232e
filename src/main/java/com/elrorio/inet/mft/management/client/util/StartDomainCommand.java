/*
 * Command-line tool that starts a single domain through the manager. main parses the arguments
 * into the static CMD and prints usage on the help option. Otherwise it builds a command from the
 * domain option and calls execute. process prints a message, calls manager.startDomain and prints
 * a second message. Option names and messages are built at class load by toXorChars and
 * decodeString.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class StartDomainCommand extends AbstractCommand {
    private static final PairOption DOMAIN_OPT = new PairOption(decodeString(toXorChars("")),decodeString(toXorChars("")),false,Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(decodeString(toXorChars("")),false,Integer.MAX_VALUE);
    /**
     * Shared parser; setArguments in main must run before createCommand reads the domain option.
     */
    private static final CommandLine CMD = new CommandLine(new Option[]{DOMAIN_OPT,HELP_OPT});

    private final String domain;

    /**
     * Read by index only: messages[0] prefixes errors, messages[8] is passed when reading the
     * domain, and 2 and 3 or 1 wrap the domain name in process.
     */
    private static final String[] messages = {decodeString(toXorChars("")),
                                              decodeString(toXorChars("")),
                                              decodeString(toXorChars("")),
                                              decodeString(toXorChars("")),
                                              decodeString(toXorChars("")),
                                              decodeString(toXorChars("")),
                                              decodeString(toXorChars("")),
                                              decodeString(toXorChars("")),
                                              decodeString(toXorChars(""))};

    /**
     * Help prints usage and exits with status 1; other exceptions are printed after messages[0]
     * and not rethrown.
     */
    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                System.exit(1);
            }
            AbstractCommand command = createCommand();
            command.execute();
        } catch (Exception e) {
            System.out.println(messages[0] + e.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(messages[6]);
        System.out.println();
        System.out.println(messages[5]);
        System.out.println();
        System.out.println(messages[4]);
        System.out.println(messages[7]);
    }

    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD,DOMAIN_OPT,messages[8]);
        return new StartDomainCommand(getConfigFile(),domain);
    }

    public StartDomainCommand(String configFile,String domain) throws ManagerException {
        super(configFile);
        this.domain = domain;
    }

    /**
     * The second line is printed only if startDomain returns without throwing.
     */
    @Override
    protected void process() throws Exception {
        System.out.println(messages[2] + domain + messages[3]);
        manager.startDomain(domain);
        System.out.println(messages[2] + domain + messages[1]);
    }
    
    /**
     * Converts the string to chars, applying the extra key to strings shorter than two chars.
     */
    private static char[] toXorChars(String value)
    {
        // A fresh array is returned for decodeString to change in place; only one-character values
        // are first XORed with '2'.
        char[] result = value.toCharArray();
        if (result.length == 1)
        {
            result[0] ^= '2';
        }
        return result;
    }

    /**
     * Returns raw string from confounded string
     */
    private static String decodeString(char[] values)
    {
        // xOr each char in the string
        for (int i = 0, max = values.length; i < max; i++)
        {
            char orig = values[i];
            char pivot;
            // Key position is i % 5, so indexes 0 and 5 share the case 0 character.
            switch (i % 5)
            {
                case 0:
                    pivot = 'G';
                    break;

                case 1:
                    pivot = '*';
                    break;

                case 2:
                    pivot = '\t';
                    break;

                case 3:
                    pivot = '{';
                    break;

                default:
                    pivot = '2';
                    break;
            }
            values[i] = (char) (orig ^ pivot);

        }

        // intern makes equal decoded strings one pooled object.
        return new String(values).intern();

    }    

}
