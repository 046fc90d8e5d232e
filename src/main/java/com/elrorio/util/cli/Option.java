package com.elrorio.util.cli;

import com.elrorio.util.ListIterator;

/**
 * An option of a command line. Options are ordered by their position: a positioned option stands
 * at its index among the arguments, a free one ({@link Integer#MAX_VALUE}) anywhere.
 */
public interface Option extends Comparable {

    String getName();

    boolean isRequired();

    int getPosition();

    /**
     * Looks for the option among the arguments and marks the arguments it takes as parsed.
     *
     * @return the option's value, null where it is missing (and not required)
     * @throws IllegalArgumentException where a required option is missing
     */
    String parse(ListIterator arguments);
}
