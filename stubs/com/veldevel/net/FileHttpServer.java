package com.veldevel.net;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the file storage host of the company's server (reached by HTTP PUT to the upload URL
 * and HTTP GET of the download URL). Part of the NetApi stand-in: a minimal HTTP/1.1 server on this
 * machine that stores each uploaded body as a real file in a folder and serves it back.
 * Paths: PUT /file/&lt;id&gt; stores, GET /file/&lt;id&gt; reads; anything else answers 404.
 */
class FileHttpServer {

    private final File dir;
    private final String host;
    private ServerSocket socket;

    FileHttpServer(String host, File dir) {
        this.host = host;
        this.dir = dir;
        dir.mkdirs();
    }

    synchronized int port() {
        if (socket == null) {
            try {
                socket = new ServerSocket(0, 50, InetAddress.getByName(host));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    acceptLoop();
                }
            }, "netapi-file-http");
            t.setDaemon(true);
            t.start();
        }
        return socket.getLocalPort();
    }

    File fileOf(long fileId) {
        return new File(dir, String.valueOf(fileId));
    }

    String url(long fileId) {
        return "http://" + host + ":" + port() + "/file/" + fileId;
    }

    private void acceptLoop() {
        while (true) {
            final Socket s;
            try {
                s = socket.accept();
            } catch (IOException e) {
                return;
            }
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    serve(s);
                }
            }, "netapi-file-conn");
            t.setDaemon(true);
            t.start();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') break;
            if (c != '\r') sb.append((char) c);
        }
        return c == -1 && sb.length() == 0 ? null : sb.toString();
    }

    private void serve(Socket s) {
        try {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String request = readLine(in);
            if (request == null) return;
            String[] parts = request.split(" ");
            Map<String, String> headers = new HashMap<>();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int i = line.indexOf(':');
                if (i > 0) headers.put(line.substring(0, i).trim().toLowerCase(), line.substring(i + 1).trim());
            }
            String method = parts[0];
            String path = parts.length > 1 ? parts[1] : "/";
            long fileId = -1;
            if (path.startsWith("/file/")) {
                try {
                    fileId = Long.parseLong(path.substring(6));
                } catch (NumberFormatException ignored) {
                }
            }
            if ("PUT".equals(method) && fileId > 0 && StandInServer.get().isUploadSlot(fileId)) {
                byte[] body = readBody(in, headers);
                FileOutputStream fos = new FileOutputStream(fileOf(fileId));
                fos.write(body);
                fos.close();
                StandInServer.get().onFileStored(fileId, body.length);
                respond(out, 200, new byte[0]);
            } else if ("GET".equals(method) && fileId > 0 && fileOf(fileId).isFile()) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                FileInputStream fis = new FileInputStream(fileOf(fileId));
                byte[] buf = new byte[8192];
                int n;
                while ((n = fis.read(buf)) > 0) bos.write(buf, 0, n);
                fis.close();
                respond(out, 200, bos.toByteArray());
            } else {
                respond(out, 404, new byte[0]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            while (true) {
                String sizeLine = readLine(in);
                if (sizeLine == null) break;
                int semi = sizeLine.indexOf(';');
                int size = Integer.parseInt((semi >= 0 ? sizeLine.substring(0, semi) : sizeLine).trim(), 16);
                if (size == 0) {
                    readLine(in);
                    break;
                }
                copy(in, bos, size);
                readLine(in);
            }
        } else if (headers.containsKey("content-length")) {
            copy(in, bos, Integer.parseInt(headers.get("content-length")));
        }
        return bos.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream bos, int count) throws IOException {
        byte[] buf = new byte[8192];
        while (count > 0) {
            int n = in.read(buf, 0, Math.min(buf.length, count));
            if (n < 0) break;
            bos.write(buf, 0, n);
            count -= n;
        }
    }

    private static void respond(OutputStream out, int code, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\n"
                + "Content-Length: " + body.length + "\r\nContent-Type: application/octet-stream\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes("ISO-8859-1"));
        out.write(body);
        out.flush();
    }
}
