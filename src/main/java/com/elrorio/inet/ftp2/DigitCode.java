package com.elrorio.inet.ftp2;

/**
 * One octal digit of a Unix file mode: read (4), write (2) and execute (1) for one class of users.
 */
public class DigitCode {

    private final int value;

    public DigitCode(int value) {
        this.value = value & 7;
    }

    public int getValue() {
        return value;
    }

    public boolean canRead() {
        return (value & 4) != 0;
    }

    public boolean canWrite() {
        return (value & 2) != 0;
    }

    public boolean canExecute() {
        return (value & 1) != 0;
    }

    @Override
    public String toString() {
        return (canRead() ? "r" : "-") + (canWrite() ? "w" : "-") + (canExecute() ? "x" : "-");
    }
}
