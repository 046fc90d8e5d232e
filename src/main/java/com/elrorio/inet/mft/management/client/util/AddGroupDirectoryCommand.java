/*
 * Adds or replaces one virtual-path mapping in an existing group without touching its other
 * resources. main parses the arguments, handles help, and builds the command from the domain,
 * group, virtual path and real path options. process fetches the group, has addPath drop any
 * descriptor with the same virtual path and append a new local descriptor, and then passes the
 * rebuilt group back to addGroup. A missing group prints a message instead of failing.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AddGroupDirectoryCommand extends AbstractCommand
{

    private static final PairOption DOMAIN_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption GROUP_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption REALPATH_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption VIRTUAL_PATH_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    /**
     * Options are looked up by object, so their order here has no effect on parsing.
     */
    private static final CommandLine CMD = new CommandLine(new Option[] {DOMAIN_OPT, GROUP_OPT, HELP_OPT, VIRTUAL_PATH_OPT, REALPATH_OPT});

    private final String domain;
    private final String group;
    private final String virtualPath;
    private final String realPath;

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
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    public static void main(String[] args)
    {
        try {
            // This must run before the help check and createCommand, which read the stored
            // arguments.
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                // Status 1 follows the usage text, so no command is created.
                System.exit(1);
            }
            AbstractCommand command = createCommand();
            command.execute();
        }
        catch (Exception ex) {
            // Any exception, including ManagerException from the constructor, is reported after a
            // prefix message and not rethrown.
            System.out.println(STRINGS[0] + ex.getMessage());
        }
    }

    private static void printUsage()
    {
        System.out.println(STRINGS[0x11]);
        System.out.println();
        System.out.println(STRINGS[0xf]);
        System.out.println();
        System.out.println(STRINGS[0xe]);
        System.out.println(STRINGS[0x10]);
        System.out.println(STRINGS[0xb]);
        System.out.println(STRINGS[0xd]);
        System.out.println(STRINGS[0xc]);
    }

    /**
     * Each option value is read with its own table entry as the third getStringValue argument.
     */
    private static AbstractCommand createCommand() throws Exception
    {
        String domain = getStringValue(CMD, DOMAIN_OPT, STRINGS[4]);
        String group = getStringValue(CMD, GROUP_OPT, STRINGS[3]);
        String virtualPath = getStringValue(CMD, VIRTUAL_PATH_OPT, STRINGS[2]);
        String realPath = getStringValue(CMD, REALPATH_OPT, STRINGS[1]);
        return new AddGroupDirectoryCommand(getConfigFile(), domain, group, virtualPath, realPath);
    }

    public AddGroupDirectoryCommand(String confFile, String domain, String group, String virtualPath, String realPath) throws ManagerException
    {
        super(confFile);
        this.domain = domain;
        this.group = group;
        this.virtualPath = virtualPath;
        this.realPath = realPath;
    }

    @Override
    protected void process() throws Exception
    {
        try {
            System.out.println(STRINGS[10]);
            // This throws NoSuchGroupException if the group is absent, which skips every later
            // step in the block.
            Group grp = getGroup(domain, group);
            // The group keeps its name, and its resource array is replaced by addPath's result.
            grp = new Group(grp.getName(), addPath(grp.getResources()));
            // The rebuilt group is sent through addGroup under the same name, so it carries all
            // earlier resources except one with a matching virtual path.
            manager.addGroup(domain, grp);
            System.out.println(STRINGS[6] + realPath + STRINGS[8] + group + STRINGS[9]);
        }
        catch (NoSuchGroupException ex) {
            // This reports the missing group by name, and nothing is sent to the manager.
            System.out.println(STRINGS[5] + group + STRINGS[7]);
        }
    }

    /**
     * For example, with resources at /a and /b and a virtualPath of /b, the result is /a followed
     * by a new /b mapped to realPath. With no match, the new descriptor is simply appended.
     */
    private VirtualFileDescriptor[] addPath(VirtualFileDescriptor[] resources)
    {
        // The list returned by Arrays.asList is fixed-size, so it is copied into an ArrayList to
        // allow remove and add.
        List<VirtualFileDescriptor> list = new ArrayList<VirtualFileDescriptor>(Arrays.asList(resources));
        for (Iterator<VirtualFileDescriptor> i = list.iterator(); i.hasNext(); ) {
            VirtualFileDescriptor vf = i.next();
            // Calling equals on virtualPath removes every descriptor with that path, not just the
            // first one.
            if (virtualPath.equals(vf.getPath())) {
                i.remove();
            }
        }
        // The new descriptor always goes at the end, with default permissions and the flag set to
        // true.
        list.add(new VirtualLocalFileDescriptor(virtualPath, new AccessPermissions(), realPath, true));

        return (VirtualFileDescriptor[]) list.toArray(new VirtualFileDescriptor[list.size()]);
    }

    private static char[] toXorChars(String string)
    {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            // Here the key is 103, the same value decodeString uses at index 0, so for a
            // one-character input the two XORs cancel.
            chars[0] ^= 103;
        }
        return chars;
    }

    private static String decodeString(char[] chars)
    {
        for (int i = 0, l = chars.length; i < l; i++) {
            // The key cycles through 103, 30, 115, 119 and 103 by index modulo 5. For example,
            // index 3 uses 119 and index 4 uses 103 again.
            chars[i] ^= ((i % 5 == 0) ? 103 : ((i % 5 == 1) ? 30 : ((i % 5 == 2) ? 115 : ((i % 5 == 3) ? 119 : 103))));
        }
        return new String(chars).intern();
    }
}
