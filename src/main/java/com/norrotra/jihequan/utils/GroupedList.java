package com.norrotra.jihequan.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Values grouped under a key made from each value (e.g. the first letter of its name). Groups
 * keep the order in which their keys first came until sortKeyComparator runs; values keep the
 * order they were added in.
 */
abstract class GroupedList<K, V> {

    protected final List<K> keys = new ArrayList<K>();
    private final HashMap<K, List<V>> groups = new HashMap<K, List<V>>();

    public void add(V value) {
        K key = keyOf(value);
        List<V> group = groups.get(key);
        if (group == null) {
            group = new ArrayList<V>();
            groups.put(key, group);
            keys.add(key);
        }
        group.add(value);
    }

    public void clear() {
        keys.clear();
        groups.clear();
    }

    public void sortKeyComparator(Comparator<K> comparator) {
        Collections.sort(keys, comparator);
    }

    /**
     * Number of groups.
     */
    public int size() {
        return keys.size();
    }

    public K getKeyIndex(int group) {
        return keys.get(group);
    }

    public List<V> getValueListIndex(int group) {
        return groups.get(keys.get(group));
    }

    public V getValueIndex(int group, int child) {
        return getValueListIndex(group).get(child);
    }

    protected abstract K keyOf(V value);
}
