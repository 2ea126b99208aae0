/*
 * Reaches the Zhiyin Q&A service in two steps: a dispatch lookup returns a semantics server with
 * its token, then a Retrofit client for that server asks the question. The looked-up server and
 * its client are kept in shared fields guarded by the instance lock and reused by later calls. Any
 * failure delivered to a listener clears the server, so the next call looks it up again. Each
 * request runs on the io scheduler and reports to its listener on the Android main thread.
 */
package com.selrilia.dabao.manager;

import com.selrilia.dabao.entity.HttpResponse;
import com.selrilia.dabao.entity.ResponseListener;
import com.selrilia.dabao.entity.ZhiyinResult;
import com.selrilia.dabao.entity.ZhiyinServer;
import com.selrilia.dabao.manager.group.dao.SemanticsApi;

import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Client of the Zhiyin Q&A service (SemanticsApi). The dispatch host gives the address and token
 * of a semantics server, which then answers a question (queryWithExtra) or offers random
 * question/answer pairs (query). The dispatch host is a setting: the system properties
 * "zhiyin.host" (default 127.0.0.1) and "zhiyin.port" (default 8096). Answers arrive on the main
 * thread.
 */
public class ZhiyinManager {
    /**
     * CUSTOMER_NAME goes only to the dispatch lookup; TYPE goes to every request.
     */
    private static final String CUSTOMER_NAME = "dabao";
    private static final String TYPE = "0";

    private static ZhiyinManager instance;

    private final SemanticsApi dispatchApi;
    /**
     * semanticsApi is built in the same locked step that sets server, so a non-null server implies
     * a client for its address.
     */
    private SemanticsApi semanticsApi;
    private ZhiyinServer server;

    private ZhiyinManager() {
        String host = System.getProperty("zhiyin.host", "127.0.0.1");
        String port = System.getProperty("zhiyin.port", "8096");
        // Built once per manager, so changing the system properties after getInstance has no
        // effect.
        dispatchApi = createApi("http://" + host + ":" + port + "/");
    }

    public static synchronized ZhiyinManager getInstance() {
        if (instance == null) {
            instance = new ZhiyinManager();
        }
        return instance;
    }

    private static SemanticsApi createApi(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(SemanticsApi.class);
    }

    /**
     * The semantics server is asked for once and kept; a failed lookup is asked again next time.
     */
    private Flowable<ZhiyinServer> semanticsServer(String uid) {
        // Checks the cache under the lock but performs the lookup outside it; two calls made
        // before the first answer can both query dispatch, and the later result replaces the
        // earlier one.
        synchronized (this) {
            if (server != null) {
                return Flowable.just(server);
            }
        }
        return dispatchApi.getSemanticsServer(CUSTOMER_NAME, uid, TYPE)
                .map(new Function<ZhiyinServer, ZhiyinServer>() {
                    @Override
                    public ZhiyinServer apply(ZhiyinServer s) throws Exception {
                        // A non-zero result code becomes an error, which deliver reports through
                        // onFailed and which leaves server unset.
                        if (s.getResult() != 0) {
                            throw new IllegalStateException("semantics server: rc=" + s.getResult());
                        }
                        synchronized (ZhiyinManager.this) {
                            server = s;
                            semanticsApi = createApi("http://" + s.getIp() + ":" + s.getPort() + "/");
                        }
                        return s;
                    }
                });
    }

    /**
     * Random question/answer pairs, offered as a greeting.
     */
    public void query(final String uid, ResponseListener<HttpResponse<List<ZhiyinResult>>> listener) {
        deliver(semanticsServer(uid).flatMap(new Function<ZhiyinServer, Flowable<HttpResponse<List<ZhiyinResult>>>>() {
            @Override
            public Flowable<HttpResponse<List<ZhiyinResult>>> apply(ZhiyinServer s) throws Exception {
                // The token from the looked-up server authorises the request; uid is passed for
                // two parameters.
                return semanticsApi.getRandomQuestions(s.getToken(), uid, uid, TYPE);
            }
        }), listener);
    }

    /**
     * The answers that match the question text, best first.
     */
    public void queryWithExtra(final String text, final String uid, ResponseListener<HttpResponse<List<ZhiyinResult>>> listener) {
        deliver(semanticsServer(uid).flatMap(new Function<ZhiyinServer, Flowable<HttpResponse<List<ZhiyinResult>>>>() {
            @Override
            public Flowable<HttpResponse<List<ZhiyinResult>>> apply(ZhiyinServer s) throws Exception {
                return semanticsApi.getSemanticsResults(text, s.getToken(), uid, uid, TYPE);
            }
        }), listener);
    }

    private void deliver(Flowable<HttpResponse<List<ZhiyinResult>>> flowable,
                         final ResponseListener<HttpResponse<List<ZhiyinResult>>> listener) {
        // Nothing runs until subscribe: the lookup and the request are done on the io scheduler,
        // and both callbacks run on the main thread.
        flowable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResponse<List<ZhiyinResult>>>() {
                    @Override
                    public void accept(HttpResponse<List<ZhiyinResult>> response) throws Exception {
                        if (listener != null) {
                            listener.onSuccess(response);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any error, whether from the dispatch lookup or from the question itself,
                        // drops the cached server and forces a fresh lookup on the next query.
                        synchronized (ZhiyinManager.this) {
                            server = null;
                        }
                        if (listener != null) {
                            listener.onFailed(throwable);
                        }
                    }
                });
    }
}
