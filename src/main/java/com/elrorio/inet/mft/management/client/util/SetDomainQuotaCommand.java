/*
 * Command-line tool that replaces the upload, download or combined transfer quota of one domain.
 * main parses the arguments into the shared static CMD, and createCommand turns the option values,
 * given in megabytes and days, into Quota objects. The built command's process step reads the
 * domain's restriction services and drops each service of the three quota types. It then appends
 * the new quota services and writes the full list back. Other restriction services of the domain
 * are carried over unchanged, and a combined transfer quota, when present, replaces separate
 * upload and download quotas.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxTransfersServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SetDomainQuotaCommand extends AbstractCommand {

    private static final PairOption DOMAIN_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption UPLOAD_QUOTA_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption UPLOAD_RESET_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption DOWNLOAD_QUOTA_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption DOWNLOAD_RESET_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption TRANSFER_QUOTA_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption TRANSFER_RESET_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    /**
     * CMD is shared static state: main fills it with setArguments before createCommand and
     * quotaSet read it, so those must only run after parsing.
     */
    private static final CommandLine CMD = new CommandLine(new Option[]{
        DOMAIN_OPT, HELP_OPT,
        UPLOAD_QUOTA_OPT, UPLOAD_RESET_OPT,
        DOWNLOAD_QUOTA_OPT, DOWNLOAD_RESET_OPT,
        TRANSFER_QUOTA_OPT, TRANSFER_RESET_OPT
    });

    /**
     * Quota sizes are entered in megabytes, so 1024*1024 turns, for example, 5 into 5242880 bytes.
     */
    private static final int QUOTA_FACTOR = 1024*1024; //MB
    /**
     * Reset period in days, used when a quota is given without its matching reset option.
     */
    private static final Long DEFAULT_RESET_PERIOD = new Long(10);
    /**
     * Computed in int arithmetic as 86400000, which fits; the later multiply by a long period is
     * done in long, so 10 days becomes 864000000 milliseconds.
     */
    private static final long TIME_FACTOR = 24*60*60*1000; //in days

    private String domain;
    /**
     * A null quota field means the matching service is not re-added, so process leaves the domain
     * without that quota.
     */
    private Quota uploadQuota;
    private Quota downloadQuota;
    private Quota transferQuota;

    public static void main(final String[] args) {
        try {
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                // Exits with status 1 right after printing help, so no command is built.
                System.exit(1);
            }
            createCommand().execute();
        } catch(Exception e) {
            // Any failure, including a non-numeric quota value rejected by new Long, ends here as
            // a printed message, and main then returns normally.
            System.out.println(strings[0] + e.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(strings[9]);
        System.out.println();
        System.out.println(strings[1]);
        System.out.println();
        System.out.println(strings[6]);
        System.out.println(strings[10]);
        System.out.println(strings[8]);
        System.out.println(strings[7]);
        System.out.println(strings[5]);
        System.out.println(strings[4]);
        System.out.println(strings[3]);
        System.out.println(strings[2]);
    }

    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, strings[16]);

        // Two modes: with no quota option on the line, each value is requested through
        // getLongValue with a null default; once any quota option is given, only the options
        // actually present are parsed and the rest stay null.
        boolean quotaSet = quotaSet();
        Long maxUpload = !quotaSet ?
            getLongValue(CMD, UPLOAD_QUOTA_OPT, strings[15], null) :
            CMD.isSet(UPLOAD_QUOTA_OPT) ? new Long(CMD.getOptionValue(UPLOAD_QUOTA_OPT)) : null;
        // The reset period is looked up only for a quota that exists, defaulting to
        // DEFAULT_RESET_PERIOD.
        Long uploadResetPeriod = maxUpload != null ? getLongValue(CMD, UPLOAD_RESET_OPT, strings[12], DEFAULT_RESET_PERIOD) : null;
        Long maxDownload = !quotaSet ?
            getLongValue(CMD, DOWNLOAD_QUOTA_OPT, strings[14], null) :
            CMD.isSet(DOWNLOAD_QUOTA_OPT) ? new Long(CMD.getOptionValue(DOWNLOAD_QUOTA_OPT)) : null;
        Long downloadResetPeriod = maxDownload != null ? getLongValue(CMD, DOWNLOAD_RESET_OPT, strings[11], DEFAULT_RESET_PERIOD) : null;
        // In the first mode the transfer value is requested only when neither upload nor download
        // produced one, so with no options and an upload value returned, transfer stays null
        // because its option cannot be set.
        Long maxTransfer = !quotaSet && (maxUpload == null && maxDownload == null) ?
            getLongValue(CMD, TRANSFER_QUOTA_OPT, strings[17], null) :
            CMD.isSet(TRANSFER_QUOTA_OPT) ? new Long(CMD.getOptionValue(TRANSFER_QUOTA_OPT)) : null;
        Long transferResetPeriod = maxTransfer != null ? getLongValue(CMD, TRANSFER_RESET_OPT, strings[13], DEFAULT_RESET_PERIOD) : null;

        // Example: upload 5 with no reset option gives Quota(5242880, 864000000), while download
        // and transfer stay null.
        return new SetDomainQuotaCommand(
            getConfigFile(),
            domain,
            maxUpload != null ? new Quota(maxUpload.longValue()*QUOTA_FACTOR, uploadResetPeriod.longValue()*TIME_FACTOR) : null,
            maxDownload != null ? new Quota(maxDownload.longValue()*QUOTA_FACTOR, downloadResetPeriod.longValue()*TIME_FACTOR) : null,
            maxTransfer != null ? new Quota(maxTransfer.longValue()*QUOTA_FACTOR, transferResetPeriod.longValue()*TIME_FACTOR) : null);
    }

    private static boolean quotaSet() {
        // True as soon as any one of the three quota options appears, which selects the
        // parse-only-present mode in createCommand.
        return CMD.isSet(UPLOAD_QUOTA_OPT) || CMD.isSet(DOWNLOAD_QUOTA_OPT) || CMD.isSet(TRANSFER_QUOTA_OPT);
    }

    public SetDomainQuotaCommand(String configFile, String domain,
                           Quota maxUploads, Quota maxDownloads, Quota maxTransfers)
    throws ManagerException {
        super(configFile);
        this.domain = domain;
        uploadQuota = maxUploads;
        downloadQuota = maxDownloads;
        transferQuota = maxTransfers;
    }

    @Override
    protected void process() throws Exception {
        System.out.println(strings[21]);
        try {
            DomainDescriptor domain = getDomainDescriptor(this.domain); //test important

            // Arrays.asList returns a fixed-size list, so it is copied into a LinkedList that
            // allows the removals and additions below.
            List residualServices = new LinkedList(Arrays.asList(domain.findServiceDescriptors(
                RESTRICTIONS_SERVICES)));
            // Removal must run before adding, otherwise the freshly added quota services would be
            // removed as well.
            removeOldQuotas(residualServices);
            addNewQuotas(residualServices);

            // The whole residual list is written back, so restriction services of other types
            // survive while the quota ones are replaced.
            manager.setRestrictionServices(this.domain,
                    (ServiceDescriptor[])residualServices.toArray(new ServiceDescriptor[residualServices.size()]));

            System.out.println(strings[19] + this.domain + strings[22]);
        } catch(NoSuchDomainException e) {
            System.out.println(strings[18] + this.domain + strings[20]);
        }
    }

    private void removeOldQuotas(List residualServices) {
        // Deletes via iterator.remove, since removing through the list while iterating would throw
        // ConcurrentModificationException.
        for (Iterator iterator = residualServices.iterator(); iterator.hasNext(); ) {
            ServiceDescriptor service = (ServiceDescriptor) iterator.next();
            if (service instanceof MaxUploadsServiceDescriptor ||
                service instanceof MaxDownloadsServiceDescriptor ||
                service instanceof MaxTransfersServiceDescriptor) {
                iterator.remove();
            }
        }
    }

    private void addNewQuotas(List residualServices) {
        // A transfer quota takes precedence: when it is non-null, upload and download quotas are
        // not added even if they were given.
        if (transferQuota != null) {
            residualServices.add(new MaxTransfersServiceDescriptor(transferQuota.getBytes(), transferQuota.getResetPeriod()));
        } else {
            if (uploadQuota != null) {
                residualServices.add(new MaxUploadsServiceDescriptor(uploadQuota.getBytes(), uploadQuota.getResetPeriod()));
            }
            if (downloadQuota != null) {
                residualServices.add(new MaxDownloadsServiceDescriptor(downloadQuota.getBytes(), downloadQuota.getResetPeriod()));
            }
        }
    }

    // First step of the string decoding: single characters get an extra XOR
    private static char[] toXorChars(String s) {
        // toCharArray yields a fresh array, which decodeString then rewrites in place.
        char[] chars = s.toCharArray();
        // Only arrays of exactly one char get the 0x3d pass; empty and longer inputs pass through
        // untouched, so a single char ends up XORed with both 0x3d and the index-0 key.
        if (chars.length == 1) {
            chars[0] ^= 0x3d;
        }
        return chars;
    }

    // Second step of the string decoding: XOR with a repeating five-value key
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends on the index modulo 5, so positions 0, 5 and 10 share key 93,
            // positions 1 and 6 share key 1, and so on.
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 61;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern makes equal results share one String instance.
        return new String(chars).intern();
    }

    /**
     * Declared after the option fields, so under textual static initialization order it is not yet
     * filled while those fields initialize; it is read only from methods that run after class
     * initialization.
     */
    private static final String[] strings = {
decodeString(toXorChars("")), //0
decodeString(toXorChars("")), //1
decodeString(toXorChars("")), //2
decodeString(toXorChars("")), //3
decodeString(toXorChars("")), //4
decodeString(toXorChars("")), //5
decodeString(toXorChars("")), //6
decodeString(toXorChars("")), //7
decodeString(toXorChars("")), //8
decodeString(toXorChars("")), //9
decodeString(toXorChars("")), //10
decodeString(toXorChars("")), //11
decodeString(toXorChars("")), //12
decodeString(toXorChars("")), //13
decodeString(toXorChars("")), //14
decodeString(toXorChars("")), //15
decodeString(toXorChars("")), //16
decodeString(toXorChars("")), //17
decodeString(toXorChars("")), //18
decodeString(toXorChars("")), //19
decodeString(toXorChars("")), //20
decodeString(toXorChars("")), //21
decodeString(toXorChars("")), //22
    };

}
