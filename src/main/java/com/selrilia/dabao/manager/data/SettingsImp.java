/*
 * Sends reception-related commands as Settings objects through
 * NetApi.getInstance().onSendSettingCMD. Each method puts its arguments into a map, turns it into
 * a JSON string for the params field, sets devId as the uid and a fixed per-method type code, and
 * adds the company id only when it is positive. The result is the int returned by the send call.
 */
package com.selrilia.dabao.manager.data;

import com.selrilia.dabao.manager.group.dao.ResponseStore;
import com.veldevel.net.NetApi;
import com.veldevel.net.Settings;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingsImp extends BaseManager implements ResponseStore {
    @Override
    public int acceptReception(int devId, int companyId, int status, String description, long requestId) {
        // The JSON carries index set to status plus the description; a HashMap gives no key order,
        // so the two keys may appear in either order.
        Map<String, Object> params = new HashMap<>();
        params.put("index", status);
        params.put("description", description);
        JSONObject jsonObject = new JSONObject(params);
        String jsonString = jsonObject.toString();

        Settings settings = new Settings();
        // For companyId 0 or below, neither the company id nor company mode is set, leaving the
        // Settings defaults.
        if(companyId > 0) {
            settings.setCompanyId(companyId);
            settings.setCompanyMode(1);
        }
        settings.setParams(jsonString);
        settings.setUid(devId);
        settings.setType(1050718);

        return NetApi.getInstance().onSendSettingCMD(settings, requestId);
    }

    @Override
    public int requestMapList(int devId, int companyId, long requestId) {
        Map<String, Object> params = new HashMap<>();
        // Paging is fixed at the first page of 20 entries, giving params such as
        // {"page":1,"page_size":20}.
        params.put("page",1);
        params.put("page_size",20);
        JSONObject jsonObject = new JSONObject(params);
        String jsonString = jsonObject.toString();

        Settings settings = new Settings();
        if(companyId > 0) {
            settings.setCompanyId(companyId);
            settings.setCompanyMode(1);
        }
        settings.setParams(jsonString);
        settings.setUid(devId);
        settings.setType(1050717);

        return NetApi.getInstance().onSendSettingCMD(settings, requestId);
    }

    @Override
    public int acceptWaitReception(int devId, int companyId, String description, long requestId) {
        Map<String, Object> params = new HashMap<>();
        // Only the description is sent here; refuseReception builds the same params and differs
        // only in its type code.
        params.put("description", description);
        JSONObject jsonObject = new JSONObject(params);
        String jsonString = jsonObject.toString();

        Settings settings = new Settings();
        if(companyId > 0) {
            settings.setCompanyId(companyId);
            settings.setCompanyMode(1);
        }
        settings.setParams(jsonString);
        settings.setUid(devId);
        settings.setType(1050719);

        return NetApi.getInstance().onSendSettingCMD(settings, requestId);
    }

    @Override
    public int refuseReception(int devId, int companyId, String description, long requestId) {
        Map<String, Object> params = new HashMap<>();
        params.put("description", description);
        JSONObject jsonObject = new JSONObject(params);
        String jsonString = jsonObject.toString();

        Settings settings = new Settings();
        if(companyId > 0) {
            settings.setCompanyId(companyId);
            settings.setCompanyMode(1);
        }
        settings.setParams(jsonString);
        settings.setUid(devId);
        settings.setType(1050720);

        return NetApi.getInstance().onSendSettingCMD(settings, requestId);
    }

}
