package com.elrorio;

import java.util.Hashtable;

/**
 * Reads command-line arguments given as pairs, a name followed by its value,
 * into a table of names and values; a name left without a value gets the
 * empty value.
 */
public class ArgumentParser {

    private final String[] args;

    public ArgumentParser(String[] args) {
        this.args = args;
    }

    public Hashtable parse() {
        Hashtable result = new Hashtable();
        for (int i = 0; i < args.length; i += 2) {
            result.put(args[i], i + 1 < args.length ? args[i + 1] : "");
        }
        return result;
    }
}
