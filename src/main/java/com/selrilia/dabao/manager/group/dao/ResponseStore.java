package com.selrilia.dabao.manager.group.dao;

/**
 * Response updates keyed by a long user id; each returns an int.
 */
public interface ResponseStore {
    int updateMessageWithRoom(int latitude, int sex, long userId);

    int updateFail(int sex, int latitude, String msg, long userId);

    int updateBusy(int ver, int msg, String act, long userId);

    int deleteFail(int ver, int msg, int extra, String act, long userId);
}
