/*
 * Maps a user name to the key of the group it belongs to.
 */
package com.norrotra.jihequan.utils;

public interface KeySort<K, V> {
    /**
     * 根据用户名获取分组key
     */
    public K getKey(String userName);

}
