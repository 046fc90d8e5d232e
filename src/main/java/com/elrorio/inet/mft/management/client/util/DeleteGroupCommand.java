/*
 * Deletes a named group in a domain from the command line. main fills the static CommandLine,
 * handles help by printing usage and exiting, and otherwise builds the command in createCommand
 * from the domain and group options. process, which overrides the base class method, first checks
 * with groupExists whether the name appears in the domain's group list. It calls deleteGroup only
 * on a match and prints a different message when the name is absent. Messages come by index from
 * the strings table, which is built at class load.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class DeleteGroupCommand extends AbstractCommand
{
    private static final PairOption DOMAIN_OPT;

    private static final PairOption GROUP_OPT;

    private static final SingleOption HELP_OPT;

    private static final CommandLine CMD;

    private final String domain;

    private final String group;
    private static final String[] strings;

    static {
        // Built once at class load. main, printUsage, createCommand and process all read it by
        // fixed index, so the entry order must stay aligned with those indexes.
        strings = new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};
    }

    static {
        DOMAIN_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
        GROUP_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
        HELP_OPT = new SingleOption(decodeString(toXorChars("")), false, Integer.MAX_VALUE);
        // The option array registers all three options with the parser; an option missing from
        // this array would not be recognised by setArguments.
        CMD = new CommandLine(new Option[]{DOMAIN_OPT, GROUP_OPT, HELP_OPT});
    }


    public static void main(String[] args)
    {
        try
        {
            // Must run before isSet and the getStringValue calls in createCommand, which read the
            // parsed state.
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPT))
            {
                printUsage();
                // Status 1 after printing usage, so a help request ends before any manager work.
                System.exit(1);
            }
            
            AbstractCommand cmd = createCommand();
            cmd.execute();
        }
        catch (Exception e)
        {
            // Errors are printed with a prefix and their message, and main then returns without an
            // explicit exit status.
            System.out.println(strings[0] + e.getMessage());
        }        
    }

    private static void printUsage()
    {
        System.out.println(strings[5]);
        System.out.println();
        
        System.out.println(strings[2]);
        System.out.println();
        
        System.out.println(strings[4]);
        System.out.println(strings[1]);
        System.out.println(strings[3]);
    }

    private static AbstractCommand createCommand() throws Exception
    {
        // Domain and group are read in that order from the parsed command line; each call also
        // receives a message from the strings table as its third argument.
        String domain = getStringValue(CMD, DOMAIN_OPT, strings[6]);
        String group = getStringValue(CMD, GROUP_OPT, strings[7]);
        return new DeleteGroupCommand(getConfigFile(), domain, group);
    }
    
    public DeleteGroupCommand(String configFile, String domain, String group) throws ManagerException
    {
        super(configFile);
        this.domain = domain;
        this.group = group;
    }



    @Override
    protected void process() throws Exception
    {
        System.out.println(strings[9]);
        // A missing group is not treated as an error: the else branch only prints a message, so
        // main does not enter its catch.
        if (groupExists())
        {
            manager.deleteGroup(domain, group);
            // The success message is printed only after deleteGroup returns. If deleteGroup
            // throws, control goes straight to main's catch.
            System.out.println(strings[10] + group + strings[11]);
        }
        else
        {
            System.out.println(strings[10] + group + strings[8]);            
        }
    }

    private boolean groupExists() throws Exception
    {
        // Fetches the full group list for the domain on each call, so the check reflects the
        // manager's state at that moment.
        Group[] groups = manager.getGroups(domain);
        for (int i=0; i<groups.length; i++)
        {
            // Names are compared with String.equals, so the match is exact and case-sensitive. The
            // loop stops at the first group with the same name.
            if (groups[i].getName().equals(group))
            {
                return true;
            }
        }
        return false;
    }

    private static char[] toXorChars(String text) {
        char[] trans = text.toCharArray();

        // A one-character input has its character XORed with 19 before decodeString applies its
        // key; any other length is returned unchanged.
        if (trans.length == 1) trans[0] ^= 19;

        return trans;
    }

    // XOR-decodes an obfuscated string literal with a five-byte key
    private static String decodeString(char[] token) {
        for (int i = 0, len = token.length; i < len; i++) {
            char[] xxx = token;
            int yyy = i;
            // The key cycles with i % 5 through 71, 97, 48, 73 and 19. For example, index 6 gives
            // 6 % 5 = 1 and uses 97.
            xxx[yyy] ^= (char) (i % 5 == 0 ? 71 : i % 5 == 1 ? 97 : i % 5 == 2 ? 48 : i % 5 == 3 ? 73 : 19);
        }

        // Interning makes equal decoded texts the same String instance.
        return new String(token).intern();
    }
}
