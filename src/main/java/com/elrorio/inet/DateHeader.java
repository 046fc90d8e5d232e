package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class DateHeader extends PendingMessage {

    // The message's name, hidden like those of the other messages.
    private static final String NAME = "";

    // RFC 3659 time-val, in UTC.
    private static final String TIME_VAL = "yyyyMMddHHmmss";

    private final String text;
    private final Date date;

    public DateHeader(Session session, String text, Date date) {
        super(session);
        this.text = text;
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    /**
     * @return the date as the command writes it, or null where the command names none
     */
    public String getDateText() {
        return date == null ? null : formatDate(date);
    }

    /** @return the time as an RFC 3659 time-val */
    public static String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(TIME_VAL);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    public String getText() {
        return text;
    }

    public String getName() {
        return NAME;
    }

    public String getParametersString() {
        return getDateText() + " " + text;
    }

    public void setHandled() {
        super.setHandled();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /** Handles a {@link DateHeader}. */
    public interface Handler extends EventHandler {
        void handle(DateHeader message);
    }
}
