package com.selrilia.dabao.manager.data;

import com.selrilia.dabao.manager.group.dao.CountStore;

public class GroupQrCodeImp extends BaseManager implements CountStore {
    @Override
    public int countUnread(long groupId, long submitTime) {
        return netApi.createGroupQRCode((int) groupId, submitTime);
    }
}
