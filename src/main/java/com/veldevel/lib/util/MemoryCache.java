/*
 * Holds one process-wide instance with two concurrent maps and three public numeric fields, none
 * of which this class assigns. The nested holder class creates that instance on the first
 * getInstance call.
 */
package com.veldevel.lib.util;

import java.util.concurrent.ConcurrentHashMap;

public class MemoryCache {
  public long lastAccessTime;
  public long createTime;
  public long totalSize;

  public ConcurrentHashMap<Long, String> longKeyCache = new ConcurrentHashMap<>();
  public ConcurrentHashMap<String, Object> objectCache = new ConcurrentHashMap<>();

  private static class InstanceHolder {
    public static final MemoryCache INSTANCE = new MemoryCache();
  }

  private MemoryCache() {
  }

  public static MemoryCache getInstance() {
    return InstanceHolder.INSTANCE;
  }
}
