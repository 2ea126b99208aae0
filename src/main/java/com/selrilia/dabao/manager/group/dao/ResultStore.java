package com.selrilia.dabao.manager.group.dao;

import java.util.List;

/**
 * Result updates keyed by a long room id; each returns an int.
 */
public interface ResultStore {
    int updateResult(int state, int num, String msg, long roomId);

    int updateResultText(int state, String msg, long roomId);

    int getResult(long roomId);

    int updateResults(List<Integer> ids, long roomId);
}
