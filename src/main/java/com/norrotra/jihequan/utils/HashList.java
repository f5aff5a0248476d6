package com.norrotra.jihequan.utils;

import com.norrotra.jihequan.model.ContactorEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Friends grouped under a key that keySort makes from each friend's name (e.g. its first
 * letter). Groups keep the order in which their keys first came until sortKeyComparator runs;
 * friends keep the order they were added in.
 */
public class HashList<K, V extends ContactorEntity> {

    private final KeySort<K, V> keySort;
    private final List<K> keys = new ArrayList<K>();
    private final HashMap<K, List<V>> groups = new HashMap<K, List<V>>();

    public HashList(KeySort<K, V> keySort) {
        this.keySort = keySort;
    }

    public void add(V value) {
        K key = keySort.getKey(value.getName());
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

    /**
     * Group position of key, or -1 when no friend falls under it.
     */
    public int indexOfKey(K key) {
        return keys.indexOf(key);
    }
}
