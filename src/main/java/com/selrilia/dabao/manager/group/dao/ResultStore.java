package com.selrilia.dabao.manager.group.dao;

import java.util.List;

/**
 * Reception reply requests (list, add, edit, delete); each returns the request's result code.
 */
public interface ResultStore {
    int editReceptionReply(int type, int seq, String text, long requestId);

    int addReceptionReply(int type, String text, long requestId);

    int requestReceptionReplies(long requestId);

    int deleteReceptionReplies(List<Integer> ids, long requestId);
}
