package com.elrorio.inet;

public class DirectoryMessage implements Resource2 {
    private String directory;
    private String text;

    public DirectoryMessage(String text) {
        this.text = text;
    }

    public String getDirectory() {
        return directory;
    }
    private Object name;

    public DirectoryMessage() {
    }

    public Object getName() {
        return name;
    }
}
