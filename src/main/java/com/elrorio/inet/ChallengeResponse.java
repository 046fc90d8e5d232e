package com.elrorio.inet;

public class ChallengeResponse {
    public void execute() {
    }
    private Object value3;
    private Object value2;
    private Object value;
    private Session session;

    public ChallengeResponse(Session session, Object value, Object value2, Object value3) {
        this.session = session;
        this.value = value;
        this.value2 = value2;
        this.value3 = value3;
    }
}
