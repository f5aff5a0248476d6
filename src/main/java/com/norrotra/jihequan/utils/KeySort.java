package com.norrotra.jihequan.utils;

/**
 * Maps a user name to its group key. V is not used by getKey.
 */
public interface KeySort<K, V> {
    /**
     * 根据value（一般为对象）获取key
     */
    public K getKey(String userName);

}
