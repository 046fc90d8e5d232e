package com.elrorio.inet.listing;

import java.text.ParseException;
import java.util.Date;

/**
 * One entry of a directory listing: a file, a directory or a link, with the fields its listing
 * line gave, and the line itself.
 */
public class FileEntry2 {

    private String filename;

    private String size = "0";

    private String owner;

    private String group;

    private String permissions;

    private String date;

    private String time;

    private boolean directory;

    private boolean link;

    private String target;

    private int linkCount;

    private final String line;

    private final EntryParser parser;

    /**
     * @param filename the name the listing line gave
     * @param line the listing line
     * @param parser the parser that read the line, which reads the entry's date
     */
    public FileEntry2(String filename, String line, EntryParser parser) {
        this.filename = filename;
        this.line = line;
        this.parser = parser;
    }

    public FileEntry2(String filename, int size, String owner, String group, String permissions, String date,
            String time, boolean directory, boolean link, String target, int linkCount, String line) {
        this(filename, line, null);
        this.size = Integer.toString(size);
        this.owner = owner;
        this.group = group;
        this.permissions = permissions;
        this.date = date;
        this.time = time;
        this.directory = directory;
        this.link = link;
        this.target = target;
        this.linkCount = linkCount;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /** The name of the entry, the same as {@link #getFilename()}. */
    public String getName() {
        return filename;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getPermissions() {
        return permissions;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    /** Sets the permissions, as {@link #setPermissions(String)}. */
    public void setPermission(String permissions) {
        this.permissions = permissions;
    }

    /** The date field of the listing line. */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /** The time field of the listing line. */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public boolean isLink() {
        return link;
    }

    public String getTarget() {
        return target;
    }

    public int getLinkCount() {
        return linkCount;
    }

    public void setLinkCount(int linkCount) {
        this.linkCount = linkCount;
    }

    public String getLine() {
        return line;
    }

    /**
     * @return the time the entry was last modified, read by the parser of its listing
     */
    public Date getModificationDate() throws ParseException {
        return parser != null ? parser.parseDate(this) : null;
    }

    @Override
    public String toString() {
        return line != null ? line : filename;
    }
}
