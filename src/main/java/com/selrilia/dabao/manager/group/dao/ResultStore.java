package com.selrilia.dabao.manager.group.dao;

import java.util.List;

/**
 * Result updates keyed by a long room id; each returns an int.
 */
public interface ResultStore {
    int updateResultExtra(int state, int num, String msg, long roomId);

    int updateResultKey(int state, String msg, long roomId);

    int countUsers(long roomId);

    int updateResultPayload(List<Integer> ids, long roomId);
}
