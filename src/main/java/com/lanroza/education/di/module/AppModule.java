/*
 * Gives the Dagger graph the application instance passed in at construction, so providers such as
 * ApiModule can read its resources.
 */
package com.lanroza.education.di.module;

import com.lanroza.education.BaseApplication;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
public class AppModule {
    private final BaseApplication application;

    public AppModule(BaseApplication application) {
        this.application = application;
    }

    @Provides
    @Singleton
    BaseApplication provideApplication() {
        return application;
    }
}
