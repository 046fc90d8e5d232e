package com.elrorio.util;

import java.util.List;

/**
 * Walks a list with a cursor that can be set: {@link #next()} moves it forward and returns the
 * item there, {@link #value()} returns the item at the cursor.
 */
public class ListIterator {

    private final List list;
    private int position = -1;

    public ListIterator(List list) {
        Assert.notNull(list);
        this.list = list;
    }

    /** Moves the cursor before the first item. */
    public void reset() {
        position = -1;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean hasNext() {
        return position + 1 < list.size();
    }

    /** @throws IndexOutOfBoundsException past the last item */
    public Object next() {
        Object value = list.get(position + 1);
        position++;
        return value;
    }

    /** @throws IndexOutOfBoundsException where the cursor is at no item */
    public Object value() {
        return list.get(position);
    }
}
