package com.elrorio.inet.mft.common;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The figures of a domain since it was started: sessions, the users logged in, bytes and
 * files moved. A bean, so that it travels to the management client as XML.
 */
public class Statistics {

    private Date startDate;
    private Date stopDate;
    private int currentSessions;
    private int totalSessions;
    private long bytesUploaded;
    private long filesUploaded;
    private long bytesDownloaded;
    private long filesDownloaded;
    private long filesDeleted;
    private Long uploadsQuota;
    private Long currentUploads;
    private Long downloadsQuota;
    private Long currentDownloads;
    private Long transfersQuota;
    private Long currentTransfers;
    private final List<String> users = new ArrayList<String>();

    public Statistics() {
        startDate = new Date();
    }

    public Statistics(Statistics other) {
        startDate = other.startDate;
        stopDate = other.stopDate;
        currentSessions = other.currentSessions;
        totalSessions = other.totalSessions;
        bytesUploaded = other.bytesUploaded;
        filesUploaded = other.filesUploaded;
        bytesDownloaded = other.bytesDownloaded;
        filesDownloaded = other.filesDownloaded;
        filesDeleted = other.filesDeleted;
        uploadsQuota = other.uploadsQuota;
        currentUploads = other.currentUploads;
        downloadsQuota = other.downloadsQuota;
        currentDownloads = other.currentDownloads;
        transfersQuota = other.transfersQuota;
        currentTransfers = other.currentTransfers;
        users.addAll(other.users);
    }

    public synchronized void stop() {
        stopDate = new Date();
        currentSessions = 0;
        users.clear();
    }

    public synchronized void sessionStarted() {
        currentSessions++;
        totalSessions++;
    }

    public synchronized void sessionClosed() {
        if (currentSessions > 0) {
            currentSessions--;
        }
    }

    public synchronized void userLogin(String login) {
        users.add(login);
    }

    public synchronized void userLogout(String login) {
        users.remove(login);
    }

    public synchronized void fileUploaded(long bytes) {
        filesUploaded++;
        bytesUploaded += bytes;
    }

    public synchronized void fileDownloaded(long bytes) {
        filesDownloaded++;
        bytesDownloaded += bytes;
    }

    public synchronized void fileDeleted() {
        filesDeleted++;
    }

    /** @return the logins of the users logged in (one entry per session) */
    public synchronized String[] getUsers() {
        return users.toArray(new String[users.size()]);
    }

    public synchronized void setUsers(String[] logins) {
        users.clear();
        for (String login : logins) {
            users.add(login);
        }
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getStopDate() {
        return stopDate;
    }

    public void setStopDate(Date stopDate) {
        this.stopDate = stopDate;
    }

    public int getCurrentSessions() {
        return currentSessions;
    }

    public void setCurrentSessions(int currentSessions) {
        this.currentSessions = currentSessions;
    }

    public int getTotalSessions() {
        return totalSessions;
    }

    public void setTotalSessions(int totalSessions) {
        this.totalSessions = totalSessions;
    }

    public long getBytesUploaded() {
        return bytesUploaded;
    }

    public void setBytesUploaded(long bytesUploaded) {
        this.bytesUploaded = bytesUploaded;
    }

    public long getFilesUploaded() {
        return filesUploaded;
    }

    public void setFilesUploaded(long filesUploaded) {
        this.filesUploaded = filesUploaded;
    }

    public long getBytesDownloaded() {
        return bytesDownloaded;
    }

    public void setBytesDownloaded(long bytesDownloaded) {
        this.bytesDownloaded = bytesDownloaded;
    }

    public long getFilesDownloaded() {
        return filesDownloaded;
    }

    public void setFilesDownloaded(long filesDownloaded) {
        this.filesDownloaded = filesDownloaded;
    }

    public long getFilesDeleted() {
        return filesDeleted;
    }

    public void setFilesDeleted(long filesDeleted) {
        this.filesDeleted = filesDeleted;
    }

    public Long getUploadsQuota() {
        return uploadsQuota;
    }

    public void setUploadsQuota(Long uploadsQuota) {
        this.uploadsQuota = uploadsQuota;
    }

    public Long getCurrentUploads() {
        return currentUploads;
    }

    public void setCurrentUploads(Long currentUploads) {
        this.currentUploads = currentUploads;
    }

    public Long getDownloadsQuota() {
        return downloadsQuota;
    }

    public void setDownloadsQuota(Long downloadsQuota) {
        this.downloadsQuota = downloadsQuota;
    }

    public Long getCurrentDownloads() {
        return currentDownloads;
    }

    public void setCurrentDownloads(Long currentDownloads) {
        this.currentDownloads = currentDownloads;
    }

    public Long getTransfersQuota() {
        return transfersQuota;
    }

    public void setTransfersQuota(Long transfersQuota) {
        this.transfersQuota = transfersQuota;
    }

    public Long getCurrentTransfers() {
        return currentTransfers;
    }

    public void setCurrentTransfers(Long currentTransfers) {
        this.currentTransfers = currentTransfers;
    }
}
