/*
 * Asks the server through netApi to create a QR code for a group, with the group id narrowed to
 * int.
 */
package com.selrilia.dabao.manager.data;

import com.selrilia.dabao.manager.group.dao.CountStore;

public class GroupQrCodeImp extends BaseManager implements CountStore {
    @Override
    public int createGroupQRCode(long groupId, long requestId) {
        return netApi.createGroupQRCode((int) groupId, requestId);
    }
}
