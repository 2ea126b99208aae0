package com.selrilia.dabao.manager.group.dao;

/**
 * Builds URL strings from string parts and a long payload.
 */
public interface UrlBuilder {
    String buildUrl(String msgTime, long payload, String roomId);

    String buildUrlWithTokens(String var, long payload, String type, String msg, String deviceId, String uid, String limit);

    String buildUrlWithParams(String msgTime, long payload, String roomId, String type, String msg, String deviceId);
}
