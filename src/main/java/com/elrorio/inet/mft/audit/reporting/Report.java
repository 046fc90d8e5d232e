package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.inet.mft.FileMetadata;

import java.util.Date;

/**
 * A report of a domain: the log records of a period (and of one user, where a user is given)
 * summed up into its metrics. A bean, so that it is stored and sent to the management client as
 * XML.
 */
public class Report {

    private String name;
    private String description;
    private String username;
    private Date startDate;
    private Date endDate;
    private Date date;
    private Metrics[] metricses = new Metrics[0];
    private int completenessPercents;
    private String errorMessage;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** @return the user whose records the report reads, or null for all users */
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /** @return when the report was last computed */
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Metrics[] getMetricses() {
        return metricses;
    }

    public synchronized void setMetricses(Metrics[] metricses) {
        this.metricses = metricses;
        date = new Date();
    }

    public synchronized int getCompletenessPercents() {
        return completenessPercents;
    }

    public synchronized void setCompletenessPercents(int completenessPercents) {
        this.completenessPercents = completenessPercents;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /** Clears the results, for the report to be computed again. */
    public synchronized void reset() {
        for (Metrics metrics : metricses) {
            metrics.reset();
        }
        completenessPercents = 0;
        errorMessage = null;
    }

    /** @return whether the record belongs to the report's period and user */
    public boolean accepts(FileMetadata record) {
        Date recordDate = record.getDate();
        if (recordDate != null) {
            if (startDate != null && recordDate.before(startDate)) {
                return false;
            }
            if (endDate != null && recordDate.after(endDate)) {
                return false;
            }
        }
        return username == null || username.length() == 0 || username.equals(record.getOwner());
    }

    @Override
    public String toString() {
        return String.valueOf(name);
    }
}
