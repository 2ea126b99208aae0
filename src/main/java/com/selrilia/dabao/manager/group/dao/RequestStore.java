package com.selrilia.dabao.manager.group.dao;

/**
 * Request senders. Each returns an int, and updateState takes its type as a string.
 */
public interface RequestStore {
    int sendRequestWithId(String api, String token, String userId, long deviceId);

    int sendRequest(int type, String api, String token, long deviceId);

    int sendRequestWithReply(String api, String deviceId, String timestamp, String random);

    int sendRequestWithText(String api, String deviceId, String timestamp, String random);

    int updateState(String type, long id);
}
