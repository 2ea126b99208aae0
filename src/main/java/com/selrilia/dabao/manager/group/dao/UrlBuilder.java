package com.selrilia.dabao.manager.group.dao;

/**
 * Builds URL strings from string parts and a long payload.
 */
public interface UrlBuilder {
    String getUrl(String msgTime, long payload, String roomId);

    String getUrlExtra(String var, long payload, String type, String msg, String deviceId, String uid, String limit);

    String getUrlPayload(String msgTime, long payload, String roomId, String type, String msg, String deviceId);
}
