package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.FileMetadata;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable.VisitorException;

/**
 * The general figures of a report in one table: sessions, addresses, transfers and bytes of the
 * users, of the e-mail attachments and of the workflow's remote transfers.
 */
public class GeneralStatistics implements Metrics<GeneralStatistics.Visitor> {

    private TotalSessions sessions = new TotalSessions();
    private TotalUniqueIps uniqueIps = new TotalUniqueIps();
    private TotalUploads uploads = new TotalUploads();
    private TotalDownloads downloads = new TotalDownloads();
    private TotalBytesUploaded bytesUploaded = new TotalBytesUploaded();
    private TotalBytesDownloaded bytesDownloaded = new TotalBytesDownloaded();
    private TotalFileAttachmentsSent attachmentsSent = new TotalFileAttachmentsSent();
    private TotalFileAttachmentsReceived attachmentsReceived = new TotalFileAttachmentsReceived();
    private TotalFileAttachmentBytesSent bytesAttachmentSent = new TotalFileAttachmentBytesSent();
    private TotalFileAttachmentBytesReceived bytesAttachmentReceived = new TotalFileAttachmentBytesReceived();
    private TotalExternalUploads externalUploads = new TotalExternalUploads();
    private TotalExternalDownloads externalDownloads = new TotalExternalDownloads();
    private TotalExternalBytesUploads externalBytesUploaded = new TotalExternalBytesUploads();
    private TotalExternalBytesDownloaded externalBytesDownloaded = new TotalExternalBytesDownloaded();

    public void update(Report report, FileMetadata record) {
        sessions.update(report, record);
        uniqueIps.update(report, record);
        uploads.update(report, record);
        downloads.update(report, record);
        bytesUploaded.update(report, record);
        bytesDownloaded.update(report, record);
        attachmentsSent.update(report, record);
        attachmentsReceived.update(report, record);
        bytesAttachmentSent.update(report, record);
        bytesAttachmentReceived.update(report, record);
        externalUploads.update(report, record);
        externalDownloads.update(report, record);
        externalBytesUploaded.update(report, record);
        externalBytesDownloaded.update(report, record);
    }

    public void reset() {
        sessions.reset();
        uniqueIps.reset();
        uploads.reset();
        downloads.reset();
        bytesUploaded.reset();
        bytesDownloaded.reset();
        attachmentsSent.reset();
        attachmentsReceived.reset();
        bytesAttachmentSent.reset();
        bytesAttachmentReceived.reset();
        externalUploads.reset();
        externalDownloads.reset();
        externalBytesUploaded.reset();
        externalBytesDownloaded.reset();
    }

    public GeneralStatistics copy() {
        GeneralStatistics copy = new GeneralStatistics();
        copy.sessions = sessions.copy();
        copy.uniqueIps = uniqueIps.copy();
        copy.uploads = uploads.copy();
        copy.downloads = downloads.copy();
        copy.bytesUploaded = bytesUploaded.copy();
        copy.bytesDownloaded = bytesDownloaded.copy();
        copy.attachmentsSent = attachmentsSent.copy();
        copy.attachmentsReceived = attachmentsReceived.copy();
        copy.bytesAttachmentSent = bytesAttachmentSent.copy();
        copy.bytesAttachmentReceived = bytesAttachmentReceived.copy();
        copy.externalUploads = externalUploads.copy();
        copy.externalDownloads = externalDownloads.copy();
        copy.externalBytesUploaded = externalBytesUploaded.copy();
        copy.externalBytesDownloaded = externalBytesDownloaded.copy();
        return copy;
    }

    public Object accept(Visitor visitor) throws VisitorException {
        return visitor.handle(this);
    }

    public long getTotalSessions() {
        return sessions.getValue();
    }

    public void setTotalSessions(long value) {
        sessions.setValue(value);
    }

    public long getTotalUniqueIps() {
        return uniqueIps.getValue();
    }

    public long getTotalUploads() {
        return uploads.getValue();
    }

    public void setTotalUploads(long value) {
        uploads.setValue(value);
    }

    public long getTotalDownloads() {
        return downloads.getValue();
    }

    public void setTotalDownloads(long value) {
        downloads.setValue(value);
    }

    public long getTotalBytesUploaded() {
        return bytesUploaded.getValue();
    }

    public void setTotalBytesUploaded(long value) {
        bytesUploaded.setValue(value);
    }

    public long getTotalBytesDownloaded() {
        return bytesDownloaded.getValue();
    }

    public void setTotalBytesDownloaded(long value) {
        bytesDownloaded.setValue(value);
    }

    public long getTotalAttachmentsSent() {
        return attachmentsSent.getValue();
    }

    public void setTotalAttachmentsSent(long value) {
        attachmentsSent.setValue(value);
    }

    public long getTotalAttachmentsReceived() {
        return attachmentsReceived.getValue();
    }

    public void setTotalAttachmentsReceived(long value) {
        attachmentsReceived.setValue(value);
    }

    public long getTotalBytesAttachmentSent() {
        return bytesAttachmentSent.getValue();
    }

    public void setTotalBytesAttachmentSent(long value) {
        bytesAttachmentSent.setValue(value);
    }

    public long getTotalBytesAttachmentReceived() {
        return bytesAttachmentReceived.getValue();
    }

    public void setTotalBytesAttachmentReceived(long value) {
        bytesAttachmentReceived.setValue(value);
    }

    public long getTotalExternalUploads() {
        return externalUploads.getValue();
    }

    public void setTotalExternalUploads(long value) {
        externalUploads.setValue(value);
    }

    public long getTotalExternalDownloads() {
        return externalDownloads.getValue();
    }

    public void setTotalExternalDownloads(long value) {
        externalDownloads.setValue(value);
    }

    public long getTotalExternalBytesUploaded() {
        return externalBytesUploaded.getValue();
    }

    public void setTotalExternalBytesUploaded(long value) {
        externalBytesUploaded.setValue(value);
    }

    public long getTotalExternalBytesDownloaded() {
        return externalBytesDownloaded.getValue();
    }

    public void setTotalExternalBytesDownloaded(long value) {
        externalBytesDownloaded.setValue(value);
    }

    public java.util.Set getUniqueIps() {
        return uniqueIps.getUniqueIps();
    }

    public void setUniqueIps(java.util.Set ips) {
        uniqueIps.setUniqueIps(ips);
    }

    public interface Visitor {
        Object handle(GeneralStatistics metrics) throws VisitorException;
    }
}
