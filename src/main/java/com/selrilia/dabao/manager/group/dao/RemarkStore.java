package com.selrilia.dabao.manager.group.dao;

/**
 * Remark records keyed by uid, remark text and an int resource id.
 */
public interface RemarkStore {
    void deleteRemark(long uid, String remark, int resId);

    long saveRemark(long uid, String remark, int resId);

    int updateRemark(long uid, String remark, int resId, long requestId);

    int updateRemarkMessage(long uid, String remark, long requestId);
}
