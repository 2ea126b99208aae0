// Stand-in for the company's usage/error statistics server (POST JSON to /api/v1/qlink/upload, used
// by DataStatisticsUtil and DabaoHelper.uploadAppInfo). A small HTTP server on this machine, bound
// to the host of the setting "netapi.host" (system property, default 127.0.0.1) and the port of the
// setting "statistics.port" (default 0 = any free port). The NetApi stand-in reports it as the MPS
// server (ServerInfo.getMpsServer/getMpsServerPort), which is where DataStatisticsUtil sends.
// It keeps every accepted upload and answers {"success":true}; an upload without a numeric "uid",
// a "type" of 1 (functions), 2 (app info) or 3 (errors) and a "data" array is refused with
// {"success":false}.
package com.selrilia.dabao.util;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class StatisticsServer {

    private static StatisticsServer instance;

    private final HttpServer server;
    private final List<JSONObject> uploads = new ArrayList<>();

    public static synchronized StatisticsServer get() {
        if (instance == null) {
            instance = new StatisticsServer();
        }
        return instance;
    }

    private StatisticsServer() {
        try {
            server = HttpServer.create(new InetSocketAddress(System.getProperty("netapi.host", "127.0.0.1"),
                    Integer.parseInt(System.getProperty("statistics.port", "0"))), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/api/v1/qlink/upload", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean ok = false;
                if ("POST".equals(exchange.getRequestMethod())) {
                    ok = accept(readBody(exchange.getRequestBody()));
                }
                byte[] reply = ("{\"success\":" + ok + "}").getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(ok ? 200 : 400, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();
    }

    public String host() {
        return server.getAddress().getAddress().getHostAddress();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Every accepted upload, oldest first. */
    public synchronized List<JSONObject> uploads() {
        return new ArrayList<>(uploads);
    }

    private synchronized boolean accept(String body) {
        try {
            JSONObject json = new JSONObject(body);
            Object uid = json.opt("uid");
            int type = json.optInt("type", -1);
            JSONArray data = json.optJSONArray("data");
            if (!(uid instanceof Number) || type < 1 || type > 3 || data == null) {
                return false;
            }
            uploads.add(json);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
