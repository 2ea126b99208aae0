// Stand-in for the company's update server (DabaoHelper.checkUpdate: GET
// <update server>/Interface/qlink_update_record.php?system=Android&lang=zh&type=dabao, then the
// APK download through DownloadManager). A small HTTP server on this machine, bound to the host of
// the setting "update.host" and the port of "update.port" (system properties, default 127.0.0.1
// and 22280; DabaoHelper.getUpdateServerUrl reads the same settings). It answers the version
// record {"recordList":[{result, version, describ, system, apk}]} of the newest published release
// (an empty list when none) and serves the release's APK bytes at /apk/<version>.apk.
// Releases are published with publish(...) or, run as a program, from the arguments
// <version> <description> <apk file>.
package com.selrilia.dabao.util;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class UpdateServer {

    private static UpdateServer instance;

    private final HttpServer server;
    private String version;
    private String describ;
    private final Map<String, byte[]> apks = new LinkedHashMap<>();

    public static synchronized UpdateServer get() {
        if (instance == null) {
            instance = new UpdateServer();
        }
        return instance;
    }

    public static void main(String[] args) throws IOException {
        UpdateServer s = get();
        if (args.length >= 3) {
            s.publish(args[0], args[1], Files.readAllBytes(new File(args[2]).toPath()));
        }
        System.out.println("update server at " + s.baseUrl());
    }

    private UpdateServer() {
        try {
            server = HttpServer.create(new InetSocketAddress(System.getProperty("update.host", "127.0.0.1"),
                    Integer.parseInt(System.getProperty("update.port", "22280"))), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/Interface/qlink_update_record.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getQuery();
                boolean android = query != null && query.contains("system=Android");
                send(exchange, 200, "application/json; charset=utf-8", record(android).getBytes("UTF-8"));
            }
        });
        server.createContext("/apk/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/apk/".length());
                byte[] apk;
                synchronized (UpdateServer.this) {
                    apk = name.endsWith(".apk") ? apks.get(name.substring(0, name.length() - 4)) : null;
                }
                if (apk == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
                } else {
                    send(exchange, 200, "application/vnd.android.package-archive", apk);
                }
            }
        });
        server.start();
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    public synchronized void publish(String version, String describ, byte[] apk) {
        this.version = version;
        this.describ = describ;
        apks.put(version, apk);
    }

    private synchronized String record(boolean android) {
        JSONArray list = new JSONArray();
        try {
            if (version != null && android) {
                JSONObject item = new JSONObject();
                item.put("result", 0);
                item.put("version", version);
                item.put("describ", describ);
                item.put("system", "Android");
                item.put("apk", baseUrl() + "apk/" + version + ".apk");
                list.put(item);
            }
            return new JSONObject().put("recordList", list).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
