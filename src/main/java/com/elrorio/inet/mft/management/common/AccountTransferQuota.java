/*
 * Tracks per-account byte quotas for uploads, downloads and combined transfers, built from an
 * Account's limits and optionally carrying over counters from an earlier instance. Each quota is
 * optional: a null quota is never reported as exceeded and is skipped when data is recorded.
 * dataUploaded and dataDownloaded each feed their direction's quota and also the shared transfers
 * quota, so one upload advances two counters. Each quota that is over its limit after an update
 * fires its own exceeded event carrying the login.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FileDownloadQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileTransferQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;
import com.elrorio.inet.mft.security.TransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

public class AccountTransferQuota {
    private String login;
    /**
     * Null when the account defines no limit of this kind; the checks and recorders below then
     * ignore it.
     */
    private TransferQuota uploadsQuota;
    private TransferQuota downloadsQuota;
    private TransferQuota transfersQuota;
    /**
     * Passed as the label argument of every quota-exceeded event this class fires.
     */
    private final static String quotaLabel = fromXorChars(toXorChars(""));

    /**
     * Leaves login and all three quotas null, so no quota is reported exceeded until the setters
     * supply them.
     */
    public AccountTransferQuota() {
        
    }

    /**
     * Builds fresh quotas only for the limits the account defines; a limit absent on the account
     * leaves the matching field null.
     */
    public AccountTransferQuota(Account account) {
        login = account.getLogin();

        if (account.getUploadsQuota() != null) {
            uploadsQuota = new TransferQuota(account.getUploadsQuota());
        }

        if (account.getDownloadsQuota() != null) {
            downloadsQuota = new TransferQuota(account.getDownloadsQuota());
        }

        if (account.getTransfersQuota() != null) {
            transfersQuota = new TransferQuota(account.getTransfersQuota());
        }
    }

    /**
     * Creates the quotas of the account, carrying over the state of the given instance
     * where it has a quota of the same kind.
     * @param copyFrom  An original instance to copy limits and values from
     * @param account   An account to use the new quota's on.
     */
    public AccountTransferQuota(AccountTransferQuota copyFrom, Account account) {
        login = account.getLogin();

        // When copyFrom already has a quota of this kind, the two-argument TransferQuota
        // constructor gets it together with the account's limit; otherwise a fresh quota is built.
        // A kind the account no longer defines stays null even if copyFrom had one.
        if (account.getUploadsQuota() != null) {
            uploadsQuota = copyFrom.getUploadsQuota() != null ?
                new TransferQuota(copyFrom.getUploadsQuota(), account.getUploadsQuota())
              : new TransferQuota(account.getUploadsQuota());
        }

        if (account.getDownloadsQuota() != null) {
            downloadsQuota = copyFrom.getDownloadsQuota() != null ?
                new TransferQuota(copyFrom.getDownloadsQuota(), account.getDownloadsQuota())
              : new TransferQuota(account.getDownloadsQuota());
        }

        if (account.getTransfersQuota() != null) {
            transfersQuota = copyFrom.getTransfersQuota() != null ?
                new TransferQuota(copyFrom.getTransfersQuota(), account.getTransfersQuota())
              : new TransferQuota(account.getTransfersQuota());
        }
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        Assert.notNull(login);
        this.login = login;
    }

    public TransferQuota getUploadsQuota() {
        return uploadsQuota;
    }

    public void setUploadsQuota(TransferQuota uploadsQuota) {
        this.uploadsQuota = uploadsQuota;
    }

    public TransferQuota getDownloadsQuota() {
        return downloadsQuota;
    }

    public void setDownloadsQuota(TransferQuota downloadsQuota) {
        this.downloadsQuota = downloadsQuota;
    }

    public TransferQuota getTransfersQuota() {
        return transfersQuota;
    }

    public void setTransfersQuota(TransferQuota transfersQuota) {
        this.transfersQuota = transfersQuota;
    }

    /**
     * Either the uploads quota or the combined transfers quota blocks an upload; with no uploads
     * quota but an exceeded transfers quota, this returns true.
     */
    public boolean isUploadQuotaExceeded() {
        if (uploadsQuota != null && uploadsQuota.isExceeded()) {
            return true;
        }
        if (transfersQuota != null && transfersQuota.isExceeded()) {
            return true;
        }
        return false;
    }

    public boolean isDownloadQuotaExceeded() {
        if (downloadsQuota != null && downloadsQuota.isExceeded()) {
            return true;
        }
        if (transfersQuota != null && transfersQuota.isExceeded()) {
            return true;
        }
        return false;
    }

    /**
     * Each quota is locked on its own object while its timer advances, the bytes are added and the
     * limit is tested, so callers sharing this instance update one quota at a time.
     */
    public void dataUploaded(long dataSize, Domain domain) {
        if (uploadsQuota != null) {
            synchronized (uploadsQuota) {
                uploadsQuota.onTimer();
                uploadsQuota.onBytesTransferred(dataSize);
                if (uploadsQuota.isExceeded()) {
                    new FileUploadQuotaExceededEvent(domain, uploadsQuota.getValue(), quotaLabel, login).fire();
                }
            }
        }
        // The same bytes count against the combined quota as well: a 100-byte upload adds 100 to
        // both quotas, and each may fire its own event.
        if (transfersQuota != null) {
            synchronized (transfersQuota) {
                transfersQuota.onTimer();
                transfersQuota.onBytesTransferred(dataSize);
                if (transfersQuota.isExceeded()) {
                    new FileTransferQuotaExceededEvent(domain, transfersQuota.getValue(), quotaLabel, login).fire();
                }
            }
        }
    }

    /**
     * Mirrors dataUploaded, with the downloads quota in place of the uploads quota.
     */
    public void dataDownloaded(long dataSize, Domain domain) {
        if (downloadsQuota != null) {
            synchronized (downloadsQuota) {
                downloadsQuota.onTimer();
                downloadsQuota.onBytesTransferred(dataSize);
                if (downloadsQuota.isExceeded()) {
                    new FileDownloadQuotaExceededEvent(domain, downloadsQuota.getValue(), quotaLabel, login).fire();
                }
            }
        }

        if (transfersQuota != null) {
            synchronized (transfersQuota) {
                transfersQuota.onTimer();
                transfersQuota.onBytesTransferred(dataSize);
                if (transfersQuota.isExceeded()) {
                    new FileTransferQuotaExceededEvent(domain, transfersQuota.getValue(), quotaLabel, login).fire();
                }
            }
        }
    }

    /**
     * Flips the char of a one-character input by a fixed value; inputs of any other length come
     * back unchanged.
     */
    private static char[] toXorChars(String chars) {
        char[] cs = chars.toCharArray();
        if (cs.length == 1) cs[0] ^= 9;
        return cs;
    }

    /**
     * XORs each char in place with one of five masks chosen by index modulo 5, so index 5 reuses
     * the mask of index 0, and returns the interned string.
     */
    private static String fromXorChars(char[] xoredChars) {
        for (int i = 0, len = xoredChars.length; i < len; i++) {
            int mask;
            switch (i % 5) {
                case 0: mask = 47; break;
                case 1: mask = 48; break;
                case 2: mask = 85; break;
                case 3: mask = 124; break;
                default: mask = 9; break;
            }
            xoredChars[i] ^= mask;
        }
        return new String(xoredChars).intern();
    }
}
