package com.norrotra.jihequan.utils;

import com.norrotra.jihequan.model.ContactRequestEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Phone-book entries grouped under a key that keySort makes from each entry's name, as HashList
 * does for friends.
 */
public class HashContactorList<K, V extends ContactRequestEntity> {

    private final KeySort2<K, V> keySort;
    private final List<K> keys = new ArrayList<K>();
    private final HashMap<K, List<V>> groups = new HashMap<K, List<V>>();

    public HashContactorList(KeySort2<K, V> keySort) {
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
}
