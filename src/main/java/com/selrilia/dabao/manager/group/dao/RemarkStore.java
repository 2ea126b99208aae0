package com.selrilia.dabao.manager.group.dao;

/**
 * Remark records keyed by uid, remark text and an int resource id.
 */
public interface RemarkStore {
    void deleteRemark(long uid, String remark, int resId);

    long getRemarkId(long uid, String remark, int resId);

    int updateRemarkTime(long uid, String remark, int resId, long requestId);

    int updateRemarkValue(long uid, String remark, long requestId);
}
