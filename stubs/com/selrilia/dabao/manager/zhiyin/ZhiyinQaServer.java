package com.selrilia.dabao.manager.zhiyin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Small working replacement for the Zhiyin Q&A HTTP service (dispatch host and semantics server in
 * one), which cannot be had. It answers the three paths of SemanticsApi from its own list of
 * question/answer pairs: get_semantics_server_addr hands out a token and its own address,
 * get_semantics_multi_result ranks the pairs by how many character pairs of the question they
 * share, get_random_ques_ans_pairs offers three random pairs. Start it on the port ZhiyinManager
 * is pointed at (system properties zhiyin.host / zhiyin.port, default 127.0.0.1:8096).
 */
public class ZhiyinQaServer {

    private static final String[][] PAIRS = {
            {"怎么创建群聊", "在消息页点右上角的“+”，选择好友后即可创建群聊。", "1"},
            {"怎么添加好友", "在消息页点“+”选择添加好友，按手机号、邮箱或账号查找后发送好友请求。", "1"},
            {"怎么撤回消息", "长按自己两分钟内发出的消息，选择“撤回”。", "2"},
            {"怎么发送文件", "在聊天页点开更多，选择文件后发送。", "2"},
            {"怎么发起视频通话", "在单聊页点视频图标，选择视频通话或语音通话。", "3"},
            {"怎么修改群名称", "在群聊详情里点群名称，输入新名称后保存。", "1"},
            {"怎么退出群聊", "在群聊详情底部点“退出群聊”并确认。", "1"},
            {"怎么控制机器人", "在服务页进入机器人管理，选择机器人后即可控制。", "4"},
            {"忘记密码怎么办", "在登录页点“忘记密码”，按提示重设密码。", "5"},
    };

    private static ZhiyinQaServer running;

    private final HttpServer server;
    private final Set<String> tokens = new HashSet<>();
    private final Gson gson = new Gson();
    private final Random random = new Random();

    private ZhiyinQaServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/get_semantics_server_addr", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String token = UUID.randomUUID().toString();
                synchronized (tokens) {
                    tokens.add(token);
                }
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("rc", 0);
                body.put("token", token);
                body.put("server_ip", "127.0.0.1");
                body.put("server_port", server.getAddress().getPort());
                reply(exchange, body);
            }
        });
        server.createContext("/get_semantics_multi_result", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = parseQuery(exchange);
                if (!validToken(query.get("token"))) {
                    reply(exchange, error(401));
                    return;
                }
                reply(exchange, ok(rank(query.get("semantics"))));
            }
        });
        server.createContext("/get_random_ques_ans_pairs", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = parseQuery(exchange);
                if (!validToken(query.get("token"))) {
                    reply(exchange, error(401));
                    return;
                }
                List<Integer> order = new ArrayList<>();
                for (int i = 0; i < PAIRS.length; i++) {
                    order.add(i);
                }
                Collections.shuffle(order, random);
                List<Map<String, Object>> list = new ArrayList<>();
                for (int i = 0; i < 3 && i < order.size(); i++) {
                    list.add(pair(order.get(i), 1.0F));
                }
                reply(exchange, ok(list));
            }
        });
        server.start();
    }

    /** Starts the server on the port (0 picks a free one) and returns the port it listens on. */
    public static synchronized int start(int port) throws IOException {
        if (running == null) {
            running = new ZhiyinQaServer(port);
        }
        return running.server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.parseInt(System.getProperty("zhiyin.port", "8096")));
        System.out.println("Zhiyin Q&A stand-in on 127.0.0.1:" + port);
    }

    private boolean validToken(String token) {
        synchronized (tokens) {
            return token != null && tokens.contains(token);
        }
    }

    private List<Map<String, Object>> rank(String text) {
        List<Map<String, Object>> list = new ArrayList<>();
        Set<String> words = bigrams(text);
        if (words.isEmpty()) {
            return list;
        }
        for (int i = 0; i < PAIRS.length; i++) {
            Set<String> own = bigrams(PAIRS[i][0]);
            int shared = 0;
            for (String w : words) {
                if (own.contains(w)) {
                    shared++;
                }
            }
            if (shared > 0) {
                list.add(pair(i, shared * 1.0F / Math.max(words.size(), own.size())));
            }
        }
        Collections.sort(list, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Float.compare((Float) b.get("precision"), (Float) a.get("precision"));
            }
        });
        return list;
    }

    private static Set<String> bigrams(String text) {
        Set<String> set = new HashSet<>();
        if (text == null) {
            return set;
        }
        String s = text.replaceAll("[\\s\\p{Punct}？，。！]", "");
        for (int i = 0; i + 1 < s.length(); i++) {
            set.add(s.substring(i, i + 2));
        }
        return set;
    }

    private static Map<String, Object> pair(int index, float precision) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("ques", PAIRS[index][0]);
        map.put("ans", PAIRS[index][1]);
        map.put("classification", Integer.parseInt(PAIRS[index][2]));
        map.put("precision", precision);
        return map;
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("rc", 0);
        map.put("data", data);
        return map;
    }

    private static Map<String, Object> error(int rc) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("rc", rc);
        return map;
    }

    private static Map<String, String> parseQuery(HttpExchange exchange) throws IOException {
        Map<String, String> map = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) {
            return map;
        }
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private void reply(HttpExchange exchange, Object body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
