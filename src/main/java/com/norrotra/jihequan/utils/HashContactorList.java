package com.norrotra.jihequan.utils;

import com.norrotra.jihequan.model.ContactRequestEntity;

/**
 * Phone-book entries grouped under a key that keySort makes from each entry's name, as HashList
 * does for friends.
 */
public class HashContactorList<K, V extends ContactRequestEntity> extends GroupedList<K, V> {

    private final KeySort<K, V> keySort;

    public HashContactorList(KeySort<K, V> keySort) {
        this.keySort = keySort;
    }

    @Override
    protected K keyOf(V value) {
        return keySort.getKey(value.getName());
    }
}
