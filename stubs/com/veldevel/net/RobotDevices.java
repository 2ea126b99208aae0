package com.veldevel.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the robots on the far side of NetApi (devices that cannot be had), used by the NetApi
 * stand-in. Each robot keeps its own state - volume and its maximum, light, firmware version, saved
 * map positions, the app in its foreground, where it was sent, the last text it said, the last action
 * and expression it showed and the move commands it received - and answers the setting commands the
 * robot screen and the reception screens send in the JSON shape they parse. While a video is open it sends plain
 * RGB_565 frames (a grey picture with a band that moves) through the video listener.
 */
public final class RobotDevices {

    public static final class Robot {
        public int volume = 5;
        public int maxVolume = 10;
        public boolean lightOn;
        public int version = 1;
        public final List<RobotPositionBean> positions = new ArrayList<>();
        /** Package of the app in the robot's foreground; the robot screen asks before sending it somewhere. */
        public String foregroundPackage = "";
        public int goingTo = -1;
        public String said;
        public int emotion = -1;
        public int action = -1;
        /** Each received move command as {bodyPart, moveCmd}. */
        public final List<int[]> moves = new ArrayList<>();

        public synchronized void addPosition(int index, String name) {
            RobotPositionBean p = new RobotPositionBean();
            p.setIndex(index);
            p.setName(name);
            positions.add(p);
        }
    }

    private static final Map<Long, Robot> robots = new HashMap<>();
    private static final Map<Long, Thread> videos = new HashMap<>();

    private RobotDevices() {
    }

    public static synchronized Robot robot(long uid) {
        Robot r = robots.get(uid);
        if (r == null) {
            r = new Robot();
            robots.put(uid, r);
        }
        return r;
    }

    public static synchronized void reset() {
        robots.clear();
    }

    /**
     * The robot's answer to a setting command, or the given value for a type the robot does not
     * handle itself.
     */
    static String answer(Settings settings, String value) {
        Robot r = robot(settings.getUid());
        synchronized (r) {
            try {
                JSONObject in = new JSONObject(settings.getParams() == null || settings.getParams().isEmpty() ? "{}" : settings.getParams());
                JSONObject out = new JSONObject();
                out.put("result", 1);
                switch (settings.getType()) {
                    case 1050674: // state
                        out.put("version", r.version);
                        out.put("volume", r.volume);
                        break;
                    case 1050640: // volume query
                    case 1050641:
                        out.put("volume", r.volume);
                        out.put("max_volume", r.maxVolume);
                        break;
                    case 1050642: // volume set
                        r.volume = Math.max(0, Math.min(r.maxVolume, in.optInt("volume", r.volume)));
                        out.put("volume", r.volume);
                        out.put("max_volume", r.maxVolume);
                        break;
                    case 2097156: // light on
                    case 2097157: // light off
                        r.lightOn = settings.getType() == 2097156;
                        break;
                    case 1050717: // reception points (the saved positions)
                    case 1050723: { // saved positions, paged
                        int page = Math.max(1, in.optInt("page", 1));
                        int size = Math.max(1, in.optInt("page_size", 20));
                        JSONArray list = new JSONArray();
                        for (int i = (page - 1) * size; i < Math.min(r.positions.size(), page * size); i++) {
                            JSONObject p = new JSONObject();
                            p.put("index", r.positions.get(i).getIndex());
                            p.put("name", r.positions.get(i).getName());
                            list.put(p);
                        }
                        out.put("list", list);
                        break;
                    }
                    case 1050721: // foreground app
                        out.put("package", r.foregroundPackage);
                        break;
                    case 1050718: // reception accepted at a point: go there and say the answer
                        r.goingTo = in.optInt("index", -1);
                        r.said = in.optString("description", "");
                        break;
                    case 1050719: // reception accepted with a reply text / refused with a reason
                    case 1050720:
                        r.said = in.optString("description", "");
                        break;
                    case 1050724: // go to a saved position
                        r.goingTo = in.optInt("index", -1);
                        break;
                    case 1050722: // preset action
                        r.action = in.optInt("control", -1);
                        break;
                    case 7340289: // say text / show expression
                    case 7340290:
                        r.said = in.optString("text", in.optString("speech_text", ""));
                        r.emotion = in.optInt("emotion", r.emotion);
                        break;
                    default:
                        return value;
                }
                return out.toString();
            } catch (JSONException e) {
                return value;
            }
        }
    }

    static int version(Settings settings) {
        return robot(settings.getUid()).version;
    }

    static int move(RobotCmd cmd) {
        Robot r = robot(cmd.getDevUid());
        synchronized (r) {
            r.moves.add(new int[]{cmd.getBodyPart(), cmd.getMoveCmd()});
        }
        return 0;
    }

    /**
     * Sends frames for the handle until it is closed, in the argument order the app's player reads
     * them (session, data, length, width, height, timestamp, frame type 1 = RGB_565 picture).
     */
    static synchronized void openVideo(final long handle, final VideoInfo info, final NetApi.ShowVideoListener listener) {
        if (listener == null) {
            return;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                int w = 320;
                int h = 240;
                byte[] frame = new byte[w * h * 2];
                int ts = 0;
                while (!Thread.currentThread().isInterrupted()) {
                    int band = (ts * 8) % h;
                    for (int y = 0; y < h; y++) {
                        int c = Math.abs(y - band) < 12 ? 0xFFFF : 0x8410;
                        for (int x = 0; x < w; x++) {
                            int i = (y * w + x) * 2;
                            frame[i] = (byte) (c & 0xFF);
                            frame[i + 1] = (byte) (c >> 8);
                        }
                    }
                    listener.showVideo((int) info.getDev_id(), frame.clone(), frame.length, w, h, ++ts, 1);
                    recordFrame(frame);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "robot-video-" + handle);
        t.setDaemon(true);
        videos.put(handle, t);
        t.start();
    }

    private static java.io.OutputStream record;

    /** Keeps the frames sent from now on in the file at path, as they are sent (RGB_565 pictures). */
    static synchronized int startRecord(String path) {
        try {
            record = new java.io.FileOutputStream(path);
            return 0;
        } catch (java.io.IOException e) {
            return StandInServer.ERR_PARAM;
        }
    }

    static synchronized int stopRecord() {
        if (record == null) {
            return StandInServer.ERR_PARAM;
        }
        try {
            record.close();
        } catch (java.io.IOException ignored) {
        }
        record = null;
        return 0;
    }

    private static synchronized void recordFrame(byte[] frame) {
        try {
            if (record != null) record.write(frame);
        } catch (java.io.IOException e) {
            stopRecord();
        }
    }

    static synchronized void closeVideo(long handle) {
        Thread t = videos.remove(handle);
        if (t != null) {
            t.interrupt();
        }
    }
}
