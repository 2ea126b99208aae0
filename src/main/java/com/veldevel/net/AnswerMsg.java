/*
 * Holds the parts of a reply sent to the server: the uid it answers, the answer type, and a
 * robotAdmin value. All three are set in the constructor and can be changed with setters.
 */
package com.veldevel.net;

/**
 * 应答服务器对象
 */
public class AnswerMsg {

    private int answer_uid;
    private int answer_type;//应答类型
    private int robotAdmin;

    /**
     * Parameters are taken in the order uid, type, robotAdmin, even though the type is assigned
     * first.
     */
    public AnswerMsg(int answer_uid, int answer_type, int robotAdmin) {
        super();
        this.answer_type = answer_type;
        this.answer_uid = answer_uid;
        this.robotAdmin = robotAdmin;
    }

    public int getAnswer_type() {
        return answer_type;
    }

    public int getAnswer_uid() {
        return answer_uid;
    }

    public int getRobotAdmin() {
        return robotAdmin;
    }

    public void setAnswer_type(int answer_type) {
        this.answer_type = answer_type;
    }

    public void setAnswer_uid(int answer_uid) {
        this.answer_uid = answer_uid;
    }

    public void setRobotAdmin(int robotAdmin) {
        this.robotAdmin = robotAdmin;
    }
}
