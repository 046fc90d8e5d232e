/*
 * Deletes a user account in a domain, optionally together with every account it owns, and reports
 * the outcome through the process exit status. main fills the static CommandLine, prints usage for
 * help or for an IllegalArgumentException, and exits with 0 only after execute returns.
 * createCommand turns the two flag options into the deleteOwnedAccounts and forceExitSuccess
 * fields. process, which overrides the base class method, checks that the account exists and then
 * calls deleteAccount. deleteAccount deletes the account and then recurses through
 * getOwnedAccounts, which rereads the domain's accounts from the manager on each call.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DeleteUserCommand extends AbstractCommand
{
    private static final PairOption DOMAIN_OPTION;

    private static final PairOption USER_OPTION;
    
    private static final SingleOption OWNED_ACCOUNTS_OPTION;
    
    private static final SingleOption FORCE_EXIT_SUCCESS_OPTION;

    private static final SingleOption HELP_OPTION;

    private static final CommandLine CMD;

    private final String domain;

    private final String account;
    
    /**
     * When true, deleteAccount also removes, recursively, every account whose owner equals the
     * deleted login.
     */
    private boolean deleteOwnedAccounts;
    
    /**
     * When true, a missing account ends process without an exception, so main still reaches
     * System.exit(0).
     */
    private boolean forceExitSuccess;
    private static final String[] strings;

    static {
        strings = new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};
    }

    static {
        DOMAIN_OPTION = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
        USER_OPTION = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
        OWNED_ACCOUNTS_OPTION = new SingleOption(decodeString(toXorChars("")), false, Integer.MAX_VALUE);
        FORCE_EXIT_SUCCESS_OPTION = new SingleOption(decodeString(toXorChars("")), false, Integer.MAX_VALUE);

        HELP_OPTION = new SingleOption(decodeString(toXorChars("")), false, Integer.MAX_VALUE);
        // Every option must be listed here to be parsed. The order of this array is separate from
        // the order of the usage lines.
        CMD = new CommandLine(new Option[]{DOMAIN_OPTION, USER_OPTION, OWNED_ACCOUNTS_OPTION, FORCE_EXIT_SUCCESS_OPTION, HELP_OPTION});
    }


    public static void main(String[] args)
    {
        try
        {
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPTION))
            {
                printUsage();
                // Help ends with status 1, the same status used for errors.
                System.exit(1);
            }

            AbstractCommand cmd = createCommand();
            cmd.execute();
            // The only path to status 0. Any exception skips it, and after either catch block
            // control reaches the System.exit(1) below.
            System.exit(0);
        }
        catch (IllegalArgumentException iae)
        {
            printUsage();
        }
        catch (Exception e)
        {
            System.out.println(strings[3] + e.getMessage());
        }

        // Reached only after one of the catch blocks, because the success path and the help path
        // both exit earlier.
        System.exit(1);
    }

    private static void printUsage()
    {
        System.out.println(strings[14]);
        System.out.println();

        System.out.println(strings[9]);
        System.out.println();

        System.out.println(strings[10]);
        System.out.println(strings[15]);
        System.out.println(strings[13]);
        System.out.println(strings[12]);
        System.out.println(strings[11]);
    }

    private static AbstractCommand createCommand() throws Exception
    {
        String domain = getStringValue(CMD, DOMAIN_OPTION, strings[8]);
        String account = getStringValue(CMD, USER_OPTION, strings[7]);
        // The flags are plain presence checks with isSet. They take no value.
        boolean deleteOwnedAccounts = CMD.isSet(OWNED_ACCOUNTS_OPTION);
        boolean forceExitSuccess = CMD.isSet(FORCE_EXIT_SUCCESS_OPTION);
        return new DeleteUserCommand(getConfigFile(), domain, account, deleteOwnedAccounts, forceExitSuccess);
    }

    public DeleteUserCommand(String configFile, String domain, String account, boolean deleteOwnedAccounts, boolean forceExitSuccess) throws ManagerException
    {
        super(configFile);
        this.domain = domain;
        this.account = account;
        this.deleteOwnedAccounts = deleteOwnedAccounts;
        this.forceExitSuccess = forceExitSuccess;
    }

    @Override
    protected void process() throws Exception
    {
        System.out.println(strings[6]);
        // When the account is missing and forceExitSuccess is false, the thrown exception carries
        // the login between two message parts, and main prints it and exits with 1.
        if (accountExists(account))
        {
            deleteAccount(account);
        }
        else if (!forceExitSuccess)
        {
            throw new Exception(strings[5] + account + strings[4]);
        }
    }

    private void deleteAccount(String account) throws ManagerException
    {
        // The owner is deleted first and its owned accounts are looked up afterwards. The lookup
        // matches on each account's owner value, not on the deleted account itself.
        manager.deleteAccount(domain, account);
        System.out.println(strings[0] + account + strings[2]);
        if (deleteOwnedAccounts)
        {
            System.out.println(strings[1]);
            // Recursion follows ownership chains. For example, if A owns B and B owns C, deleting
            // A deletes B, then looks up accounts owned by B and deletes C.
            for (Iterator iterator = getOwnedAccounts(account); iterator.hasNext();)
            {
                Account ownedAccount = (Account) iterator.next();
                deleteAccount(ownedAccount.getLogin());
            }
        }
    }

    private boolean accountExists(String account) throws ManagerException
    {
        // Reads the domain's current account list and compares logins with String.equals, so the
        // match is exact.
        Account[] accounts = manager.getAccounts(domain);
        for (int i=0; i<accounts.length; i++)
        {
            if (accounts[i].getLogin().equals(account))
            {
                return true;
            }
        }
        return false;
    }

    private Iterator getOwnedAccounts(String owner) throws ManagerException
    {
        // Copies the manager's array into an ArrayList because the list from Arrays.asList alone
        // has a fixed size and cannot support iterator.remove.
        List ownedAccounts = new ArrayList(Arrays.asList(manager.getAccounts(domain)));
        for (Iterator iterator = ownedAccounts.iterator(); iterator.hasNext();)
        {
            Account account = (Account) iterator.next();
            // Calling equals on owner rather than on account.getOwner() means an account with a
            // null owner is dropped instead of causing a NullPointerException.
            if (!owner.equals(account.getOwner()))
            {
                iterator.remove();
            }
        }
        return ownedAccounts.iterator();
    }

    private static char[] toXorChars(String text) {
        char[] trans = text.toCharArray();

        // Only single-character input is changed, by XOR with 17. Other lengths pass through.
        if (trans.length == 1) trans[0] ^= 17;

        return trans;
    }

    // XOR-decodes an obfuscated string literal with a five-byte key
    private static String decodeString(char[] token) {
        for (int i = 0, len = token.length; i < len; i++) {
            char[] xxx = token;
            int yyy = i;
            // The key is chosen by i % 5 from 80, 43, 79, 113 and 17. For example, index 9 gives 9
            // % 5 = 4 and uses 17.
            xxx[yyy] ^= (char) (i % 5 == 0 ? 80 : i % 5 == 1 ? 43 : i % 5 == 2 ? 79 : i % 5 == 3 ? 113 : 17);
        }

        // The result is interned, so equal decoded texts share one instance.
        return new String(token).intern();
    }
}
