/*
 * Gives each subclass the NetApi singleton as netApi when it is constructed.
 */
package com.selrilia.dabao.manager.data;

import com.veldevel.net.NetApi;

public abstract class BaseManager {
    protected NetApi netApi;

    public BaseManager() {
        netApi = NetApi.getInstance();
    }
}
