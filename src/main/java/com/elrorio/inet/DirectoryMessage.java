package com.elrorio.inet;

/**
 * The SCP line that opens a directory (tag 'D'): the directory's name.
 */
public class DirectoryMessage implements Resource2 {
    private final String name;

    public DirectoryMessage(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
