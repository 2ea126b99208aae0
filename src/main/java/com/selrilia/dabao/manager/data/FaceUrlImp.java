package com.selrilia.dabao.manager.data;

import com.selrilia.dabao.manager.group.dao.UrlBuilder;
import com.selrilia.dabao.util.HttpUtil;
import com.veldevel.net.NetApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FaceUrlImp extends BaseManager implements UrlBuilder {
    @Override
    public String buildUrl(String token, long faceId, String devId) {
        String url = String.format("http://%s/get_face_id_details?token=%s&devid=%s&type=2&list_vis=[%d]",
                NetApi.getInstance().getServerInfo().getFaceAddress(), encodeParam(token), encodeParam(devId), faceId);
        return HttpUtil.readUrlToString(url);
    }

    @Override
    public String buildUrlWithParams(String token, long id, String text1, String text2, String text3, String text4) {
        String url1 = String.format("http://%s/vis_examination?token=%s&detectlog_id=%d&face_name=%s&phone_number=%s&company=%s&mail=%s",
                NetApi.getInstance().getServerInfo().getFaceAddress(), encodeParam(token), id,
                encodeParam(text1), encodeParam(text2), encodeParam(text3), encodeParam(text4));
        String url = HttpUtil.readUrlToString(url1);
        return url;
    }

    @Override
    public String buildUrlWithTokens(String token, long id1, String text1, String text2, String text3, String text4, String text5) {
        String url2 = String.format("http://%s/vis_sample_detail_modify?token=%s&devid=%s&face_id=%d&face_name=%s&phone_number=%s&company=%s&mail=%s",
                NetApi.getInstance().getServerInfo().getFaceAddress(), encodeParam(token), encodeParam(text1), id1,
                encodeParam(text2), encodeParam(text3), encodeParam(text4), encodeParam(text5));
        return HttpUtil.readUrlToString(url2);
    }

    public static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
