package com.selrilia.dabao.manager.group.dao;

/**
 * Face server HTTP requests; each builds the request URL, reads it and returns the response body.
 */
public interface UrlBuilder {
    String fetchFaceIdDetails(String token, long faceId, String devId);

    String modifyVisSampleDetail(String token, long faceId, String devId, String faceName, String phone, String company, String mail);

    String submitVisExamination(String token, long detectLogId, String faceName, String phone, String company, String mail);
}
