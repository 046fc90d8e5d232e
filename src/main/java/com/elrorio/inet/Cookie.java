package com.elrorio.inet;

import java.util.Date;

public class Cookie {
    private Object version;
    private Object attributes;
    private boolean path;
    private boolean host;
    private boolean origin;
    private boolean flags;
    private boolean name;
    private boolean pair;
    private boolean end;
    private boolean start;
    private boolean age;
    private String text;

    public Cookie(String text) {
        this.text = text;
    }

    public boolean getAge() {
        return age;
    }

    public boolean getStart() {
        return start;
    }

    public boolean getEnd() {
        return end;
    }

    public boolean getPair() {
        return pair;
    }

    public boolean getName() {
        return name;
    }

    public boolean getFlags() {
        return flags;
    }

    public boolean getOrigin() {
        return origin;
    }

    public boolean getHost() {
        return host;
    }

    public boolean getPath() {
        return path;
    }

    public Object getAttributes() {
        return attributes;
    }

    public Object getVersion() {
        return version;
    }

    public void setAge(Long longValue) {
        this.age = longValue;
    }

    public void setStart(Date date) {
        this.start = date;
    }

    public void setEnd(Date date) {
        this.end = date;
    }

    public void setPair(Token2 token2) {
        this.pair = token2;
    }

    public void setName(String text) {
        this.name = text;
    }

    public void setOrigin(String text) {
        this.origin = text;
    }

    public void setHost(String text) {
        this.host = text;
    }

    public void setPath(String text) {
        this.path = text;
    }

    public void setAttribute(String text, String text2) {
    }
}
