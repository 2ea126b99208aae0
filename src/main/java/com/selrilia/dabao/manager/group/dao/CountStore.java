package com.selrilia.dabao.manager.group.dao;

/**
 * Requests a QR code for a group; returns the request's result code.
 */
public interface CountStore {
    int createGroupQRCode(long groupId, long requestId);
}
