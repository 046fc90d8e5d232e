package com.elrorio.inet.event;

import com.elrorio.inet.events.FtpReplyEvent;

/**
 * Hears the events of a remote file session, one method for each kind.
 */
public interface SessionListener {

    void onHostEvent(SessionHostEvent event);

    void onStatusEvent(SessionStatusEvent event);

    void onDualValueEvent(SessionDualValueEvent event);

    void onComparedEvent(SessionComparedEvent event);

    void onStringPairEvent(SessionStringPairEvent event);

    void onInfoEvent(SessionInfoEvent event);

    void onMessageEvent(SessionMessageEvent event);

    void onTransferEvent(SessionTransferEvent event);

    void onFtpReply(FtpReplyEvent event);

    void onQuotaEvent(SessionQuotaEvent event);

    void onSymlinkEvent(SessionSymlinkEvent event);
}
