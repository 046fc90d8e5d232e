/*
 * Deletes one domain from the command line: main parses the arguments into the shared static
 * CommandLine, prints usage and exits when help is set, and otherwise builds a command through
 * createCommand and calls execute on it. The domain name is read in createCommand and kept in an
 * immutable field. process, which overrides the base class method, prints a message, calls
 * deleteDomain on the inherited manager, and prints a second message. All console text comes from
 * the static strings table, which is filled at class load by passing each literal through
 * toXorChars and then decodeString.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class DeleteDomainCommand extends AbstractCommand
{
    private static final PairOption DOMAIN_OPT;

    private static final SingleOption HELP_OPT;

    private static final CommandLine CMD;

    private final String domain;
    private static final String[] strings;

    static {
        // Runs once at class load and is indexed by position from main, printUsage, createCommand
        // and process, so reordering entries changes which message appears where.
        strings = new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};
    }

    static {
        DOMAIN_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
        HELP_OPT = new SingleOption(decodeString(toXorChars("")), false, Integer.MAX_VALUE);
        CMD = new CommandLine(new Option[]{DOMAIN_OPT, HELP_OPT});
    }


    public static void main(String[] args)
    {
        try
        {
            // Arguments must be loaded into the shared CommandLine before any isSet or
            // getStringValue call reads it.
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPT))
            {
                printUsage();
                // Exits with status 1 right after the usage text, so no command is created when
                // help is requested.
                System.exit(1);
            }
            
            AbstractCommand cmd = createCommand();
            cmd.execute();
        }
        catch (Exception e)
        {
            // Any failure, from parsing through deletion, is reported as a prefix plus the
            // exception message, and main then returns normally instead of calling System.exit.
            System.out.println(strings[0] + e.getMessage());
        }        
    }

    private static void printUsage()
    {
        System.out.println(strings[6]);
        System.out.println();
        
        System.out.println(strings[5]);
        System.out.println();
        
        System.out.println(strings[4]);
        System.out.println(strings[7]);
    }

    private static AbstractCommand createCommand() throws Exception
    {
        // The domain is read from the same CMD that main filled, so this must run only after
        // setArguments.
        String domain = getStringValue(CMD, DOMAIN_OPT, strings[8]);        
        return new DeleteDomainCommand(getConfigFile(), domain);
    }
    
    public DeleteDomainCommand(String configFile, String domain) throws ManagerException
    {
        super(configFile);
        this.domain = domain;
    }

    @Override
    protected void process() throws Exception
    {        
        // The message before the call and the one after it share strings[1] and the domain name.
        // If deleteDomain throws, only the first one appears and main's catch reports the error.
        System.out.println(strings[1] + domain + strings[3]);
        manager.deleteDomain(domain);
        System.out.println(strings[1] + domain + strings[2]);
    }

    private static char[] toXorChars(String text) {
        char[] trans = text.toCharArray();

        // Only a one-character input is changed here, by XOR with 36. Empty and longer inputs pass
        // through unchanged to decodeString.
        if (trans.length == 1) trans[0] ^= 36;

        return trans;
    }

    // XOR-decodes an obfuscated string literal with a five-byte key
    private static String decodeString(char[] token) {
        for (int i = 0, len = token.length; i < len; i++) {
            char[] xxx = token;
            int yyy = i;
            // Each position uses the key selected by i % 5. For example, index 7 gives 7 % 5 = 2
            // and is XORed with 27, and index 10 wraps back to 87.
            xxx[yyy] ^= (char) (i % 5 == 0 ? 87 : i % 5 == 1 ? 23 : i % 5 == 2 ? 27 : i % 5 == 3 ? 117 : 36);
        }

        // intern returns the pooled instance, so equal decoded texts share one String object.
        return new String(token).intern();
    }
}
