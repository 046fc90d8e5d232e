package com.elrorio.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CollectionTools {

    private CollectionTools() {
    }

    public static <T> List<T> newList() {
        return new ArrayList<T>();
    }

    public static <T> List<T> newLinkedList() {
        return new LinkedList<T>();
    }

    public static <T> Set<T> newSet() {
        return new HashSet<T>();
    }

    public static <T> Set<T> newLinkedSet() {
        return new LinkedHashSet<T>();
    }

    public static <K, V> Map<K, V> newMap() {
        return new HashMap<K, V>();
    }

    public static <K, V> Map<K, V> newLinkedMap() {
        return new LinkedHashMap<K, V>();
    }

    /** @return the items as an array (the varargs array itself) */
    public static <T> T[] array(T... items) {
        return items;
    }

    /** @return a new list of the items */
    public static <T> List<T> list(T... items) {
        return new ArrayList<T>(Arrays.asList(items));
    }

    /** @return a new list of the collection's items */
    public static <T> List<T> list(Collection<? extends T> items) {
        return new ArrayList<T>(items);
    }

    /** @return a new list of the items the iterator returns */
    public static <T> List<T> list(Iterator<? extends T> items) {
        List<T> list = new ArrayList<T>();
        while (items.hasNext()) list.add(items.next());
        return list;
    }

    /** @return a new set of the items */
    public static <T> Set<T> set(T... items) {
        return new HashSet<T>(Arrays.asList(items));
    }

    /** @return a new list of the items of both collections */
    public static <T> List<T> collect(Collection<? extends T> first, Collection<? extends T> second) {
        List<T> list = new ArrayList<T>(first);
        list.addAll(second);
        return list;
    }

    /** @return a new map of the keys to the values at the same index */
    public static <K, V> Map<K, V> map(K[] keys, V[] values) {
        return map(Arrays.asList(keys), Arrays.asList(values));
    }

    /** @return a new map of the keys to the values in the same order */
    public static <K, V> Map<K, V> map(Collection<? extends K> keys, Collection<? extends V> values) {
        Assert.areEqual(keys.size(), values.size(), null);
        Map<K, V> map = new LinkedHashMap<K, V>();
        Iterator<? extends V> v = values.iterator();
        for (K key : keys) map.put(key, v.next());
        return map;
    }

    public static <K, V> Map<K, V> copy(Map<K, V> map) {
        return new HashMap<K, V>(map);
    }

    public static <T> Set<T> copy(Set<T> set) {
        return new HashSet<T>(set);
    }

    public static <T> List<T> copy(List<T> list) {
        return new ArrayList<T>(list);
    }

    /** @return a copy that keeps the map's order */
    public static <K, V> Map<K, V> copyLinked(Map<K, V> map) {
        return new LinkedHashMap<K, V>(map);
    }
}
