package com.selrilia.dabao.manager.group.dao;

/**
 * Returns an int count for two long keys.
 */
public interface CountStore {
    int countUnread(long nameIndex, long uidIndex);
}
