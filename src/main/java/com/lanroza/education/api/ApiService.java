/*
 * Retrofit definition of the version-check call, which returns the reply as an RxJava stream that
 * the update flow subscribes to.
 */
package com.lanroza.education.api;

import com.lanroza.education.mvp.NewVersionBean;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * 检查新版本：服务器返回比 versionCode 新的版本，已是最新时 link 为空
     */
    @GET("app/version")
    Observable<NewVersionBean> checkNewVersion(@Query("versionCode") int versionCode);
}
