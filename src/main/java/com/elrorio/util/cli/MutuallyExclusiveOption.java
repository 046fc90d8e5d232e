package com.elrorio.util.cli;

import com.elrorio.util.Assert;

/** An option given by one of several names: its value is the name given. */
public class MutuallyExclusiveOption extends AbstractOption {

    private static final char SEPARATOR = '|';

    private final String[] names;

    public MutuallyExclusiveOption(String[] names, boolean required, int position) {
        super(join(names), required, position);
        this.names = names.clone();
    }

    @Override
    protected boolean found(String argument) {
        for (String name : names) {
            if (name.equals(argument)) return true;
        }
        return false;
    }

    private static String join(String[] names) {
        Assert.greater(names.length, 0L, null);
        StringBuilder builder = new StringBuilder();
        for (String name : names) {
            if (builder.length() > 0) builder.append(SEPARATOR);
            builder.append(name);
        }
        return builder.toString();
    }
}
