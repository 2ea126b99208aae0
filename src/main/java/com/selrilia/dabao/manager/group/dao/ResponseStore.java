package com.selrilia.dabao.manager.group.dao;

/**
 * Reception setting commands for a device (map list, accept, accept waiting, refuse); each returns
 * the request's result code.
 */
public interface ResponseStore {
    int requestMapList(int devUid, int companyId, long requestId);

    int acceptWaitReception(int devUid, int companyId, String description, long requestId);

    int refuseReception(int devUid, int companyId, String description, long requestId);

    int acceptReception(int devUid, int companyId, int index, String description, long requestId);
}
