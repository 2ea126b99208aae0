package com.selrilia.dabao.manager.group.dao;

/**
 * Count queries over chat and friend text; every method returns an int.
 */
public interface TextStore {
    int countTextByRange(String limit, String trigger, String defaultval, String msg, int msgType);

    int countText(String msg);

    int countTextByTypes(String limit, String trigger, String defaultval, int msgType);

    int countTextByType(String limit, String trigger, int msgType);

    int countTextPair(String limit, String trigger);
}
