/*
 * Holds a result code and three int status fields, with two ways to copy them. The copy
 * constructor reads each field through the source's getters and throws NullPointerException for a
 * null source. clone relies on Object.clone, which gives a full copy because every field is a
 * primitive int.
 */
package com.selrilia.dabao.entity;

public class StrategyStatueBean implements Cloneable {
    private int result;

    private int stranger_status;//入侵检测
    private int alarm_status;//进入报警
    private int emergency_status;//紧急事件

    public StrategyStatueBean() {
    }

    public StrategyStatueBean(StrategyStatueBean strategyStatueBean) {
        this.result = strategyStatueBean.getResult();
        this.stranger_status = strategyStatueBean.getStranger_status();
        this.alarm_status = strategyStatueBean.getAlarm_status();
        this.emergency_status = strategyStatueBean.getEmergency_status();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getStranger_status() {
        return stranger_status;
    }

    public void setStranger_status(int stranger_status) {
        this.stranger_status = stranger_status;
    }

    public int getAlarm_status() {
        return alarm_status;
    }

    public void setAlarm_status(int alarm_status) {
        this.alarm_status = alarm_status;
    }

    public int getEmergency_status() {
        return emergency_status;
    }

    public void setEmergency_status(int emergency_status) {
        this.emergency_status = emergency_status;
    }
}
