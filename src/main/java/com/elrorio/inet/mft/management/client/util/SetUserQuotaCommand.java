/*
 * Command-line tool that sets the upload, download or combined transfer quota of one user account
 * in a domain. main parses the arguments into the shared static CMD and then calls createCommand.
 * createCommand turns megabyte sizes and day-based reset periods into Quota objects and builds an
 * instance. process loads the account, applies the quotas through setQuotas and stores the account
 * back through the manager. Option names and messages are built at class load by passing character
 * arrays through toXorChars and then decodeString.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class SetUserQuotaCommand extends AbstractCommand {

    private static final PairOption DOMAIN_OPT = new PairOption(decodeString(toXorChars("")),decodeString(toXorChars("")),false,Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(decodeString(toXorChars("")),false,Integer.MAX_VALUE);
    private static final PairOption UPLOAD_QUOTA_OPT = new PairOption(decodeString(toXorChars("")),decodeString(toXorChars("")),false,Integer.MAX_VALUE);
    private static final PairOption UPLOAD_RESET_OPT = new PairOption(decodeString(toXorChars("")),decodeString(toXorChars("")),false,Integer.MAX_VALUE);
    private static final PairOption DOWNLOAD_QUOTA_OPT = new PairOption(decodeString(toXorChars("")),decodeString(toXorChars("")),false,Integer.MAX_VALUE);
    private static final PairOption DOWNLOAD_RESET_OPT = new PairOption(decodeString(toXorChars("")),decodeString(toXorChars("")),false,Integer.MAX_VALUE);
    private static final PairOption TRANSFER_QUOTA_OPT = new PairOption(decodeString(toXorChars("")),decodeString(toXorChars("")),false,Integer.MAX_VALUE);
    private static final PairOption TRANSFER_RESET_OPT = new PairOption(decodeString(toXorChars("")),decodeString(toXorChars("")),false,Integer.MAX_VALUE);
    private static final PairOption USER_OPT = new PairOption(decodeString(toXorChars("")),decodeString(toXorChars("")),false,Integer.MAX_VALUE);
    /**
     * Single parser shared by every static method; main must call setArguments before
     * createCommand or quotaSet read any option from it.
     */
    private static final CommandLine CMD = new CommandLine(new Option[]{DOMAIN_OPT,USER_OPT,HELP_OPT,UPLOAD_QUOTA_OPT,UPLOAD_RESET_OPT,DOWNLOAD_QUOTA_OPT,
        DOWNLOAD_RESET_OPT,TRANSFER_QUOTA_OPT,TRANSFER_RESET_OPT});
    /**
     * 1048576 is 1024 * 1024, so a value of 5 from a quota option becomes 5242880 in the Quota.
     */
    private static final int QUOTA_FACTOR = 1048576;
    /**
     * Reset period in days, used when a quota is given without its reset option; with TIME_FACTOR
     * it becomes 864000000.
     */
    private static final Long DEFAULT_RESET_PERIOD = new Long(10);
    /**
     * 86400000 is 24 * 60 * 60 * 1000, so each reset-period unit becomes one day in milliseconds.
     */
    private static final long TIME_FACTOR = 86400000;

    //-------------------------------------
    // Instance Fields
    private String domain;
    private String account;
    /**
     * A null quota means that option was not given; setQuotas then clears that quota on the
     * account.
     */
    private Quota uploadQuota;
    private Quota downloadQuota;
    private Quota transferQuota;

    /**
     * Read only by array index in main, printUsage, createCommand and process, so inserting or
     * reordering entries changes which text each place prints.
     */
    private static final String[] messages = {decodeString(toXorChars("")),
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
                                              decodeString(toXorChars("")),
                                              decodeString(toXorChars(""))};

    /**
     * The help option prints usage and exits with status 1 before any command is built; any other
     * exception, such as a bad number, is printed after messages[0] and not rethrown.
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
        System.out.println(messages[13]);
        System.out.println();
        System.out.println(messages[17]);
        System.out.println();
        System.out.println(messages[18]);
        System.out.println(messages[20]);
        System.out.println(messages[15]);
        System.out.println(messages[14]);
        System.out.println(messages[16]);
        System.out.println(messages[23]);
        System.out.println(messages[22]);
        System.out.println(messages[19]);
        System.out.println(messages[21]);
    }

    /**
     * If no quota option is set, upload and download are read through getLongValue with a null
     * default, and transfer is read that way only when both come back null; if any quota option is
     * set, only the given ones are parsed and the rest stay null.
     */
    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD,DOMAIN_OPT,messages[10]);
        String account = getStringValue(CMD,USER_OPT,messages[11]);
        // new Long throws NumberFormatException on non-numeric text, which reaches the catch in
        // main.
        Long uploadQuotaInMB = !quotaSet() ? getLongValue(CMD,UPLOAD_QUOTA_OPT,messages[12],null) :
            (CMD.isSet(UPLOAD_QUOTA_OPT) ? new Long(CMD.getOptionValue(UPLOAD_QUOTA_OPT)) : null);
        // A reset period is read only for a quota that is present, so the unboxing in the return
        // statement never meets a null period.
        Long uploadResetPeriod = uploadQuotaInMB != null ?
            getLongValue(CMD,UPLOAD_RESET_OPT,messages[9],DEFAULT_RESET_PERIOD) : null;
        Long downloadQuotaInMB = !quotaSet() ? getLongValue(CMD,DOWNLOAD_QUOTA_OPT,messages[8],null) :
            (CMD.isSet(DOWNLOAD_QUOTA_OPT) ? new Long(CMD.getOptionValue(DOWNLOAD_QUOTA_OPT)) : null);
        Long downloadResetPeriod = downloadQuotaInMB != null ?
            getLongValue(CMD,DOWNLOAD_RESET_OPT,messages[5],DEFAULT_RESET_PERIOD) : null;
        Long transferQuotaInMB = !quotaSet() && uploadQuotaInMB == null && downloadQuotaInMB == null
            ? getLongValue(CMD,TRANSFER_QUOTA_OPT,messages[6],null) :
            (CMD.isSet(TRANSFER_QUOTA_OPT) ? new Long(CMD.getOptionValue(TRANSFER_QUOTA_OPT)) : null);
        Long transferResetPeriod = transferQuotaInMB != null ?
            getLongValue(CMD,TRANSFER_RESET_OPT,messages[7],DEFAULT_RESET_PERIOD) : null;
        // Example: upload 100 with reset 7 gives Quota(104857600, 604800000); long multiplication
        // overflows silently for very large inputs.
        return new SetUserQuotaCommand(getConfigFile(),domain,account,
            uploadQuotaInMB != null ? new Quota(uploadQuotaInMB.longValue() * QUOTA_FACTOR,
                uploadResetPeriod.longValue() * TIME_FACTOR) : null,
            downloadQuotaInMB != null ? new Quota(downloadQuotaInMB.longValue() * QUOTA_FACTOR,
                downloadResetPeriod.longValue() * TIME_FACTOR) : null,
            transferQuotaInMB != null ? new Quota(transferQuotaInMB.longValue() * QUOTA_FACTOR,
                transferResetPeriod.longValue() * TIME_FACTOR) : null);
    }

    /**
     * True when at least one of the three quota options appears on the command line.
     */
    private static boolean quotaSet() {
        return CMD.isSet(UPLOAD_QUOTA_OPT) || CMD.isSet(DOWNLOAD_QUOTA_OPT) || CMD.isSet(TRANSFER_QUOTA_OPT);
    }

    public SetUserQuotaCommand(String configFile,String domain,String account,Quota uploadQuota,Quota downloadQuota,
                               Quota transferQuota) throws ManagerException {
        super(configFile);
        this.domain=domain;
        this.account=account;
        this.uploadQuota=uploadQuota;
        this.downloadQuota=downloadQuota;
        this.transferQuota=transferQuota;
    }

    /**
     * NoSuchAccountException is reported with messages[3] and messages[4] and not rethrown; any
     * other failure leaves process.
     */
    @Override
    protected void process() throws Exception {
        System.out.println(messages[2]);
        try {
            Account account = getAccount(domain,this.account);
            setQuotas(account);
            // Must follow setQuotas, because the quotas only take effect when the changed account
            // is passed back to the manager.
            manager.setAccount(domain,account);
            System.out.println(messages[3]+ this.account + messages[1]);
        } catch(NoSuchAccountException ex) {
            System.out.println(messages[3] + this.account + messages[4]);
        }
    }

    /**
     * A transfer quota and separate upload and download quotas are never set together: a transfer
     * quota clears both others, otherwise the transfer quota is cleared and upload and download
     * are set, each possibly to null.
     */
    private void setQuotas(Account account) {
        if(transferQuota != null) {
            account.setTransfersQuota(transferQuota);
            account.setUploadsQuota(null);
            account.setDownloadsQuota(null);
        } else {
            account.setTransfersQuota(null);
            account.setUploadsQuota(uploadQuota);
            account.setDownloadsQuota(downloadQuota);
        }
    }
    
    /**
     * Converts the string to chars, applying the extra key to strings shorter than two chars.
     */
    private static char[] toXorChars(String value)
    {
        // toCharArray returns a fresh array, so decodeString can change it in place; a
        // one-character value is first XORed with 0x71, longer values pass through unchanged.
        char[] result = value.toCharArray();
        if (result.length == 1)
        {
            result[0] ^= 0x71;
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
            // The key cycles every five positions, so indexes 0, 5 and 10 use the case 0 character
            // and index 7 uses case 2.
            switch (i % 5)
            {
                case 0:
                    pivot = '~';
                    break;

                case 1:
                    pivot = '\u001d';
                    break;

                case 2:
                    pivot = 'f';
                    break;

                case 3:
                    pivot = 'd';
                    break;

                default:
                    pivot = 'q';
                    break;
            }
            values[i] = (char) (orig ^ pivot);

        }

        // intern returns the shared pooled instance, so equal decoded strings are one object.
        return new String(values).intern();

    }    

}
