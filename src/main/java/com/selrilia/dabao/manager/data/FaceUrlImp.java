/*
 * Builds GET URLs against the face server address held in NetApi's server info and returns the
 * response body read by HttpUtil.readUrlToString. Each call is one blocking request built from a
 * single format string; numeric ids go in through %d unencoded, while every string value passes
 * through encodeParam first.
 */
package com.selrilia.dabao.manager.data;

import com.selrilia.dabao.manager.group.dao.UrlBuilder;
import com.selrilia.dabao.util.HttpUtil;
import com.veldevel.net.NetApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FaceUrlImp extends BaseManager implements UrlBuilder {
    @Override
    public String fetchFaceIdDetails(String token, long faceId, String devId) {
        // faceId is written inside literal brackets, so 42 yields list_vis=[42]; the brackets
        // themselves are not encoded.
        String url = String.format("http://%s/get_face_id_details?token=%s&devid=%s&type=2&list_vis=[%d]",
                NetApi.getInstance().getServerInfo().getFaceAddress(), encodeParam(token), encodeParam(devId), faceId);
        return HttpUtil.readUrlToString(url);
    }

    @Override
    public String submitVisExamination(String token, long detectLogId, String faceName, String phone, String company, String mail) {
        String requestUrl = String.format("http://%s/vis_examination?token=%s&detectlog_id=%d&face_name=%s&phone_number=%s&company=%s&mail=%s",
                NetApi.getInstance().getServerInfo().getFaceAddress(), encodeParam(token), detectLogId,
                encodeParam(faceName), encodeParam(phone), encodeParam(company), encodeParam(mail));
        String response = HttpUtil.readUrlToString(requestUrl);
        return response;
    }

    @Override
    public String modifyVisSampleDetail(String token, long faceId, String devId, String faceName, String phone, String company, String mail) {
        String requestUrl = String.format("http://%s/vis_sample_detail_modify?token=%s&devid=%s&face_id=%d&face_name=%s&phone_number=%s&company=%s&mail=%s",
                NetApi.getInstance().getServerInfo().getFaceAddress(), encodeParam(token), encodeParam(devId), faceId,
                encodeParam(faceName), encodeParam(phone), encodeParam(company), encodeParam(mail));
        return HttpUtil.readUrlToString(requestUrl);
    }

    /**
     * Encodes with form rules, so "a b" becomes "a+b"; String.valueOf turns a null value into the
     * text "null" before encoding.
     */
    public static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch only wraps the
            // checked exception as unchecked.
            throw new IllegalStateException(e);
        }
    }
}
