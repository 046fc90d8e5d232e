package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Looks up a lost-password challenge by its id; finds none when it is unknown or expired.
 */
public class GetChallengeRequest extends AbstractEvent {
    private final String challengeValue;
    private Challenge challenge;

    public GetChallengeRequest(EventContext context, String challengeValue) {
        super(context);
        this.challengeValue = challengeValue;
    }

    public GetChallengeRequest fire() {
        iterateHandlers();
        return this;
    }

    public String getChallengeValue() {
        return challengeValue;
    }

    public Challenge getChallenge() {
        return challenge;
    }

    public void setChallenge(Challenge challenge) {
        this.challenge = challenge;
        setHandled();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(GetChallengeRequest request);
    }
}
