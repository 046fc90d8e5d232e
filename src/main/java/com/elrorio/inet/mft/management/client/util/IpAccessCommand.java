/*
 * Reads command-line options, prompts for any that are missing, and then either prints a domain's
 * IP access rules or marks one address as blocked or unblocked. main loads the arguments into the
 * shared CMD parser. createCommand reads the domain and, unless the list option is set, the
 * address and the block or unblock choice, then builds an instance whose inherited execute is
 * called. process fetches the domain's rules from manager into a mutable list and either prints it
 * or edits it and writes the whole list back with setAccessRules. Every option name and message
 * text is built when the class loads, by passing a literal through toXorChars and then
 * decodeString.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.MutuallyExclusiveOption;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Command which shows the IP access rules of a domain or blocks / unblocks a single IP address.
 */
public class IpAccessCommand extends AbstractCommand {

    // cli options
    private static final Option DOMAIN_OPTION = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final Option IP_ADDRESS_OPTION = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final String BLOCK_OPT_VALUE =
        decodeString(toXorChars(""));
    private static final String UNBLOCK_OPT_VALUE =
        decodeString(toXorChars(""));
    /**
     * Block and unblock are two values of one mutually exclusive option, so only one can be given,
     * and createCommand compares the answer with these same two strings.
     */
    private static final Option ACCESS_OPTION = new MutuallyExclusiveOption(new String[] {BLOCK_OPT_VALUE, UNBLOCK_OPT_VALUE}, false, Integer.MAX_VALUE);
    private static final Option LIST_OPTION = new SingleOption(decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final Option HELP_OPTION = new SingleOption(decodeString(toXorChars("")), false, Integer.MAX_VALUE);

    /**
     * CMD is static and shared by main, createCommand and printUsage, so setArguments must run
     * before any isSet or getStringValue call reads it.
     */
    private static final CommandLine CMD = new CommandLine(new Option[] {DOMAIN_OPTION, IP_ADDRESS_OPTION, ACCESS_OPTION, LIST_OPTION, HELP_OPTION});

    private String domain;
    private String ipAddress;
    /**
     * true means the address is to be unblocked; it is ignored when ipAddress is null, which
     * selects list mode.
     */
    private boolean allowed;

    public static void main(String[] args) {
        try {
            CMD.setArguments(args);

            if (CMD.isSet(HELP_OPTION)) {
                printUsage();
                System.exit(1);
            }

            createCommand().execute();
            System.exit(0);
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException thrown anywhere in the try prints usage rather than the
            // error text, and both catch branches fall through to exit 1.
            printUsage();
        } catch (Exception e) {
            System.out.println(ERROR_MESSAGE_PREFIX +  e.getMessage());
        }

        System.exit(1);
    }

    private static IpAccessCommand createCommand() throws IOException, ManagerException {
        String domain = getStringValue(CMD, DOMAIN_OPTION, DOMAIN_PROMPT);

        // List mode skips the address and access prompts.
        if (CMD.isSet(LIST_OPTION)) {
            return new IpAccessCommand(getConfigFile(), domain);
        }

        String ipAddress = getStringValue(CMD, IP_ADDRESS_OPTION, IP_ADDRESS_PROMPT);
        String answer = "";
        // The prompt repeats until the answer equals one of the two option values exactly, using a
        // case-sensitive equals.
        while (!answer.equals(BLOCK_OPT_VALUE) && !answer.equals(UNBLOCK_OPT_VALUE)) {
            answer = getStringValue(CMD, ACCESS_OPTION,
                ACCESS_PROMPT_PREFIX + ipAddress + ACCESS_PROMPT_INFIX + BLOCK_OPT_VALUE + ACCESS_PROMPT_SEPARATOR + UNBLOCK_OPT_VALUE + ACCESS_PROMPT_SUFFIX);
        }
        // allowed is true only for the unblock value, so an answer equal to BLOCK_OPT_VALUE builds
        // a command with allowed false.
        return new IpAccessCommand(getConfigFile(), domain, ipAddress, UNBLOCK_OPT_VALUE.equals(answer));
    }

    private static void printUsage() {
        System.out.println(USAGE_HEADER);
        System.out.println();
        System.out.println(USAGE_PREFIX + CMD);
        System.out.println();
        System.out.println(USAGE_OPTIONS_HEADER);
        System.out.println();
        System.out.println(USAGE_OPTION_1);
        System.out.println(USAGE_OPTION_2);
        System.out.println(USAGE_OPTION_3);
        System.out.println(USAGE_OPTION_4);
        System.out.println(USAGE_OPTION_5);
        System.out.println(USAGE_OPTION_6);
    }

    /**
     * Create a new command which lists the access rules of a domain.
     *
     * @param domain domain name.
     */
    public IpAccessCommand(String configFile, String domain) throws ManagerException {
        this(configFile, domain, null, false);
    }

    /**
     * Create a new command.
     *
     * @param domain domain name.
     * @param ipAddress the ip address which should be allowed or blocked, or null to list the rules.
     * @param allowed whether the ip address should be allowed.
     */
    public IpAccessCommand(String configFile, String domain, String ipAddress, boolean allowed) throws ManagerException {
        super(configFile);
        this.domain = domain;
        this.ipAddress = ipAddress;
        this.allowed = allowed;
    }

    @Override
    protected void process() throws Exception {
        assertValidDomain(domain);

        // The array is copied into a LinkedList because the list from Arrays.asList has a fixed
        // size, and a new rule may need addFirst.
        LinkedList ipAccessList = new LinkedList(Arrays.asList(manager.getAccessRules(domain)));

        if (ipAddress != null) {
            System.out.println(UPDATING_MESSAGE);

            IPAccessRule ipAccessRule = findIpAccessRule(ipAccessList, ipAddress);
            // Unblocking an address that has no rule throws, because there is no rule to change;
            // blocking such an address creates a rule instead.
            if (ipAccessRule == null) {
                if (allowed) {
                    throw new Exception(ADDRESS_PREFIX + ipAddress + RULE_NOT_FOUND_SUFFIX);
                }

                ipAccessRule = new IPAccessRule();
                ipAccessRule.setAddressMask(ipAddress);
                // The new rule goes at the head of the list, and the order of the existing rules
                // is left unchanged.
                ipAccessList.addFirst(ipAccessRule);
            }
            // An existing rule is the same object the list holds, so setting the flag here changes
            // the list without any reinsert.
            ipAccessRule.setAllowed(allowed);

            // The whole list is sent back, including rules that were not touched, so
            // setAccessRules receives the complete rule set for the domain.
            manager.setAccessRules(domain, (IPAccessRule[]) ipAccessList.toArray(new IPAccessRule[ipAccessList.size()]));
            System.out.println(ADDRESS_PREFIX + ipAddress + RESULT_INFIX
                + (!allowed ? BLOCKED_TEXT : UNBLOCKED_TEXT) + "");
        } else {
            printAccessList(ipAccessList);
        }
    }

    /**
     * Scans the list from the start and returns the first rule whose address mask equals the
     * argument exactly, or null when none does.
     */
    private IPAccessRule findIpAccessRule(List ipAccessList, String ipAddress) throws Exception {
        for (int i = 0; i < ipAccessList.size(); i ++) {
            IPAccessRule accessRule = (IPAccessRule) ipAccessList.get(i);
            if (accessRule.getAddressMask().equals(ipAddress)) {
                return accessRule;
            }
        }
        return null;
    }

    /**
     * The header prints even for an empty list; each rule then adds a blank line followed by
     * address, status and reason lines.
     */
    private void printAccessList(List list) {
        System.out.println(ACCESS_LIST_HEADER);

        for (int i = 0; i < list.size(); i ++) {
            IPAccessRule accessRule = (IPAccessRule) list.get(i);
            System.out.println();
            System.out.println(ADDRESS_LABEL + accessRule.getAddressMask());
            System.out.println(STATUS_LABEL + (accessRule.isAllowed() ? ALLOWED_VALUE : DENIED_VALUE));
            System.out.println(REASON_LABEL + accessRule.getReason());
        }
    }

    /**
     * Checks if domain valid or not. If not throws exception.
     *
     * @param domain domain name.
     */
    private void assertValidDomain(String domain) throws Exception {
        // The returned descriptor is discarded; the call is made only for the exception it may
        // throw.
        getDomainDescriptor(domain);
    }

    /**
     * These fields come after CMD in the source, but static initializers finish before main runs,
     * so printUsage and process see them already set.
     */
    private static final String USAGE_HEADER = decodeString(toXorChars(""));
    private static final String USAGE_OPTION_6 = decodeString(toXorChars(""));
    private static final String USAGE_OPTION_2 = decodeString(toXorChars(""));
    private static final String USAGE_OPTIONS_HEADER = decodeString(toXorChars(""));
    private static final String USAGE_OPTION_5 = decodeString(toXorChars(""));
    private static final String USAGE_OPTION_3 = decodeString(toXorChars(""));
    private static final String USAGE_OPTION_4 = decodeString(toXorChars(""));
    private static final String USAGE_OPTION_1 = decodeString(toXorChars(""));
    private static final String USAGE_PREFIX = decodeString(toXorChars(""));
    private static final String UPDATING_MESSAGE = decodeString(toXorChars(""));
    private static final String RULE_NOT_FOUND_SUFFIX = decodeString(toXorChars(""));
    private static final String ADDRESS_PREFIX = decodeString(toXorChars(""));
    private static final String UNBLOCKED_TEXT = decodeString(toXorChars(""));
    private static final String BLOCKED_TEXT = decodeString(toXorChars(""));
    private static final String RESULT_INFIX = decodeString(toXorChars(""));
    private static final String DENIED_VALUE = decodeString(toXorChars(""));
    private static final String ALLOWED_VALUE = decodeString(toXorChars(""));
    private static final String REASON_LABEL = decodeString(toXorChars(""));
    private static final String STATUS_LABEL = decodeString(toXorChars(""));
    private static final String ACCESS_LIST_HEADER = decodeString(toXorChars(""));
    private static final String ADDRESS_LABEL = decodeString(toXorChars(""));
    private static final String ACCESS_PROMPT_PREFIX = decodeString(toXorChars(""));
    private static final String DOMAIN_PROMPT = decodeString(toXorChars(""));
    private static final String IP_ADDRESS_PROMPT = decodeString(toXorChars(""));
    private static final String ACCESS_PROMPT_SUFFIX = decodeString(toXorChars(""));
    private static final String ACCESS_PROMPT_INFIX = decodeString(toXorChars(""));
    private static final String ACCESS_PROMPT_SEPARATOR = decodeString(toXorChars(""));
    private static final String ERROR_MESSAGE_PREFIX = decodeString(toXorChars(""));

    // string constants are stored XOR-encoded
    private static char[] toXorChars(String s) {
        // toCharArray returns a new array, which decodeString then changes in place; only a
        // one-character string gets this extra XOR before the positional one.
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '{';
        }
        return chars;
    }
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i ++) {
            // The key character depends on i % 5, so it repeats every five positions; for example,
            // positions 0 and 5 use the same key. Because XOR undoes itself, applying the same
            // keys again restores the input.
            chars[i] ^= (i % 5) == 1 ? 'E' : (i % 5) == 0 ? '+' : (i % 5) == 2 ? '\\' : (i % 5) == 3 ? 'a' : '{';
        }
        // intern makes equal decoded constants share one instance, but comparisons elsewhere still
        // use equals.
        return new String(chars).intern();
    }
}
