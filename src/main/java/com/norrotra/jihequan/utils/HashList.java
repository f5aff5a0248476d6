package com.norrotra.jihequan.utils;

import com.norrotra.jihequan.model.ContactorEntity;

/**
 * Friends grouped under a key that keySort makes from each friend's name.
 */
public class HashList<K, V extends ContactorEntity> extends GroupedList<K, V> {

    private final KeySort<K, V> keySort;

    public HashList(KeySort<K, V> keySort) {
        this.keySort = keySort;
    }

    @Override
    protected K keyOf(V value) {
        return keySort.getKey(value.getName());
    }

    /**
     * Group position of key, or -1 when no friend falls under it.
     */
    public int indexOfKey(K key) {
        return keys.indexOf(key);
    }
}
