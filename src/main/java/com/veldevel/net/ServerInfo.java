/*
 * Plain mutable holder for addresses and ports: each field has one getter and one setter that read
 * or replace it directly, with no checks, so any value, including null, is kept as given.
 */
package com.veldevel.net;

/**
 * 服务器地址信息
 */
public class ServerInfo {

    private String faceAddress;
    private String mpsServer;
    /**
     * The ports are ints that stay 0 until set, and no setter here limits them to a valid port
     * range.
     */
    private int mpsServerPort;
    private String p2pServer;
    private int p2pServerPort;

    public String getFaceAddress() {
        return faceAddress;
    }

    public void setFaceAddress(String faceAddress) {
        this.faceAddress = faceAddress;
    }

    public String getMpsServer() {
        return mpsServer;
    }

    public void setMpsServer(String mpsServer) {
        this.mpsServer = mpsServer;
    }

    public int getMpsServerPort() {
        return mpsServerPort;
    }

    public void setMpsServerPort(int mpsServerPort) {
        this.mpsServerPort = mpsServerPort;
    }

    public String getP2pServer() {
        return p2pServer;
    }

    public void setP2pServer(String p2pServer) {
        this.p2pServer = p2pServer;
    }

    public int getP2pServerPort() {
        return p2pServerPort;
    }

    public void setP2pServerPort(int p2pServerPort) {
        this.p2pServerPort = p2pServerPort;
    }
}
