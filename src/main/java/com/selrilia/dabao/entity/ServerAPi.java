/*
 * Declares Retrofit GET endpoints, each returning an RxJava Observable that issues the request
 * when subscribed. Every @Query argument is appended to the URL as a query parameter, and null
 * values are left out. The paths are relative and are resolved against the Retrofit instance's
 * base URL.
 */
package com.selrilia.dabao.entity;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ServerAPi {

    @GET("Interface/qlink_update_record.php")
    Observable<UpdateInfoBean> getRxUpdateInfo(@Query("system") String system, @Query("lang") String lang, @Query("type") String type);

    @GET("sanbo_market_banner1.php")
    Observable<BannerPicBean> getBannerPicInfo(@Query("did") int did, @Query("devtype") String devtype, @Query("token") String token, @Query("account") String account, @Query("type") String app_type, @Query("subtype") int system_type);

    @GET("intelligent_circle.php")
    Observable<BannerPicBean> getCircleBannerPicInfo(@Query("subtype") String subtype, @Query("lang") String lang);

    @GET("intelligent_life.php")
    Observable<BannerPicBean> getLifeBannerPicInfo(@Query("subtype") String subtype, @Query("lang") String lang);

}
