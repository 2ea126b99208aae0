package com.selrilia.dabao.manager.data;

import com.selrilia.dabao.manager.group.dao.ResponseStore;
import com.veldevel.net.NetApi;
import com.veldevel.net.Settings;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingsImp extends BaseManager implements ResponseStore {
    @Override
    public int acceptReception(int devId, int groupId, int status, String token, long submitTime) {
        Map<String, Object> params = new HashMap<>();
        params.put("index", status);
        params.put("description", token);
        JSONObject jsonObject = new JSONObject(params);
        String jsonString = jsonObject.toString();

        Settings settings = new Settings();
        if(groupId > 0) {
            settings.setCompanyId(groupId);
            settings.setCompanyMode(1);
        }
        settings.setParams(jsonString);
        settings.setUid(devId);
        settings.setType(1050718);

        return NetApi.getInstance().onSendSettingCMD(settings, submitTime);
    }

    @Override
    public int requestMapList(int devId, int groupId, long submitTime) {
        Map<String, Object> params = new HashMap<>();
        params.put("page",1);
        params.put("page_size",20);
        JSONObject jsonObject = new JSONObject(params);
        String jsonString = jsonObject.toString();

        Settings settings = new Settings();
        if(groupId > 0) {
            settings.setCompanyId(groupId);
            settings.setCompanyMode(1);
        }
        settings.setParams(jsonString);
        settings.setUid(devId);
        settings.setType(1050717);

        return NetApi.getInstance().onSendSettingCMD(settings, submitTime);
    }

    @Override
    public int acceptWaitReception(int devId, int groupId, String token, long submitTime) {
        Map<String, Object> params = new HashMap<>();
        params.put("description", token);
        JSONObject jsonObject = new JSONObject(params);
        String jsonString = jsonObject.toString();

        Settings settings = new Settings();
        if(groupId > 0) {
            settings.setCompanyId(groupId);
            settings.setCompanyMode(1);
        }
        settings.setParams(jsonString);
        settings.setUid(devId);
        settings.setType(1050719);

        return NetApi.getInstance().onSendSettingCMD(settings, submitTime);
    }

    @Override
    public int refuseReception(int devId, int groupId, String token, long submitTime) {
        Map<String, Object> params = new HashMap<>();
        params.put("description", token);
        JSONObject jsonObject = new JSONObject(params);
        String jsonString = jsonObject.toString();

        Settings settings = new Settings();
        if(groupId > 0) {
            settings.setCompanyId(groupId);
            settings.setCompanyMode(1);
        }
        settings.setParams(jsonString);
        settings.setUid(devId);
        settings.setType(1050720);

        return NetApi.getInstance().onSendSettingCMD(settings, submitTime);
    }

}
