package com.selrilia.dabao.manager.group.dao;

/**
 * Count queries over chat and friend text; every method returns an int.
 */
public interface TextStore {
    int countChatByMessageAndType(String limit, String trigger, String defaultval, String msg, int msgType);

    int countChat(String msg);

    int countChatByMessage(String limit, String trigger, String defaultval, int msgType);

    int countChatByType(String limit, String trigger, int msgType);

    int countFriendByMessage(String limit, String trigger);
}
