package com.selrilia.dabao.util.map;

import java.util.Map;

/**
 * 序列号表(seq -> 请求数据)
 */
public interface ExtendedMap<K, V> extends Map<K, V> {

    /**
     * 取值，没有该键时返回默认值
     */
    V get(Object key, V defaultValue);
}
