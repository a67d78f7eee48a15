/*
 * Builds the ApiService from a Retrofit client aimed at the application's server_url string, with
 * Gson for reply bodies and RxJava 2 for call results.
 */
package com.lanroza.education.di.module;

import com.lanroza.education.BaseApplication;
import com.lanroza.education.R;
import com.lanroza.education.api.ApiService;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@Module
public class ApiModule {

    /**
     * The application comes from AppModule, so this provider only resolves when both modules are
     * in the same component, as AppComponent declares.
     */
    @Provides
    @Singleton
    ApiService provideApiService(BaseApplication application) {
        // The server address is the server_url setting.
        return new Retrofit.Builder()
                .baseUrl(application.getString(R.string.server_url))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
