/*
 * Request holder that names a company and lists the server ids to act on in it. Each field has a
 * plain getter and setter.
 */
package com.veldevel.net;

import java.util.ArrayList;

/**
 * 删除单位服务器
 */
public class DeleteCompanyServer {

    private int companyId;
    /**
     * Empty by default. setServers stores the given list itself, so later changes the caller makes
     * to that list show through.
     */
    private ArrayList<Integer> servers = new ArrayList<>();

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public ArrayList<Integer> getServers() {
        return servers;
    }

    public void setServers(ArrayList<Integer> servers) {
        this.servers = servers;
    }
}
