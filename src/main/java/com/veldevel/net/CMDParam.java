/*
 * Wraps one outgoing command: its number, a mark, two free payload objects and a sequence number,
 * with a failed flag and a retry count.
 */
package com.veldevel.net;

/**
 * 包含发送的命令标识和命令号
 */
public class CMDParam {

    private int cmd;//命令号
    private int mark;//标识
    private Object object;//存储对象
    private Object object2;
    private long seq;//seq号
    /**
     * setFailed(true) raises tryCount. Calling it three times with true gives tryCount 3.
     */
    private boolean failed = false;//是否失败
    private int tryCount = 0;//尝试次数

    public int getCmd() {
        return cmd;
    }

    public int getMark() {
        return mark;
    }

    public Object getObject() {
        return object;
    }

    public Object getObject2() {
        return object2;
    }

    public long getSeq() {
        return seq;
    }

    public int getTryCount() {
        return tryCount;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    /**
     * Marking a command as not failed clears the flag but leaves tryCount unchanged, so the count
     * keeps every failure.
     */
    public void setFailed(boolean failed) {
        this.failed = failed;
        if (failed)
            setTryCount();
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setObject2(Object object2) {
        this.object2 = object2;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    /**
     * Takes no argument and adds one on each call. Nothing in this class resets the count.
     */
    public void setTryCount() {
        this.tryCount += 1;
    }
}
