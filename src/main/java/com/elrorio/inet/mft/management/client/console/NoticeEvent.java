package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.PendingMessage;
import com.elrorio.inet.Session;
import com.elrorio.util.event.EventHandler;

public final class NoticeEvent extends PendingMessage {

    public static boolean flag;

    public NoticeEvent(Session session) {
        super(session);
    }

    public String getName() {
        return "";
    }

    public String getParametersString() {
        return "";
    }

    protected void accept(EventHandler handler) {
        ((NoticeHandler) handler).handle(this);
    }
}
