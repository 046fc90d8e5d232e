package com.elrorio.inet.ftp2;

/**
 * A Unix file mode: the file's type and the permissions of its owner, its group and others.
 */
public class StatusLine {

    private final FileType fileType;

    private final DigitCode owner;

    private final DigitCode group;

    private final DigitCode others;

    public StatusLine(FileType fileType, DigitCode owner, DigitCode group, DigitCode others) {
        this.fileType = fileType;
        this.owner = owner;
        this.group = group;
        this.others = others;
    }

    public FileType getFileType() {
        return fileType;
    }

    public DigitCode getOwner() {
        return owner;
    }

    public DigitCode getGroup() {
        return group;
    }

    /** The permission bits, as in chmod. */
    public int getPermissions() {
        return owner.getValue() * 64 + group.getValue() * 8 + others.getValue();
    }

    /** As ls shows it, e.g. rwxr-x---. */
    @Override
    public String toString() {
        return owner.toString() + group + others;
    }
}
