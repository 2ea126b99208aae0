/*
 * Notice of how a friend request was answered: the answering user's id and an int answer_type
 * code. Both default to 0 until set.
 */
package com.veldevel.net;

/**
 * 好友请求应答通知
 */
public class ResponseFriend {

    private int answer_user_id;
    private int answer_type;

    public int getAnswer_user_id() {
        return answer_user_id;
    }

    public void setAnswer_user_id(int answer_user_id) {
        this.answer_user_id = answer_user_id;
    }

    public int getAnswer_type() {
        return answer_type;
    }

    public void setAnswer_type(int answer_type) {
        this.answer_type = answer_type;
    }
}
