package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class DateHeader extends PendingMessage {

    // The message's name, hidden like those of the other messages.
    private static final String NAME = "";

    private final String dateText;
    private final String text;

    public DateHeader(Session session, String dateText, String text) {
        super(session);
        this.dateText = dateText;
        this.text = text;
    }

    public String getDateText() {
        return dateText;
    }

    public String getText() {
        return text;
    }

    public String getName() {
        return NAME;
    }

    public String getParametersString() {
        return dateText + " " + text;
    }

    public void setHandled() {
        super.setHandled();
    }

    protected void accept(EventHandler handler) {
    }
}
