package com.elrorio.inet;

import java.util.Date;

import com.elrorio.inet.client.AbstractSessionFactory;

public class PropertyRequest {
    private Long longValue;
    private Date date;
    private boolean booleanValue;
    private String path;

    public void setPath(String text) {
        this.path = text;
    }

    public boolean getBoolean() {
        return booleanValue;
    }

    public void getInteger() {
    }

    public Date getDate() {
        return date;
    }

    public Long getLong() {
        return longValue;
    }

    public void execute(AbstractSessionFactory abstractSessionFactory) {
    }
}
