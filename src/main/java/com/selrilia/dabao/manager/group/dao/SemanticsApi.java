/*
 * Retrofit interface for the semantics server. Each method is an HTTP GET whose path resolves
 * against the Retrofit base URL, with the parameters sent as the named query fields, and returns
 * an RxJava Flowable.
 */
package com.selrilia.dabao.manager.group.dao;

import com.selrilia.dabao.entity.HttpResponse;
import com.selrilia.dabao.entity.ZhiyinResult;
import com.selrilia.dabao.entity.ZhiyinServer;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SemanticsApi {
    /**
     * Looks up the semantics server address for a customer name, device id and type.
     */
    @GET("get_semantics_server_addr")
    io.reactivex.Flowable<ZhiyinServer> getSemanticsServer(@Query("customer_name") String customerName,
                                                      @Query("devid") String devId,
                                                      @Query("type") String type);

    /**
     * Sends the text as the semantics query with token, user id, device id and type. The results
     * arrive as a list wrapped in HttpResponse.
     */
    @GET("get_semantics_multi_result")
    io.reactivex.Flowable<HttpResponse<List<ZhiyinResult>>> getSemanticsResults(@Query("semantics") String semantics,
                                                                           @Query("token") String token,
                                                                           @Query("user_id") String userId,
                                                                           @Query("devid") String devId,
                                                                           @Query("type") String type);

    /**
     * Asks for random question and answer pairs; no text is sent, only the token and ids.
     */
    @GET("get_random_ques_ans_pairs")
    io.reactivex.Flowable<HttpResponse<List<ZhiyinResult>>> getRandomQuestions(@Query("token") String token,
                                                                          @Query("user_id") String userId,
                                                                          @Query("devid") String devId,
                                                                          @Query("type") String type);
}
