package com.elrorio.util;

import java.util.LinkedList;

/** A bounded first-in first-out queue whose {@link #add} and {@link #remove} wait for room or for an item. */
public class ObjectFIFO {

    private final LinkedList<Object> items = new LinkedList<Object>();
    private final int capacity;

    public ObjectFIFO(int capacity) {
        Assert.greater(capacity, 0L, null);
        this.capacity = capacity;
    }

    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    /** Adds an item, waiting while the queue is full. */
    public synchronized void add(Object item) throws InterruptedException {
        while (items.size() >= capacity) wait();
        items.addLast(item);
        notifyAll();
    }

    /** Removes the oldest item, waiting while the queue is empty. */
    public synchronized Object remove() throws InterruptedException {
        while (items.isEmpty()) wait();
        Object item = items.removeFirst();
        notifyAll();
        return item;
    }

    /** Removes all items at once. */
    public synchronized Object[] removeAll() throws InterruptedException {
        Object[] all = items.toArray();
        items.clear();
        notifyAll();
        return all;
    }
}
