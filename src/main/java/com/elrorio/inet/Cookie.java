package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cookie as its codec reads and writes it: a version, known fields and other attributes.
 */
public class Cookie {

    private final String version;
    private Long age;
    private Date start;
    private Date end;
    private Token2 pair;
    private String name;
    private flags flags;
    private String origin;
    private String host;
    private String path;
    private final Map attributes = new LinkedHashMap();

    public Cookie(String version) {
        Assert.notNull(version);
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public Long getAge() {
        return age;
    }

    public void setAge(Long age) {
        this.age = age;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public Token2 getPair() {
        return pair;
    }

    public void setPair(Token2 pair) {
        this.pair = pair;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public flags getFlags() {
        return flags;
    }

    public void setFlags(flags flags) {
        this.flags = flags;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Map getAttributes() {
        return attributes;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }
}
