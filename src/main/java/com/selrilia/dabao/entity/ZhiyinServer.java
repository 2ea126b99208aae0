/*
 * Gson-mapped server descriptor holding a result code read from "rc", a "token", and the
 * "server_ip" and "server_port" address, read and written through getters and setters.
 */
package com.selrilia.dabao.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 指因实体类
 */
public class ZhiyinServer {
    /**
     * Mapped from the JSON key "rc", not "result"; it remains 0 if the key is missing.
     */
    @SerializedName("rc")
    private int result;
    @SerializedName(value = "token")
    private String token;
    @SerializedName(value = "server_ip")
    private String ip;
    @SerializedName(value = "server_port")
    private int port;

    public ZhiyinServer() {
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public int getResult() {
        return result;
    }

    public String getToken() {
        return token;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // Port is printed inside quotes as if it were a string, e.g. port='8080', although the
        // field is an int.
        return "ZhiyinServer{" +
                "result=" + result +
                ", token='" + token + '\'' +
                ", ip='" + ip + '\'' +
                ", port='" + port + '\'' +
                '}';
    }
}
