package com.selrilia.dabao.manager.group.dao;

/**
 * Response updates keyed by a long user id; each returns an int.
 */
public interface ResponseStore {
    int updateCount(int latitude, int sex, long userId);

    int updateMessage(int sex, int latitude, String msg, long userId);

    int deleteMessage(int ver, int msg, String act, long userId);

    int updateStatus(int ver, int msg, int extra, String act, long userId);
}
