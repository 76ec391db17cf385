package com.rentetor.multisdklibrary.sdk.inface;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Contract the TYPE_APPLICATION plugin implements; MultiApplication forwards its lifecycle to it.
 */
public interface IApplicationListener {
    /**
     * Application.attachBaseContext runs before onCreate, so this call comes before
     * onApplicationCreate.
     */
    void onApplicationAttachBaseContext(Application application, Context context);

    void onApplicationCreate(Application application);

    void onApplicationConfigurationChanged(Application application, Configuration configuration);

    void onTerminate(Application application);
}
