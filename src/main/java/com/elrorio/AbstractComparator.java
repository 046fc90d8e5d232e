package com.elrorio;

import java.util.Comparator;

/**
 * Base of the file entry comparators: sorts ascending unless told otherwise.
 */
public abstract class AbstractComparator implements Comparator {

    protected boolean ascending = true;

}
