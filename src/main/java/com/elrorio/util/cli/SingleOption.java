package com.elrorio.util.cli;

/** An option of one argument, its name (a flag): its value is its name where it is given. */
public class SingleOption extends AbstractOption {

    public SingleOption(String name, boolean required, int position) {
        super(name, required, position);
    }
}
