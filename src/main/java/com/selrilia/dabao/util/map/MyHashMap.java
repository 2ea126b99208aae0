/*
 * Map whose default-value lookup checks containsKey, so a key mapped to null returns null.
 */
package com.selrilia.dabao.util.map;

import java.util.HashMap;

/**
 * 序列号表的HashMap实现
 */
public class MyHashMap<K, V> extends HashMap<K, V> implements ExtendedMap<K, V> {

    @Override
    public V get(Object key, V defaultValue) {
        return containsKey(key) ? get(key) : defaultValue;
    }
}
