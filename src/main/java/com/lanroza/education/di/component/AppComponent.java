/*
 * Dagger graph built from the API and application modules; apiService hands out one shared
 * ApiService per component.
 */
package com.lanroza.education.di.component;

import com.lanroza.education.api.ApiService;
import com.lanroza.education.di.module.ApiModule;
import com.lanroza.education.di.module.AppModule;

import javax.inject.Singleton;

import dagger.Component;

@Singleton
@Component(modules = {ApiModule.class, AppModule.class})
public interface AppComponent {
    ApiService apiService();
}
