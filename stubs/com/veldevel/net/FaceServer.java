// Stand-in for the company's face / cloud server (the HTTP host of NetApi.getServerInfo().getFaceAddress()).
// A small HTTP server on this machine (host from the setting "netapi.host", default 127.0.0.1; port from
// "face.port", default: any free port), started when ServerInfo is first read. It keeps visitors (faces
// and their business cards), detections, reception logs and staff attendance in memory and answers the
// paths the app calls from them: get_face_id_details, vis_examination, vis_sample_detail_modify,
// gvistor_reception_report, select_attendance_data_comp, get_comp_vis_log, get_vistor_reception_log.
// Visits and attendance records are entered with addVisit / addAttendance (the robots' cameras stand
// behind them on the real server).
package com.veldevel.net;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FaceServer {

    public static class Visitor {
        public int faceId;
        public long compId;
        public String name = "";
        public String phone = "";
        public String company = "";
        public String mail = "";
    }

    /** One detection of a visitor by a robot (detectlog_id); faceId 0 until the card is examined. */
    public static class Visit {
        public long detectLogId;
        public long compId;
        public int faceId;
        public String time;
    }

    public static class Reception {
        public int faceId;
        public int receptionistUid;
        public int status;
        public long compId;
        public long detectLogId;
        public String time;
    }

    public static class Attendance {
        public long compId;
        public String date;
        public String name;
        public String time;
        public String kind; // late, leave_early, lack_startwork, lack_endwork, manual_knuckling, absenteeism_comp, attendance
    }

    private static FaceServer instance;

    private final HttpServer server;
    private final Map<Integer, Visitor> visitors = new LinkedHashMap<>();
    private final Map<Long, Visit> visits = new LinkedHashMap<>();
    private final List<Reception> receptions = new ArrayList<>();
    private final List<Attendance> attendance = new ArrayList<>();
    private final Map<Long, Integer> staffCounts = new HashMap<>();
    private int nextFaceId = 1000;

    public static synchronized FaceServer get() {
        if (instance == null) {
            instance = new FaceServer();
        }
        return instance;
    }

    private FaceServer() {
        try {
            server = HttpServer.create(new InetSocketAddress(StandInServer.host(),
                    Integer.parseInt(System.getProperty("face.port", "0"))), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body;
                try {
                    body = answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery())).toString();
                } catch (JSONException e) {
                    body = "{\"rc\":-1}";
                }
                byte[] bytes = body.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
    }

    /** host:port, as ServerInfo.getFaceAddress gives it. */
    public String address() {
        return StandInServer.host() + ":" + server.getAddress().getPort();
    }

    // ---------------------------------------------------------------- data entry

    public synchronized Visit addVisit(long compId, long detectLogId, int faceId, String time) {
        Visit v = new Visit();
        v.compId = compId;
        v.detectLogId = detectLogId;
        v.faceId = faceId;
        v.time = time;
        visits.put(detectLogId, v);
        return v;
    }

    public synchronized Visitor addVisitor(long compId, String name) {
        Visitor v = new Visitor();
        v.faceId = nextFaceId++;
        v.compId = compId;
        v.name = name;
        visitors.put(v.faceId, v);
        return v;
    }

    public synchronized void addAttendance(long compId, String date, String name, String time, String kind) {
        Attendance a = new Attendance();
        a.compId = compId;
        a.date = date;
        a.name = name;
        a.time = time;
        a.kind = kind;
        attendance.add(a);
    }

    public synchronized void setStaffCount(long compId, int count) {
        staffCounts.put(compId, count);
    }

    public synchronized Visitor visitor(int faceId) {
        return visitors.get(faceId);
    }

    public synchronized List<Reception> receptions() {
        return new ArrayList<>(receptions);
    }

    // ---------------------------------------------------------------- paths

    private synchronized JSONObject answer(String path, Map<String, String> q) throws JSONException {
        JSONObject reply = new JSONObject();
        JSONObject result = new JSONObject();
        reply.put("rc", 0);
        switch (path) {
            case "/get_face_id_details": {
                JSONArray arr = new JSONArray();
                String list = q.containsKey("list_vis") ? q.get("list_vis").replace("[", "").replace("]", "") : "";
                for (String id : list.split(",")) {
                    Visitor v = id.trim().isEmpty() ? null : visitors.get(Integer.parseInt(id.trim()));
                    if (v != null) {
                        arr.put(card(v));
                    }
                }
                result.put("faceinfo_arry", arr);
                break;
            }
            case "/vis_examination": {
                Visit visit = visits.get(longOf(q, "detectlog_id"));
                if (visit == null) {
                    reply.put("rc", 1);
                    return reply;
                }
                Visitor v = visit.faceId != 0 ? visitors.get(visit.faceId) : null;
                if (v == null) {
                    v = addVisitor(visit.compId, "");
                    visit.faceId = v.faceId;
                }
                fill(v, q);
                result.put("face_id", v.faceId);
                break;
            }
            case "/vis_sample_detail_modify": {
                Visitor v = visitors.get((int) longOf(q, "face_id"));
                if (v == null) {
                    reply.put("rc", 1);
                    return reply;
                }
                fill(v, q);
                result.put("face_id", v.faceId);
                break;
            }
            case "/gvistor_reception_report": {
                Reception r = new Reception();
                r.faceId = (int) longOf(q, "vis_face_id");
                r.receptionistUid = (int) longOf(q, "receptionist_u_id");
                r.status = (int) longOf(q, "reception_status");
                r.compId = longOf(q, "comp_id");
                r.detectLogId = longOf(q, "detectlog_id");
                r.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
                receptions.add(r);
                break;
            }
            case "/select_attendance_data_comp": {
                long comp = longOf(q, "comp_id");
                String date = q.get("time");
                String[] kinds = {"late", "leave_early", "lack_startwork", "lack_endwork"};
                int present = 0, manual = 0, absent = 0;
                Map<String, Integer> counts = new HashMap<>();
                for (String k : kinds) {
                    result.put(k + "_list", new JSONArray());
                }
                for (Attendance a : attendance) {
                    if (a.compId != comp || !a.date.equals(date)) continue;
                    if ("manual_knuckling".equals(a.kind)) manual++;
                    else if ("absenteeism_comp".equals(a.kind)) absent++;
                    else {
                        present++;
                        if (result.has(a.kind + "_list")) {
                            result.getJSONArray(a.kind + "_list").put(new JSONObject().put("name", a.name).put("time", a.time));
                            counts.put(a.kind, (counts.containsKey(a.kind) ? counts.get(a.kind) : 0) + 1);
                        }
                    }
                }
                result.put("late_count", counts.containsKey("late") ? counts.get("late") : 0);
                result.put("leave_early_count", counts.containsKey("leave_early") ? counts.get("leave_early") : 0);
                result.put("lack_startwork", counts.containsKey("lack_startwork") ? counts.get("lack_startwork") : 0);
                result.put("lack_endwork", counts.containsKey("lack_endwork") ? counts.get("lack_endwork") : 0);
                result.put("manual_knuckling", manual);
                result.put("absenteeism_comp", absent);
                result.put("attendance_count", present);
                result.put("comp_count", staffCounts.containsKey(comp) ? staffCounts.get(comp) : present + absent);
                break;
            }
            case "/get_comp_vis_log": {
                long comp = longOf(q, "comp_id");
                String date = q.get("time");
                List<JSONObject> rows = new ArrayList<>();
                int withFace = 0;
                for (Visit v : visits.values()) {
                    if (v.compId != comp || !v.time.startsWith(date)) continue;
                    if (v.faceId != 0) withFace++;
                    rows.add(row(v.faceId, v.time, statusOf(v)));
                }
                int received = 0;
                for (Reception r : receptions) {
                    if (r.compId == comp && r.time.startsWith(date)) received++;
                }
                result.put("visits", rows.size());
                result.put("visits_face", withFace);
                result.put("reception_num", received);
                result.put("vis_reception_list", page(rows, q));
                break;
            }
            case "/get_vistor_reception_log": {
                long comp = longOf(q, "comp_id");
                String date = q.get("time");
                List<JSONObject> rows = new ArrayList<>();
                for (Reception r : receptions) {
                    if (r.compId == comp && r.time.startsWith(date)) rows.add(row(r.faceId, r.time, r.status));
                }
                result.put("vis_reception_list", page(rows, q));
                break;
            }
            default:
                reply.put("rc", 404);
                return reply;
        }
        reply.put("result", result);
        return reply;
    }

    private int statusOf(Visit v) {
        for (Reception r : receptions) {
            if (r.detectLogId == v.detectLogId) return r.status;
        }
        return 0;
    }

    private JSONObject row(int faceId, String time, int status) throws JSONException {
        Visitor v = visitors.get(faceId);
        return new JSONObject().put("vis_face_id", faceId).put("vis_face_name", v == null ? "" : v.name)
                .put("reception_time", time).put("reception_status", status);
    }

    private JSONArray page(List<JSONObject> rows, Map<String, String> q) {
        int page = Math.max(1, (int) longOf(q, "page"));
        int size = q.containsKey("page_size") ? (int) longOf(q, "page_size") : 20;
        JSONArray arr = new JSONArray();
        for (int i = (page - 1) * size; i < rows.size() && i < page * size; i++) {
            arr.put(rows.get(i));
        }
        return arr;
    }

    private static JSONObject card(Visitor v) throws JSONException {
        return new JSONObject().put("face_id", v.faceId).put("face_name", v.name).put("phone_number", v.phone)
                .put("company", v.company).put("mail", v.mail);
    }

    private static void fill(Visitor v, Map<String, String> q) {
        if (q.containsKey("face_name")) v.name = q.get("face_name");
        if (q.containsKey("phone_number")) v.phone = q.get("phone_number");
        if (q.containsKey("company")) v.company = q.get("company");
        if (q.containsKey("mail")) v.mail = q.get("mail");
    }

    private static long longOf(Map<String, String> q, String key) {
        try {
            return Long.parseLong(q.get(key));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }
}
