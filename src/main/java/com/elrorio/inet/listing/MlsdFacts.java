package com.elrorio.inet.listing;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The facts of one MLSD/MLST entry: the entry's name, the standard facts, and any others by name.
 */
public class MlsdFacts {

    private final String name;

    private Long size;

    private Date modifyTime;

    private Date createTime;

    private NameValuePair type;

    private String fileName;

    private PermissionSet permissions;

    private String uniqueId;

    private String locale;

    private String unixMode;

    private final Map facts = new LinkedHashMap();

    public MlsdFacts(String name) {
        this.name = name;
    }

    /** Adds a fact that has no field of its own. */
    public void addFact(String key, String value) {
        facts.put(key, value);
    }

    public String getName() {
        return name;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public NameValuePair getType() {
        return type;
    }

    public void setType(NameValuePair type) {
        this.type = type;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public PermissionSet getPermissions() {
        return permissions;
    }

    public void setPermissions(PermissionSet permissions) {
        this.permissions = permissions;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getUnixMode() {
        return unixMode;
    }

    public void setUnixMode(String unixMode) {
        this.unixMode = unixMode;
    }

    public Map getFacts() {
        return facts;
    }
}
