package com.selrilia.dabao.app.main.life.util;

/**
 * One app event for the statistics table: the page it came from, the event code and its time in
 * seconds.
 */
public class LifeRecordRequest {
    private int fromPage;
    private int eventCode;
    private long time;

    public LifeRecordRequest(int fromPage, int eventCode, long time) {
        this.fromPage = fromPage;
        this.eventCode = eventCode;
        this.time = time;
    }

    public int getFromPage() {
        return fromPage;
    }

    public int getEventCode() {
        return eventCode;
    }

    public long getTime() {
        return time;
    }
}
