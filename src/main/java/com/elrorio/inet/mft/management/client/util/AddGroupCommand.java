/*
 * Creates a group in a domain whose only resource is one virtual path mapped onto a local
 * directory. main parses the arguments, handles help, and builds the command from the domain,
 * group, virtual path and directory options plus the force flag. process checks whether the group
 * already exists and leaves it alone unless force was given. Otherwise it sends the manager a new
 * Group holding that single descriptor. All messages come from the STRINGS table built by
 * decodeString.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddGroupCommand extends AbstractCommand
{
    private static final PairOption DOMAIN_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption GROUP_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption FORCE_OPT = new SingleOption(decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption PATH_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption VIRTUAL_PATH_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    /**
     * The option order in this array differs from the field order, and lookups go by option object
     * rather than by position.
     */
    private static final CommandLine CMD = new CommandLine(new Option[] {
        DOMAIN_OPT, GROUP_OPT, FORCE_OPT, PATH_OPT, HELP_OPT, VIRTUAL_PATH_OPT
    });

    private final String domain;
    private final String group;
    private final String virtualPath;
    private final String directory;
    /**
     * When this is true, an existing group is sent again built from this command's values alone.
     */
    private final boolean replaceExisting;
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
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    public static void main(String[] args)
    {
        try {
            // The help check and createCommand both read what this call stores, so it must run
            // first.
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                // Exits with status 1 after printing usage, so no command runs.
                System.exit(1);
            }
            AbstractCommand command = createCommand();
            command.execute();
        }
        catch (Exception ex) {
            // Errors from any stage are printed after a prefix message and are not rethrown.
            System.out.println(STRINGS[0xc] + ex.getMessage());
        }
    }

    private static void printUsage()
    {
        System.out.println(STRINGS[3]);
        System.out.println();
        System.out.println(STRINGS[7]);
        System.out.println();
        System.out.println(STRINGS[0]);
        System.out.println(STRINGS[2]);
        System.out.println(STRINGS[1]);
        System.out.println(STRINGS[4]);
        System.out.println(STRINGS[6]);
        System.out.println(STRINGS[5]);

    }

    private static AbstractCommand createCommand() throws Exception
    {
        String domain = getStringValue(CMD, DOMAIN_OPT, STRINGS[0xb]);
        String group = getStringValue(CMD, GROUP_OPT, STRINGS[9]);
        String virtualPath = getStringValue(CMD, VIRTUAL_PATH_OPT, STRINGS[8]);
        String directory = getStringValue(CMD, PATH_OPT, STRINGS[10]);
        // The force flag carries no value, so only its presence is tested.
        boolean replaceExisting = CMD.isSet(FORCE_OPT);
        return new AddGroupCommand(getConfigFile(), domain, group, virtualPath, directory, replaceExisting);
    }

    public AddGroupCommand(String configFile, String domain, String group, String virtualPath, String directory, boolean replaceExisting) throws ManagerException
    {
        super(configFile);
        this.domain = domain;
        this.group = group;
        this.directory = directory;
        this.virtualPath = virtualPath;
        this.replaceExisting = replaceExisting;
    }

    @Override
    protected void process() throws Exception
    {

        // groupExists runs first, so a lookup error other than a missing group aborts the command
        // before anything is changed.
        if (groupExists() && !replaceExisting) {
            // The group exists and force is off, so a notice is printed and the manager is not
            // called.
            System.out.println(STRINGS[13]);
        }
        else {
            System.out.println(STRINGS[0xf]);
            // This maps virtualPath onto directory with default AccessPermissions and the flag set
            // to true.
            VirtualLocalFileDescriptor fileDescriptor =
                new VirtualLocalFileDescriptor(virtualPath, new AccessPermissions(),
                    directory, true);
            // The group gets exactly one resource, so with force any resources it had before are
            // not carried over into the object sent.
            Group grp = new Group(group, new VirtualFileDescriptor[] {fileDescriptor });
            manager.addGroup(domain, grp);
            System.out.println(STRINGS[0xe] + group + STRINGS[0x10]);
        }
    }

    /**
     * This turns the NoSuchGroupException from the inherited getGroup into false. Any other
     * exception propagates to process.
     */
    private boolean groupExists() throws Exception
    {
        try {
            getGroup(domain, group);
            return true;
        }
        catch (NoSuchGroupException ex) {
            return false;
        }
    }

    /**
     * A one-character input is first XORed with 71, and then decodeString applies 39 at index 0.
     */
    private static char[] toXorChars(String string)
    {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 71;
        }
        return chars;
    }

    private static String decodeString(char[] chars)
    {
        for (int i = 0, l = chars.length; i < l; i++) {
            // The key cycles through 39, 78, 64, 75 and 71 by index modulo 5. For example, index 6
            // gives 6 % 5 = 1 and so uses 78. The array is changed in place before interning.
            chars[i] ^= ((i % 5 == 0) ? 39 : ((i % 5 == 1) ? 78 : ((i % 5 == 2) ? 64 : ((i % 5 == 3) ? 75 : 71))));
        }
        return new String(chars).intern();
    }
}
