/*
 * Command-line entry point that registers a directory monitor on a domain. main parses the
 * arguments into the static CMD and prints usage when help is requested. Otherwise createCommand
 * gathers values from options or console prompts, converting seconds to milliseconds and megabytes
 * to bytes. execute then runs process inside a connected manager session. process builds a
 * DirectoryMonitor, checks the owner against the domain's accounts and hands the monitor to
 * manager.addDirectoryMonitor. A successful run exits with status 0, and a failure exits with 1
 * after printing usage or an error message.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryQuota;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;
import com.elrorio.util.event.AbstractEvent;

public class AddDirectoryMonitorCommand extends AbstractCommand {

    /**
     * Used when the interval is missing or unparsable: 3600 s times TIME_FACTOR gives 3,600,000
     * ms.
     */
    private static final Long DEFAULT_INTERVAL_SEC = new Long(3600);
    /**
     * Converts seconds to milliseconds for the interval and the latency.
     */
    private static final long TIME_FACTOR = 1000;
    /**
     * Converts megabytes to bytes: a quota of 5 becomes 5 × 1,048,576 = 5,242,880.
     */
    private static final long QUOTA_FACTOR = 1024 * 1024;

    // XOR keys used to decode the obfuscated string literals
    private static final char[] DECRYPT_KEYS = {66, 7, 69, 118, 88};
    /**
     * Prompts and messages, looked up by index. The calls resolve to this class's own private
     * decodeString and toXorChars with its own key, so the key field must stay declared above
     * these arrays.
     */
    private static final String[] texts = {decodeString(toXorChars("")),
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
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))};

    /**
     * Name and path are read straight from the command line and never prompted for, unlike domain
     * and owner.
     */
    private static final PairOption NAME_OPTION = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), true, Integer.MAX_VALUE);
    private static final PairOption PATH_OPTION = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), true, Integer.MAX_VALUE);
    private static final PairOption DOMAIN_OPTION = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption INTERVAL_OPTION = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption QUOTA_OPTION = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption LATENCY_OPTION = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption OWNER_OPTION = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption ADD_OPTION = new SingleOption(decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption EDIT_OPTION = new SingleOption(decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption DELETE_OPTION = new SingleOption(decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption RECURSIVE_OPTION = new SingleOption(decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPTION = new SingleOption(decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    /**
     * One static parser holds every option. main fills it before createCommand reads any value
     * from it.
     */
    private static final CommandLine CMD = new CommandLine(new Option[]{DOMAIN_OPTION, PATH_OPTION, HELP_OPTION,
            NAME_OPTION, INTERVAL_OPTION, QUOTA_OPTION, LATENCY_OPTION, OWNER_OPTION, ADD_OPTION, EDIT_OPTION,
            DELETE_OPTION, RECURSIVE_OPTION});

    /**
     * On success, execute is followed by exit status 0. All other paths fall through to the exit
     * with status 1 below.
     */
    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPTION)) {
                printUsage();
                if (guardFlag != 0) {
                    createCommand().execute();
                    System.exit(0);
                }
            } else {
                createCommand().execute();
                System.exit(0);
            }
        } catch (IllegalArgumentException e) {
            printUsage();
        } catch (Exception e) {
            // Any other failure, including a missing domain or owner, prints a prefix followed by
            // the exception message.
            System.out.println(texts[19] + e.getMessage());
        }
        System.exit(1);
    }

    /**
     * The texts indices are not in order. The printed order of lines is the order of these calls.
     */
    private static void printUsage() {
        System.out.println(texts[11]);
        System.out.println();
        System.out.println(texts[14]);
        System.out.println();
        System.out.println(texts[15]);
        System.out.println(texts[17]);
        System.out.println(texts[12]);
        System.out.println(texts[13]);
        System.out.println(texts[8]);
        System.out.println(texts[7]);
        System.out.println(texts[9]);
        System.out.println(texts[10]);
        System.out.println(texts[6]);
        System.out.println(texts[18]);
        System.out.println(texts[5]);
        System.out.println(texts[16]);
    }

    /**
     * Prompts run in a fixed order: domain, interval, quota, latency, owner, and then possibly the
     * config path. An interval of "60" becomes 60,000 ms. An unparsable quota or "0" gives 0 and
     * then null, which means no DirectoryQuota. Latency has a null default, so an unparsable reply
     * leaves it null, while "2" becomes 2,000 ms.
     */
    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPTION, texts[1]);
        String name = CMD.getOptionValue(NAME_OPTION);
        String path = CMD.getOptionValue(PATH_OPTION);
        boolean monitorAdding = CMD.isSet(ADD_OPTION);
        boolean monitorEditing = CMD.isSet(EDIT_OPTION);
        boolean monitorDeleting = CMD.isSet(DELETE_OPTION);
        boolean monitorRecursive = CMD.isSet(RECURSIVE_OPTION);
        Long interval = getLongValue(CMD, INTERVAL_OPTION, texts[0], DEFAULT_INTERVAL_SEC);
        interval = interval * TIME_FACTOR;
        Long quota = getLongValue(CMD, QUOTA_OPTION, texts[3], new Long(0));
        quota = quota * QUOTA_FACTOR;
        // Zero is stored as null so that process can tell that no quota was set.
        quota = quota != 0 ? new Long(quota) : null;
        Long latency = getLongValue(CMD, LATENCY_OPTION, texts[4], null);
        latency = latency != null ? new Long(latency * TIME_FACTOR) : null;
        String owner = getStringValue(CMD, OWNER_OPTION, texts[2]);
        return new AddDirectoryMonitorCommand(getConfigFile(), domain, name, path, interval, quota, latency, owner,
                monitorAdding, monitorEditing, monitorDeleting, monitorRecursive);
    }

    private final String domain;
    private final String name;
    private final String path;
    /**
     * Milliseconds.
     */
    private final long interval;
    /**
     * Bytes, or null for no quota.
     */
    private final Long quota;
    /**
     * Milliseconds, or null when not given.
     */
    private final Long latencyPeriod;
    private final String owner;
    private final boolean monitorAdding;
    private final boolean monitorEditing;
    private final boolean monitorDeleting;
    private final boolean monitorRecursive;

    private AddDirectoryMonitorCommand(String clientConfigFile, String domain, String name, String path,
                                       long interval, Long quota, Long latencyPeriod, String owner,
                                       boolean monitorAdding, boolean monitorEditing, boolean monitorDeleting,
                                       boolean monitorRecursive) throws ManagerException {
        // The base constructor sets up SSL and the manager before any field here is assigned.
        super(clientConfigFile);
        this.domain = domain;
        this.name = name;
        this.path = path;
        this.interval = interval;
        this.quota = quota;
        this.latencyPeriod = latencyPeriod;
        this.owner = owner;
        this.monitorAdding = monitorAdding;
        this.monitorEditing = monitorEditing;
        this.monitorDeleting = monitorDeleting;
        this.monitorRecursive = monitorRecursive;
    }

    /**
     * The owner is resolved before anything is sent. An unknown login makes getAccount throw
     * NoSuchAccountException, so no monitor is added. A null or empty owner gives a monitor with
     * no owner. Progress and confirmation messages bracket the add, and the confirmation includes
     * the monitor name.
     */
    @Override
    protected void process() throws Exception {
        int i = guardFlag;
        System.out.println(texts[20]);
        DirectoryMonitor directoryMonitor = new DirectoryMonitor(name, path, interval, monitorAdding, monitorEditing,
                monitorDeleting, monitorRecursive, quota != null ? new DirectoryQuota(quota.longValue()) : null,
                latencyPeriod, (owner != null && owner.length() > 0) ? getAccount(domain, owner).getLogin() : null);
        manager.addDirectoryMonitor(domain, directoryMonitor);
        System.out.println(texts[21] + name + texts[22]);
        if (AbstractEvent.guardCounter != 0) {
            i++;
            guardFlag = i;
        }
    }

    // Decodes an obfuscated string by XOR-ing each char with a rotating key
    private static String decodeString(char[] chars) {
        // Same rotating XOR as the base class, using this class's five keys, so index 6 uses key
        // 7.
        int i = 0;
        int j = chars.length;
        for (; j > i; i++) {
            chars[i] = (char) (chars[i] ^ DECRYPT_KEYS[i % 5] & 0xFFFF);
        }
        return (new String(chars)).intern();
    }

    /**
     * A one-char input gets an extra XOR with 0x58. Longer inputs pass through unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x58);
        }
        return chars;
    }
}
