package com.elrorio.inet.mft;

import com.elrorio.util.Assert;

import java.util.Date;

/**
 * Metadata of a file.
 */
public final class FileMetadata {

    /**
     * Default file type.
     */
    public static final int DEFAULT_TYPE = 0;

    /**
     * Used for start or end fields to inform that they are not set.
     */
    public static final long UNSET = -1;

    /**
     * Size.
     */
    private long size;
    /**
     * Date.
     */
    private Date date;
    /**
     * File name.
     */
    private String name;
    /**
     * File type.
     */
    private int type;
    /**
     * Path to the file.
     */
    private String path;
    /**
     * State of the file.
     */
    private int state;
    /**
     * Alias of the file.
     */
    private String alias;
    /**
     * Current owner of the file.
     */
    private String owner;
    /**
     * Name of group associated with the file.
     */
    private String group;
    /**
     * Label of the file.
     */
    private String label;
    /**
     * File comment.
     */
    private String comment;
    /**
     * Start of operation using the file.
     */
    private long start;
    /**
     * End of operation using the file.
     */
    private long end;

    public static int instanceCount;

    public FileMetadata() {
        date = new Date();
        state = 0;
        type = 0;
        start = 0xffffffffffffffffL;
        end = 0xffffffffffffffffL;
    }

    public FileMetadata(FileMetadata fileMetadata) {
        size = fileMetadata.size;
        date = fileMetadata.date;
        name = fileMetadata.name;
        type = fileMetadata.type;
        path = fileMetadata.path;
        state = fileMetadata.state;
        alias = fileMetadata.alias;
        owner = fileMetadata.owner;
        group = fileMetadata.group;
        label = fileMetadata.label;
        comment = fileMetadata.comment;
        start = fileMetadata.start;
        end = fileMetadata.end;
    }

    /**
     * Returns file size.
     *
     * @return file size.
     */
    public long getSize() {
        return size;
    }

    /**
     * Sets file size.
     *
     * @param size - file size.
     */
    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Returns date.
     *
     * @return date object.
     */
    public Date getDate() {
        return date;
    }

    /**
     * Sets date.
     *
     * @param date - date object.
     */
    public void setDate(Date date) {
        Assert.notNull(date);
        this.date = date;
    }

    /**
     * Returns name of the file.
     *
     * @return file name.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets name to file.
     *
     * @param name - file name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns type of the file.
     *
     * @return file type.
     */
    public int getType() {
        return type;
    }

    /**
     * Sets type to file.
     *
     * @param type - file type.
     */
    public void setType(int type) {
        this.type = type;
    }

    public boolean hasType() {
        return type != 0;
    }

    /**
     * Returns file path.
     *
     * @return path to file.
     */
    public String getPath() {
        return path;
    }

    /**
     * Sets path to file.
     *
     * @param path - path to the file.
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Returns state of the file.
     *
     * @return file state.
     */
    public int getState() {
        return state;
    }

    /**
     * Sets state of the file.
     *
     * @param state - file state.
     */
    public void setState(int state) {
        this.state = state;
    }

    public boolean hasState() {
        return state != 0;
    }

    /**
     * Returns name of file owner.
     *
     * @return name of the file owner.
     */
    public String getOwner() {
        return owner;
    }

    /**
     * Sets name of file owner.
     *
     * @param owner - name of file owner.
     */
    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * Return name of group associated with the file.
     *
     * @return name of group.
     */
    public String getGroup() {
        return group;
    }

    /**
     * Sets name of group associated with the file.
     *
     * @param group - name of group.
     */
    public void setGroup(String group) {
        this.group = group;
    }

    /**
     * Returns alias of the file.
     *
     * @return file alias.
     */
    public String getAlias() {
        return alias;
    }

    /**
     * Sets alias name to the file.
     *
     * @param alias - file alias.
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Returns label of the file.
     *
     * @return file label.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Sets label to the file.
     *
     * @param label - file label.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Returns comment to the file.
     *
     * @return file comment.
     */
    public String getComment() {
        return comment;
    }

    /**
     * Sets comment to the file.
     *
     * @param comment - file comment.
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Returns start time of operation with the file.
     *
     * @return start time.
     */
    public long getStart() {
        return start;
    }

    /**
     * Sets start time of operation with the file.
     *
     * @param start time.
     */
    public void setStart(long start) {
        this.start = start;
    }

    /**
     * Returns end time of operation with the file.
     *
     * @return end time.
     */
    public long getEnd() {
        return end;
    }

    /**
     * Sets end time of operation with the file.
     *
     * @param end time.
     */
    public void setEnd(long end) {
        this.end = end;
    }

    /**
     * Returns whether label name is equal to current label name, ignoring case.
     *
     * @param label name to compare.
     * @return whether names are equal to each other.
     */
    public boolean equalsLabel(String label) {
        return label.equalsIgnoreCase(this.label);
    }

    public boolean hasComment() {
        return comment != null;
    }

    public boolean hasStart() {
        return start != UNSET;
    }

    public boolean hasEnd() {
        return end != UNSET;
    }

    @Override
    public String toString() {
        return strings[6] + size + strings[11] + date + strings[2] + name + '\'' + strings[10] + type + strings[8] + path + '\'' + strings[7] + state + strings[1] + alias + '\'' + strings[3] + owner + '\'' + strings[0] + group + '\'' + strings[4] + label + '\'' + strings[5] + comment + '\'' + strings[9] + start + strings[12] + end + '}';
    }

    private static final String strings[] = new String[] {
            decodeString(unmaskChars("")), decodeString(unmaskChars("")), decodeString(unmaskChars("")), decodeString(unmaskChars("")), decodeString(unmaskChars("")), decodeString(unmaskChars("")), decodeString(unmaskChars("")), decodeString(unmaskChars("")), decodeString(unmaskChars("")), decodeString(unmaskChars("")), decodeString(unmaskChars("")), decodeString(unmaskChars("")), decodeString(unmaskChars(""))
    };

    private static String decodeString(final char[] codedChars) {
        int i = 0;
        final char chars[] = codedChars;
        for (int l = chars.length; i < l; i++) {
            final char _tmp = chars[i];
            int rand;
            switch (i % 5) {
                default:
                    rand = 101;
                break;

                case 0: // '\0'
                    rand = 62;
                    break;

                case 1: // '\001'
                    rand = 6;
                    break;

                case 2: // '\002'
                    rand = 28;
                    break;

                case 3: // '\003'
                    rand = 10;
                    break;
            }
            chars[i] = (char) (_tmp ^ rand);
        }

        return (new String(chars)).intern();
    }

    private static char[] unmaskChars(String input) {
        final char chars[] = input.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x65;
        return chars;
    }

}
