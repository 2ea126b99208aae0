// Plain stand-in for the third-party business-card recognition (OCR) service that
// BusinessCardPresenter.recognizeCard posts the card photo to (POST /BCRService/BCR_VCF2, multipart).
// There is no OCR here: a small HTTP server on this machine, bound to the setting "bcr.host"
// (system property, default 127.0.0.1) and "bcr.port" (default 22281; BusinessCardPresenter reads
// the same settings). It keeps the photos posted to it and answers with the card handed to
// setCard(...), in the vCard JSON shape the presenter parses, or with an empty card before that.
package com.selrilia.dabao.app.main.life.reception.visitor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class CardRecognitionServer {

    private static CardRecognitionServer instance;

    private final HttpServer server;
    private final List<byte[]> photos = new ArrayList<>();
    private JSONObject card = new JSONObject();

    public static synchronized CardRecognitionServer get() {
        if (instance == null) {
            instance = new CardRecognitionServer();
        }
        return instance;
    }

    private CardRecognitionServer() {
        try {
            server = HttpServer.create(new InetSocketAddress(System.getProperty("bcr.host", "127.0.0.1"),
                    Integer.parseInt(System.getProperty("bcr.port", "22281"))), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/BCRService/BCR_VCF2", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = exchange.getRequestBody();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                byte[] answer;
                synchronized (CardRecognitionServer.this) {
                    photos.add(body.toByteArray());
                    answer = card.toString().getBytes("UTF-8");
                }
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
    }

    /** The card the next recognitions answer with. */
    public synchronized void setCard(String name, String phone, String company, String title, String email) {
        try {
            card = new JSONObject()
                    .put("formatted_name", items(name))
                    .put("telephone", items(new JSONObject().put("number", phone).toString()))
                    .put("organization", items(new JSONObject().put("name", company).toString()))
                    .put("title", items(title))
                    .put("email", items(email));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The photos posted so far, as their multipart bodies. */
    public synchronized List<byte[]> photos() {
        return new ArrayList<>(photos);
    }

    private static JSONArray items(String item) throws JSONException {
        return new JSONArray().put(new JSONObject().put("item", item));
    }
}
